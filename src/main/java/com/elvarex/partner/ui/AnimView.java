/*
 * Shrinks and lifts the login header when a field takes focus, and restores it when the keyboard
 * is dismissed with Back. smallAnim and bigAnim each start four parallel ObjectAnimators with
 * fixed start values. The static finish1 and finish2 flags, shared with LoginAnimation, keep the
 * two animations paired: finish2 marks the shrunk pose, and finish1 blocks a second shrink while
 * focus moves between fields. Back is caught before the keyboard sees it, so one press both hides
 * the keyboard and restores the header.
 */
package com.elvarex.partner.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public class AnimView extends RelativeLayout {

	/**
	 * manim1 is lifted and scaled to nothing, while anim2 is only lifted, by a larger distance;
	 * both must be set before smallAnim or bigAnim runs.
	 */
	private View manim1, anim2;

	private int moveDis;

	/**
	 * Static so LoginAnimation's listeners can read and reset them: finish1 stays true from a
	 * shrink until the keyboard is dismissed, finish2 from a shrink until bigAnim runs.
	 */
	public static boolean finish1,finish2;
	/**
	 * Set by the owner; the Back interception acts only while this is true.
	 */
	private boolean isIMEVisible;
	/**
	 * Milliseconds shared by all eight animators, so the moves and scales end together.
	 */
	private int duration = 300;

	/**
	 * Pixel distances converted from dp in init, e.g. density 2.0 gives transY (int)140.5 = 140
	 * and transllY 440.
	 */
	private int transY,transllY;

	public AnimView(Context context) {
		super(context);
	}
	
	public AnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
    	init();
	}

	public void setAnim1(View anim1) {
		manim1 = anim1;
		manim1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
			    /*
			     *  外露的距离是原始宽度的0.2*0.5
			     */
				moveDis = (int) (manim1.getWidth() * 0.2 / 2 + 0.5f);	
			}
		});
	}
	
	public void setAnim2(View anim2) {
		this.anim2 = anim2;
	}

	public void setIMEVisible (boolean isIMEVisible) {
		this.isIMEVisible = isIMEVisible;
	}
	
	private void init() {
		// The flags are static: a new login screen starts unshrunk.
		finish1 = false;
		finish2 = false;
		// Adding 0.5 before the int cast rounds to the nearest pixel rather than truncating.
		transY = (int) (70 * getResources().getDisplayMetrics().density + 0.5f);
		transllY =  (int) (220 * getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * Returns null for any non-Activity context, which turns the Back interception off.
	 */
	private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity)context;
        }
        return null;
    }

	protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses this view's window token, so it hides whatever keyboard is attached to this
            // window.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
	

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		Activity activity = getActivity();
        if (activity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isIMEVisible) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Tracking the first down is what makes state.isTracking true on the matching
                    // up; repeats fall through to super.
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    // Only a tracked, uncancelled up reaches here, so one press runs doBackThings
                    // once.
                    doBackThings(event);
                    return true;
                }
            }
        }
		return super.dispatchKeyEventPreIme(event);
	}
	
	
	private void doBackThings(KeyEvent event) {	
		hideInputMethod();
		isIMEVisible = false;
		
		// Moving focus onto the layout takes it off the EditText, so tapping a field again fires
		// onFocusChange(true) and shrinks anew.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		// bigAnim starts from the shrunk offsets, so it runs only when finish2 shows the shrunk
		// pose.
		if(finish2)
		bigAnim();
		// Clearing the guard lets the next focus gain shrink again.
		finish1=false;
	}
	
	public void smallAnim () {
		finish1=true;
		finish2=true;
        // Starting from fixed values 0 and 1 means a second call while shrunk would snap back
        // first; LoginAnimation's finish1 check prevents that.
        ObjectAnimator.ofFloat(manim1, "translationY", 0,-transY).setDuration(duration).start();         
        ObjectAnimator.ofFloat(anim2, "translationY", 0,-transllY).setDuration(duration).start();  
        ObjectAnimator.ofFloat(manim1, "scaleX", 1,0).setDuration(duration).start();
        ObjectAnimator.ofFloat(manim1, "scaleY", 1,0).setDuration(duration).start();
	}
	
	public void bigAnim() {
		// Cleared before animating so a later Back or Done does not replay the restore.
		finish2=false;
		ObjectAnimator.ofFloat(manim1, "scaleX", 0,1).setDuration(duration).start();
        ObjectAnimator.ofFloat(manim1, "scaleY", 0,1).setDuration(duration).start();
		ObjectAnimator.ofFloat(manim1, "translationY", -transY,0).setDuration(duration).start();
		ObjectAnimator.ofFloat(anim2, "translationY", -transllY,0).setDuration(duration).start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
