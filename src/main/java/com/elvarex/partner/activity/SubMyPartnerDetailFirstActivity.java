/*
 * Loads and shows the logged-in user's partner list and partner counts. onCreate opens a loading
 * dialog and asks PartnerUtils to fetch partners for PartnerApplication.USER.user.id, registering
 * this activity as the IPartnerObserver. On success the callback reads the shared static
 * PartnerApplication.PARTNER.partners and PartnerApplication.USER.stat. It then fills the list or
 * reveals the empty-state layout, writes the counts and closes the dialog, all through the main
 * looper.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.PartnerApplication;
import com.elvarex.partner.R;
import com.elvarex.partner.adapter.PartnerDetailAdapter;
import com.elvarex.partner.observer.IPartnerObserver;
import com.elvarex.partner.utils.PartnerUtils;
import com.elvarex.partner.utils.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SubMyPartnerDetailFirstActivity extends BaseActivity implements
		View.OnClickListener, IPartnerObserver {

	/**
	 * Views and the adapter are filled in by the success callback, not in onCreate.
	 */
	private ListView mListView;
	private Dialog dia;
	private RelativeLayout rl;
	private PartnerDetailAdapter mAdapter;

	private TextView mPartnersTV;
	private TextView mFirPartnerTV;
	private TextView mSecPartnerTV;

	/**
	 * Counts parsed from the stat strings in the success callback; their sum is shown in
	 * mPartnersTV.
	 */
	protected int firstPartnerNum;
	protected int secondPartnerNum;

	/**
	 * The shared image loader and display options are handed to PartnerDetailAdapter together with
	 * the partner list.
	 */
	private ImageLoader loader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sub_mypartner_detail_first);
		setBack();
		setHeaderTextName("合伙人");

		loader = ImageLoader.getInstance();
		// Configures the ImageLoader singleton with default settings before the options and the
		// adapter use it.
		loader.init(ImageLoaderConfiguration.createDefault(this));

		// The same head_image_2 drawable is shown while loading, for an empty URI and on failure;
		// RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_image_2)
				.showImageForEmptyUri(R.drawable.head_image_2)
				.showImageOnFail(R.drawable.head_image_2).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		dia = UIHelper.createLoadingDialog(SubMyPartnerDetailFirstActivity.this,
				"拼命加载中");
		dia.show();

		// The request goes out before the views below are looked up; the success path posts to the
		// main looper, so its Runnable cannot run until onCreate has returned and these fields are
		// set.
		PartnerUtils.getInstance().getPartner(this,
				SubMyPartnerDetailFirstActivity.this,
				PartnerApplication.USER.user.id);

		mListView = (ListView) findViewById(R.id.listview);
		rl = (RelativeLayout) findViewById(R.id.rl_have_no_parter);

		mPartnersTV = (TextView) findViewById(R.id.tv_partner_num);
		mFirPartnerTV = (TextView) findViewById(R.id.tv_first_partner);
		mSecPartnerTV = (TextView) findViewById(R.id.tv_second_partner);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void IPartnerObserver_failed(String errorMsg) {

	}

	@Override
	public void IPartnerObserver_success() {
		// Posting to the main looper keeps every view change on the UI thread, whichever thread
		// invokes this callback.
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// With no partners only the empty-state layout is shown and no adapter is set; the
				// counts below are still written.
				if (PartnerApplication.PARTNER.partners.size() == 0) {
					rl.setVisibility(View.VISIBLE);
				} else {
					mAdapter = new PartnerDetailAdapter(
							SubMyPartnerDetailFirstActivity.this,
							PartnerApplication.PARTNER.partners, loader,
							options);
					mListView.setAdapter(mAdapter);
				}
				mFirPartnerTV
						.setText(PartnerApplication.USER.stat.firstly_partner_num
								+ "");
				mSecPartnerTV
						.setText(PartnerApplication.USER.stat.secondary_partner_num
								+ "");
				// An empty count string counts as zero; for example "3" and "" give 3 + 0 = 3 in
				// mPartnersTV.
				if (!TextUtils
						.isEmpty(PartnerApplication.USER.stat.firstly_partner_num)) {
					firstPartnerNum = Integer
							.parseInt(PartnerApplication.USER.stat.firstly_partner_num);
				} else {
					firstPartnerNum = 0;
				}
				if (!TextUtils
						.isEmpty(PartnerApplication.USER.stat.secondary_partner_num)) {
					secondPartnerNum = Integer
							.parseInt(PartnerApplication.USER.stat.secondary_partner_num);
				} else {
					secondPartnerNum = 0;
				}
				mPartnersTV.setText((firstPartnerNum + secondPartnerNum) + "");
				// Dismissed only after every view has been updated.
				dia.dismiss();
			}
		});
	}
}
