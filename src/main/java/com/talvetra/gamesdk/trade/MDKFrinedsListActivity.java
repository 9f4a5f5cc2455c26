/*
 * Lets the user pick a friend to pay for a trade on their behalf. onCreate inflates the layout,
 * wires up the list, reads the "app_trade_no" and "productid" extras and requests the friend list,
 * whose result fills FriendListAdapter. Tapping a friend calls PayTradeManager.sendType6Msg with
 * that friend's id, the product id and the trade number. The send result is reported through
 * TradeResultDispatcher as success, failure or cancel. Failing to load friends reports a failure
 * and closes the screen; pressing back reports a cancel and closes it.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.utils.Toaster;
import com.talvetra.gamesdk.widget.HandyListView;

import java.util.ArrayList;
import java.util.List;

public class MDKFrinedsListActivity extends BaseTradeActivity {

	private HandyListView listView = null;
	private FriendListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_activity_trade_friend"));
		// Order matters: the adapter is built in initListView before the listeners and the load
		// callback use it.
		initListView();
		setListeners();
		loadFriendList();
	}

	private void initListView() {
		listView = (HandyListView) findViewById(MResource.getIdByName(this, "id", "fragment_share_listview"));
		adapter = new FriendListAdapter(getApplicationContext(), listView);
		listView.setAdapter(adapter);
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// productId and tradeNo come from fields set in loadFriendList, so they are null
				// if the launch intent lacked those extras.
				String userId = adapter.getUser(position).getUserId();

				try {
					new PayTradeManager().sendType6Msg(MDKFrinedsListActivity.this, sendMessageCallback, "正在发送信息...", userId, productId, tradeNo);
				} catch (MDKException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Filled from the launch intent in loadFriendList and read when a friend is tapped.
	 */
	private String tradeNo = null;
	private String productId = null;
	private void loadFriendList() {
		Intent it = getIntent();
		if (it != null){
			tradeNo = it.getStringExtra("app_trade_no");
			productId = it.getStringExtra("productid");
		}
		try {
			new MDKInfo().getFriendList(this, friendListCallback, MDKAuthType.All);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}

	HttpCallBack<List<MDKUser>> friendListCallback = new HttpCallBack<List<MDKUser>>(){

		@Override
		public void doSucess(List<MDKUser> object, String... string) {
			onFriendsLoaded(object, string);
		}


		public void onFriendsLoaded(List<MDKUser> result, String... string) {
			// Clearing first means a repeated success replaces the list instead of appending to
			// it; a null result leaves the list empty.
			adapter.clearUsers();
			if(null != result){
				for(MDKUser u:result){
					adapter.addUser(u);
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			Intent data = new Intent();
			data.putExtra("trade_error_msg", "好友列表拉取失败，请稍后重试");
			// Forwards the request's errorCode, with a user-facing message in the
			// "trade_error_msg" extra.
			TradeResultDispatcher.getInstance().dispatchPayFail(errorCode, data, MDKFrinedsListActivity.this);
			finish();
		}

		@Override
		public void doCancel() {
			TradeResultDispatcher.getInstance().dispatchPayCancel(MDKFrinedsListActivity.this, null, null);
		}

	};

	HttpCallBack<Object> sendMessageCallback = new HttpCallBack<Object>() {

		@Override
		public void doSucess(Object response, String... string) {
			// Called on both success and failure before the result is dispatched.
			Toaster.doEnable(MDKFrinedsListActivity.this);
            // Success always reports MDKTradeCode.CLIENT_FRIEND_PAY, with the other PaySuccessInfo
            // fields left null or false.
            TradeResultDispatcher.getInstance().dispatchPaySuccess(MDKFrinedsListActivity.this, new PaySuccessInfo(MDKTradeCode.CLIENT_FRIEND_PAY, null, false, null));
			finish();
		}

		@Override
		public void doFailure(Exception e,int errorCode) {
			Toaster.doEnable(MDKFrinedsListActivity.this);
			// Failure reports the fixed code CLIENT_PAY_FAIL_FRIEND with no extras, whatever
			// errorCode was received.
			TradeResultDispatcher.getInstance().dispatchPayFail(MDKTradeCode.CLIENT_PAY_FAIL_FRIEND, null, MDKFrinedsListActivity.this);
			finish();
		}

		@Override
		public void doCancel() {
			TradeResultDispatcher.getInstance().dispatchPayCancel(MDKFrinedsListActivity.this, null, null);
		}

	};

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whatever result was dispatched.
		ImageLoader.releaseAll();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Reports a cancel and closes without waiting for any pending request.
		TradeResultDispatcher.getInstance().dispatchPayCancel(MDKFrinedsListActivity.this, null, null);
		finish();
	}

	/**
	 * Static, so it keeps no reference to the activity; it receives the application context from
	 * initListView.
	 */
	private static class FriendListAdapter extends BaseAdapter {

		private List<MDKUser> users = null;
		LayoutInflater inflater = null;
		HandyListView listView = null;
		Context context = null;

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		public FriendListAdapter(Context mContext, HandyListView lv) {
			users = new ArrayList<MDKUser>();
			this.listView = lv;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			context = mContext;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		public MDKUser getUser(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from MDKUser.hashCode rather than from the position.
			return users.get(position).hashCode();
		}

		/**
		 * Caches the row's child views, so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder{
			TextView nameView;
			TextView ageView;
			TextView signView;
			TextView distanceView;
			TextView distanceTimeView;
			ImageView photoView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			MDKUser user = null;
			// Recycled rows reuse the holder stored in their tag; new rows are inflated without a
			// parent.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(MResource.getIdByName(context, "layout",
						"mdk_listitem_user"), null);
				viewHolder.nameView =  (TextView) convertView
						.findViewById(MResource.getIdByName(context, "id",
								"userlist_tv_name"));
				viewHolder.ageView =  (TextView) convertView
						.findViewById(MResource.getIdByName(context, "id",
								"userlist_tv_age"));
				viewHolder.signView =  (TextView) convertView
						.findViewById(MResource.getIdByName(context, "id",
								"userlist_tv_sign"));
				viewHolder.distanceView =  (TextView) convertView
						.findViewById(MResource.getIdByName(context, "id",
								"userlist_tv_distance"));
				viewHolder.distanceTimeView =  (TextView) convertView
						.findViewById(MResource.getIdByName(context, "id",
								"userlist_tv_distancetime"));
				viewHolder.photoView =  (ImageView) convertView
						.findViewById(MResource.getIdByName(context, "id",
								"userlist_iv_photo"));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			user = getUser(position);
			viewHolder.nameView.setText(user.getDisplayName());
			setSexBackground(user,viewHolder.ageView);
			// 年龄
			viewHolder.ageView.setText(user.getAge() + "");
			// 签名

			viewHolder.signView.setText(user.getSign());

			// "-1" shows 未知 and "-2" shows 隐身. Any other value is parsed as a number and divided
			// by 1000 before "km" is added, so "2500" formats 2.5. A non-numeric value throws
			// NumberFormatException.
			if(user.getDistance().equalsIgnoreCase("-1")){
				viewHolder.distanceView.setText("未知");
			}else if(user.getDistance().equalsIgnoreCase("-2")){
				//隐身
				viewHolder.distanceView.setText("隐身");
			}else{
				double distance = Double.valueOf(user.getDistance());
				viewHolder.distanceView.setText(DistanceFormatter.format(distance / 1000) + "km");
			}
			viewHolder.distanceTimeView.setText(user.getDistanceTimeString());
			// Only the first small photo URL is loaded. When there are none, the tag is set to ""
			// and the image is cleared, so a recycled row does not keep the previous user's photo.
			if (null != user.getSmallPhotoUrls()) {
				Log.i("TAG", user.getSmallPhotoUrls()[0]);
				ImageLoader.loadImage(
						new Image(user.getSmallPhotoUrls()[0], true),
						viewHolder.photoView, listView);
			} else {
				viewHolder.photoView.setTag("");
				viewHolder.photoView.setImageBitmap(null);
			}

			return convertView;
		}

		public void clearUsers() {
			users.clear();
		}

		public void addUser(MDKUser u) {
			users.add(u);
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		private void setSexBackground(MDKUser user, TextView age) {
			if (user != null) {
				if (user.getSexType() == MDKSexType.Female) {

					int sdk = android.os.Build.VERSION.SDK_INT;
					Drawable d = context.getResources().getDrawable(
							MResource.getIdByName(context, "drawable",
									"mdk_wemen"));
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

					if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						age.setBackgroundDrawable(context.getResources().getDrawable(
								MResource.getIdByName(context, "drawable",
						"mdk_round_wemen")));
					} else {
						age.setBackground(context.getResources().getDrawable(
								MResource.getIdByName(context, "drawable",
										"mdk_round_wemen")));
					}
					age.setCompoundDrawables(d, null, null, null);

				} else {

					int sdk = android.os.Build.VERSION.SDK_INT;
					Drawable d = context.getResources().getDrawable(
							MResource.getIdByName(context, "drawable",
									"mdk_man"));
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						age.setBackgroundDrawable(context.getResources().getDrawable(
								MResource.getIdByName(context, "drawable",
										"mdk_round_supplement")));
					} else {
						age.setBackground(context.getResources().getDrawable(
								MResource.getIdByName(context, "drawable",
										"mdk_round_supplement")));
					}

					age.setCompoundDrawables(d, null, null, null);
				}
			}
		}
	}
}
