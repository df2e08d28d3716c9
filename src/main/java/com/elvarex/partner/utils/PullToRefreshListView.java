/*
 * Four states drive the header. DONE hides it. PULL_TO_REFRESH and RELEASE_TO_REFRESH show it
 * partly or fully, with the arrow up or turned. REFRESHING pins it open with a spinning arrow.
 * onTouchEvent moves between the states and sets the header's top padding to slide it, and
 * changeHeaderViewByState redraws the arrow and text for each state. Every touch still goes on to
 * ListView, so normal scrolling keeps working.
 */
package com.elvarex.partner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvarex.partner.R;

/**
 * A ListView with a pull-down header (layout pull_to_refresh_head). Pulling down from the top of
 * the list shows the header; released once the header is fully out, it calls onRefresh() and shows
 * "refreshing" until onRefreshComplete(). The header follows the finger at half its speed.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private ImageView arrowImageView;
	private TextView tipsTextView;
	/**
	 * Measured once in the constructor. A top padding of minus this value hides the header exactly
	 * above the list.
	 */
	private int headHeight;

	private int state = DONE;
	/**
	 * True while a pull is being tracked from startY. Tracking only starts when the first row is
	 * at the top.
	 */
	private boolean isRecored;
	private float startY;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// UNSPECIFIED lets the header take its natural height before it has a parent to lay out
		// in.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added with no data and as not selectable, so the header cannot be chosen as a list item.
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began further down starts tracking once the list reaches the top, and
			// the current y becomes its start.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = event.getY();
			}
			// While REFRESHING, moves leave the header alone, so it stays open until
			// onRefreshComplete.
			if (isRecored && state != REFRESHING) {
				// Example with headHeight 100. A 260 px drag gives pulled 130, so the state
				// becomes RELEASE_TO_REFRESH and padding 30 sets the header 30 px lower than fully
				// shown. A 120 px drag gives pulled 60, so the state is PULL_TO_REFRESH and
				// padding -40 leaves 60 px of the header in view.
				int pulled = (int) ((event.getY() - startY) / 2);
				if (pulled > 0) {
					state = pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderViewByState();
					headView.setPadding(0, pulled - headHeight, 0, 0);
					// Keeps the list at its top while the header grows.
					setSelection(0);
				} else if (state != DONE) {
					state = DONE;
					changeHeaderViewByState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the header's full height refreshes; a shorter pull snaps back.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				// Without a listener the state still becomes REFRESHING and stays there until
				// onRefreshComplete.
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			// clearAnimation stops any spin left over from REFRESHING.
			arrowImageView.clearAnimation();
			arrowImageView.setRotation(0);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.clearAnimation();
			arrowImageView.setRotation(180);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Padding 0 shows the header at exactly its own height while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setRotation(0);
			arrowImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setRotation(0);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}
}
