/*
 * Edits a nickname in a single text field and returns it to the caller. The clear icon shows only
 * while the trimmed input is non-empty. Both the title-bar back button and the hardware back key
 * return RESULT_OK with the trimmed text under "update_name_key", even when that text is empty.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MDKEditGuestUserNameActivity extends ScreenAwareActivity implements TextWatcher, View.OnClickListener {
	private TextView titleTv;
	private EditText nameEdit;
	private ImageView clearBtn;
	private RelativeLayout backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_usercenter_userinfo_editname_layout"));
		initViews();
		// Listeners are bound after initViews, because they attach to the views it finds.
		bindListeners();
	}

	private void bindListeners() {
		nameEdit.addTextChangedListener(this);
		clearBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(MResource.getIdByName(this, "id", "input_sweety_name_edit"));
		clearBtn = (ImageView) findViewById(MResource.getIdByName(this, "id", "clear_text_img"));
		backBtn = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
		titleTv = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
		titleTv.setText("昵称");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only input counts as empty, since getInputName trims it, so the clear icon
		// stays hidden.
		if (getInputName().length() > 0)
			clearBtn.setVisibility(View.VISIBLE);
		else
			clearBtn.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private String getInputName() {
		return nameEdit.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		if (v == clearBtn) {
			// Setting empty text fires onTextChanged again, which hides the clear icon.
			nameEdit.setText("");
		} else if (v == backBtn) {
			setResult(RESULT_OK, new Intent().putExtra("update_name_key", getInputName()));
			finish();
		}
	}

	// 监听Android系统的返回键，返回时提交修改结果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is consumed, so the same result as the title-bar button is set before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent().putExtra("update_name_key", getInputName()));
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
