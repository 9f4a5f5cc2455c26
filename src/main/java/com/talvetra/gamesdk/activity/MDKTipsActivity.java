/*
 * Shows a tips screen whose text and single button depend on two intent extras: a quick-login flag
 * and a user-type number. In the quick-login case the button opens MDKWebBindActivity for a result
 * under REQUEST_AUHT. onActivityResult then records the bound user type in MDKAuthentication and
 * passes the returned data back to this screen's caller. In every other case the button opens the
 * client download URL from MDKMomo with an ACTION_VIEW intent, and the wording differs between
 * normal and other user types.
 */
package com.talvetra.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.util.MDKUserType;

public class MDKTipsActivity extends ScreenAwareActivity{
	private TextView tipsTitleView = null;
	private TextView tipsContentView = null;
	private Button tipsActionButton = null;
	private TextView titleNameView = null;
	private RelativeLayout titleBackLayout = null;
	
	/**
	 * Request code that links the bind screen's result to the handling in onActivityResult;
	 * results with any other code are ignored there.
	 */
	public static final int REQUEST_AUHT = 120;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_tips"));
		super.onCreate(savedInstanceState);
		// Bundle.getBoolean yields false when the key is absent, so a missing flag falls through
		// to the user-type branches; a true flag overrides the type entirely.
		boolean isQuick = getIntent().getExtras().getBoolean("isLoginQuick");
		// Falls back to 3 when the extra is missing; the value is only compared against
		// MDKUserTypeNormal's flag in the non-quick branch.
		int type = getIntent().getIntExtra("isNormalUserType",3);
		tipsTitleView = (TextView)findViewById(MResource.getIdByName(this, "id", "textView1"));
		tipsContentView = (TextView)findViewById(MResource.getIdByName(this, "id", "textView2"));
		tipsActionButton = (Button)findViewById(MResource.getIdByName(this, "id", "mdk_tips_button"));
		titleNameView = (TextView)findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
		titleBackLayout = (RelativeLayout)findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));

		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleNameView.setText(getResources().getString(MResource.getIdByName(this, "string", "mdk_tips")));
		
		// The quick-login branch is the only one that starts a screen for a result; the download
		// branches use plain startActivity and never return here.
		if (isQuick){
			tipsTitleView.setText("修改资料和访问游戏社区需要:");
			tipsContentView.setText("1.绑定手机                                      \n2.下载陌陌客户端                          \n3.使用手机号登录陌陌                  ");
			tipsActionButton.setText("绑定手机");
			tipsActionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(MDKTipsActivity.this,MDKWebBindActivity.class);
					startActivityForResult(it, REQUEST_AUHT);
				}
			});
		}else{
			// For a normal user only the title and button are set, so the content view keeps
			// whatever its layout defines.
			if (type==MDKUserType.MDKUserTypeNormal.getFlag()){
				tipsTitleView.setText("您当前未安装或者安装的陌陌客户端版本过低，请及时更新");
				tipsActionButton.setText("下载陌陌客户端");
				tipsActionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The download URL is read from the shared MDKMomo instance at click time,
						// not when the screen is built.
						Uri uri = Uri.parse(MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl());		
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}else{
				tipsTitleView.setText("安装陌陌客户端即可:");
				tipsContentView.setText("1.提高账号安全               \n2.修改昵称和头像           \n3.访问陌陌吧                  \n4.访问积分商城               ");
				tipsActionButton.setText("下载陌陌客户端");
				tipsActionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl());		
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}
		}
			

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
		case REQUEST_AUHT:
			switch(resultCode){
			case Activity.RESULT_OK:
				// The user type is switched on any RESULT_OK, even when data is null; only with
				// non-null data is the result forwarded and the screen closed, otherwise it stays
				// open.
				MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLoginBind);
				if(data != null){
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				break;
			}
			break;
		}
	}
	
	

}
