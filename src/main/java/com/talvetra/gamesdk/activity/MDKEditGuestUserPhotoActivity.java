/*
 * Shows a grid of selectable avatars and returns the chosen key. loadPhotos reads the key list
 * passed under "update_photo_key" and handles each key whose getPhotoImageUrl gives a URL. For
 * each such key it inflates a RoundRectImageView, starts loading its image, adds the view to the
 * AdaptiveLayout and records the key in photoKeys. Tapping an item returns its key with RESULT_OK.
 * The back button finishes without setting a result, so the caller gets the default canceled
 * result.
 */
package com.talvetra.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.widget.AdaptiveLayout;
import com.talvetra.gamesdk.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class MDKEditGuestUserPhotoActivity extends ScreenAwareActivity implements View.OnClickListener {
	
	private TextView titleTv;
	private RelativeLayout backBtn;
	private AdaptiveLayout photoContainer;
	private RoundRectImageView photoView;
	private ArrayList<String> defaultPhotos;
	private List<String> photoKeys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_usercenter_userinfo_editphoto_layout"));
        initViews();
        // initViews must come first, since loadPhotos adds views to photoContainer.
        loadPhotos(getIntent());
	}
	
	@SuppressWarnings("deprecation")
	private void loadPhotos(Intent data) {
		if(data != null) {
			this.defaultPhotos = data.getStringArrayListExtra("update_photo_key");
		}
    	if(photoKeys == null) {
    		photoKeys = new ArrayList<String>();
    	}
    	// Keys are cleared before rebuilding, so photoKeys holds exactly the keys whose views were
    	// added in this pass.
    	photoKeys.clear();
    	if(defaultPhotos != null && defaultPhotos.size() > 0) {
    		for(int i = 0; i < defaultPhotos.size(); i++) {
    			try {
					// A key with no URL, or one whose lookup throws MDKException, is skipped and
					// adds neither a view nor a key.
					if(getPhotoImageUrl(defaultPhotos.get(i)) != null) {
						photoView = (RoundRectImageView) LayoutInflater.from(MDKEditGuestUserPhotoActivity.this).
			    				inflate(MResource.getIdByName(this, "layout", "mdk_optional_photo_layout"), photoContainer, false);
						ImageLoader.loadImage(new Image(getPhotoImageUrl(defaultPhotos.get(i)), true), photoView, null);
						photoKeys.add(defaultPhotos.get(i));
						// 只添加成功创建的头像，保证位置与photoKeys一致
						photoContainer.addView(photoView);
					}
				} catch (MDKException e) {
					e.printStackTrace();
				}
    		}
    	} 
	}

	private void initViews() {
		titleTv = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
		titleTv.setText("头像");
		backBtn = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
		photoContainer = (AdaptiveLayout) findViewById(MResource.getIdByName(this, "id", "id_photo_container"));
		backBtn.setOnClickListener(this);
		photoContainer.setItemOnClickListener(new AdaptiveLayout.ItemOnClickListener(){
			@Override
			public void onItemClick(int position) {
				// position indexes photoKeys directly. This holds because loadPhotos adds each key
				// and its view together.
				MoMoLog.e("liming", photoKeys.get(position));
				Intent intent = new Intent();
				intent.putExtra("update_photo_key", photoKeys.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		if(view == backBtn) {
			finish();
		} 
	}

}
