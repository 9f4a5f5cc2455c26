/*
 * Lets the user choose male or female and returns the choice. loadSex preselects from the
 * "update_sex_key" extra, and tapping a row moves the check mark and sets sexType. Leaving by the
 * title-bar back button or the hardware back key returns RESULT_OK with sexType's flag. If nothing
 * was preselected or tapped, sexType stays null and the activity finishes without setting a
 * result.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.utils.StringUtils;

public class MDKEditGuestUserSexActivity extends ScreenAwareActivity implements View.OnClickListener {
	private TextView titleTv;
	private ImageView manCheckImg, womanCheckImg;
	private LinearLayout manLayout, womanLayout;
	private RelativeLayout backBtn;
	/**
	 * Null until a sex is preselected or tapped; only a non-null value is sent back.
	 */
	private MDKSexType sexType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_usercenter_userinfo_editsex_layout"));
		initViews();
		bindListeners();
		// loadSex runs after initViews, because it changes the visibility of the check images
		// found there.
		loadSex(this.getIntent());
	}
	
	private void loadSex(Intent intent) {
		String sex;
		if(intent != null) {
			sex = intent.getStringExtra("update_sex_key");
			if(!StringUtils.isEmpty(sex)) {
				// Only the exact value "M" selects male, and any other non-empty value selects
				// female. A null or empty value leaves both check images as the layout defines
				// them and sexType null.
				if("M".equals(sex)) {
					manCheckImg.setVisibility(View.VISIBLE);
					womanCheckImg.setVisibility(View.GONE);
					sexType = MDKSexType.Male;
				} else {
					manCheckImg.setVisibility(View.GONE);
					womanCheckImg.setVisibility(View.VISIBLE);
					sexType = MDKSexType.Female;
				} 
			}
		}
	}

	private void bindListeners() {
		backBtn.setOnClickListener(this);
		manLayout.setOnClickListener(this);
		womanLayout.setOnClickListener(this);
	}

	private void initViews() {
		manCheckImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "man_sex_check_img"));
		womanCheckImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "weman_sex_check_img"));
		manLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "man_sex_layout"));
		womanLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "weman_sex_layout"));
		backBtn = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
		titleTv = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
		titleTv.setText("性别");
	}

	@Override
	public void onClick(View view) {
		if (view == backBtn) {
			if (sexType != null) {
				setResult(RESULT_OK, new Intent().putExtra("update_sex_key", sexType.getSexFlag()));
			}
			finish();
		} else if (view == manLayout) {
			manCheckImg.setVisibility(View.VISIBLE);
			womanCheckImg.setVisibility(View.GONE);
			sexType = MDKSexType.Male;
		} else if (view == womanLayout) {
			manCheckImg.setVisibility(View.GONE);
			womanCheckImg.setVisibility(View.VISIBLE);
			sexType = MDKSexType.Female;
		}
	}
	
	// 监听Android系统的返回键，返回时提交修改结果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is consumed and mirrors the title-bar back button, so both paths return the
		// same result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sexType != null) {
				setResult(RESULT_OK, new Intent().putExtra("update_sex_key", sexType.getSexFlag()));
			}
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
