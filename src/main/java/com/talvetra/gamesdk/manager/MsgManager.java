/*
 * Shows and hides a floating logo view and a short name tip popup for the SDK. showDropzone,
 * hideDropzone and showMsg do not touch windows themselves: they post messages to a Handler on the
 * main looper. That handler adds the FlowView through the WindowManager, or removes it after a 50
 * ms delay once its position is saved to shared preferences. It also cuts a name to six characters
 * before the tip window shows it. One lazily created instance keeps the activity, view, window
 * manager and show flag used across these calls.
 */
package com.talvetra.gamesdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.FlowView;
import com.talvetra.gamesdk.widget.TipsPopupWindow;

public class MsgManager {
	 private static MsgManager instance = null;
	 private Handler msgHandler = null;
	 private Context context = null;
	 private Activity activity = null;
	 private FlowView flowView = null;
	 /**
	  * Cleared when a show message is posted and set again by hideDropzone, so repeated
	  * showDropzone calls post at most one add.
	  */
	 private boolean canShowDropzone = true;
	 
	 TipsPopupWindow tipsWindow = null;
	 WindowManager windowManager = null;
	 private MDKLogoPlaceType logoPlaceType;

	 /**
	  * Buffer for getLocationOnScreen, allocated on first use in the delayed removal task and
	  * reused afterwards.
	  */
	 private int[] screenLocation = null;
	 
	 /**
	  * The context given on the first call is kept for the life of the instance; contexts passed
	  * on later calls are ignored.
	  */
	 public static MsgManager getDefaultMsgManager(Context context) {
		if (instance == null) {
			instance = new MsgManager(context);
		}
		return instance;
	}

    private MsgManager(Context context) {
    	this.context = context;
		// Bound to the context's main looper, so every message is handled on the UI thread
		// whatever thread posted it.
		msgHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 131189:{
					MoMoLog.i("");
					MDKLogoPlaceType type = (MDKLogoPlaceType) msg.obj;
					// Uses the activity stored by showDropzone; passing false selects the
					// TYPE_PHONE, non-focusable window parameters.
					addFlowView(activity, type, false);
					break;
				}
				case 131190:
					
					// The activity is set only by showDropzone, so a hide before any show changes
					// no view.
					if (activity != null) {
						removeFlowView(activity);
					}
					
					
					break;

				case 12714096:
					String uName = (String) msg.obj;
					String newName = StringUtils.getCommonString(uName);
					MoMoLog.d("newName=" + newName);
					
					// Names longer than six characters are cut; an eight-character name shows its
					// first six followed by "...".
					if (!StringUtils.isEmpty(newName) && newName.length() > 6){
						showTipsWindow(newName.substring(0, 6) + "...", context);
						break;
					} 

					if (!StringUtils.isEmpty(newName) && newName.length() <= 6) {
						showTipsWindow(newName, context);
						break;
					}
					
					if (StringUtils.isEmpty(newName)) {
						showTipsWindow("", context);
					}
					
					break;
			}
		}
		};
    }

    public void showMsg(String name){
    	postShowMessage(name);
    }
    
	/**
	 * Builds top-centre system-alert parameters that neither take focus nor block touches outside
	 * the popup. It then creates the popup from this.context and starts its enter animation.
	 */
	private void showTipsWindow(String name, Context context) {
		WindowManager.LayoutParams mPopupWindowLayoutParams = new WindowManager.LayoutParams();
		// 公共属性的设定
		mPopupWindowLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		mPopupWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES| 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_FULLSCREEN| 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		mPopupWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
		mPopupWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		mPopupWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 透明效果
		// 若要TOP_MOST的效果需要权限 android.Manifest.permission.SYSTEM_ALERT_WINDOW
		mPopupWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 类型
		mPopupWindowLayoutParams.token  = null;
		

		tipsWindow = new TipsPopupWindow(this.context, name, mPopupWindowLayoutParams);	
		tipsWindow.startEnterAnimation();
	}

	/**
	 * Posting instead of calling showTipsWindow directly lets showMsg be called from any thread.
	 */
	private void postShowMessage(String name) {
		Message msg = msgHandler.obtainMessage(12714096);
		msg.obj = name;
		msgHandler.sendMessage(msg);
	}

	public MDKLogoPlaceType getLogoPlaceType() {
		return logoPlaceType;
	}
	 
	/**
	 * The activity and placement are stored before the check, so hideDropzone and getLogoPlaceType
	 * see them even when nothing is shown.
	 */
	public void showDropzone( Activity mActivity, MDKLogoPlaceType type) {
		activity = mActivity;
		logoPlaceType = type; 
		DropzoneInfo dropzoneVale = (DropzoneInfo) SharedPreferencesUtil.getObject(mActivity, "dropzone_info_key", "dropzone_info_filename");
		if (dropzoneVale != null) {
			// Shows only when the stored switch equals 2 and the flag is still set; clearing the
			// flag right after posting stops a second add.
			if (dropzoneVale.getDropzoneSwitch() == 2 && canShowDropzone) {
				Message msg = msgHandler.obtainMessage(131189);
				msg.obj = type;
				msgHandler.sendMessage(msg);
				canShowDropzone = false;
			}			
		} else {
			MoMoLog.i("==========CP悬浮窗接口showDropzone本地存储的悬浮窗信息为空========");
		}
	}

	/**
	 * The flag is set again at once, although the view is removed later on the handler, after a
	 * further 50 ms.
	 */
	public void hideDropzone() {
		Message msg = msgHandler.obtainMessage(131190);
		msgHandler.sendMessage(msg);
		canShowDropzone = true;
	}

	@SuppressLint("NewApi")
	protected final void addFlowView(final Activity context, MDKLogoPlaceType type,
			boolean isBlur) {
		try{
			LayoutParams lp;
			// isBlur selects an application window with blur behind; otherwise a phone-type
			// overlay is used. Each branch sets gravity from type, and any other type keeps the
			// default gravity.
			if (isBlur){
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
						LayoutParams.FLAG_FULLSCREEN
						| LayoutParams.FLAG_KEEP_SCREEN_ON
						| LayoutParams.FLAG_BLUR_BEHIND,
						PixelFormat.TRANSLUCENT);

				if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper){
					lp.gravity = Gravity.LEFT | Gravity.TOP;
				} else if ( type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
					lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				} else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper){
					lp.gravity = Gravity.RIGHT | Gravity.TOP;
				} else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
					lp.gravity = Gravity.RIGHT| Gravity.BOTTOM;
				} else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
					lp.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
				}
			} else {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE,
						LayoutParams.FLAG_FULLSCREEN
						| LayoutParams.FLAG_KEEP_SCREEN_ON
						// 不能抢占聚焦点
						| LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);

				if (type == MDKLogoPlaceType.MDKLogoPlaceLeftUpper){
					lp.gravity = Gravity.LEFT | Gravity.TOP;
				} else if ( type == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
					lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				} else if (type == MDKLogoPlaceType.MDKLogoPlaceRightUpper){
					lp.gravity = Gravity.RIGHT | Gravity.TOP;
				} else if (type == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
					lp.gravity = Gravity.RIGHT| Gravity.BOTTOM;
				} else if (type == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
					lp.gravity = Gravity.LEFT| Gravity.CENTER_VERTICAL;
				}
			}
			

			// The window manager is taken from the application context once and cached until the
			// delayed removal clears it.
			if (context != null && windowManager == null) {
				windowManager = (WindowManager) context
						.getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
			}
			if (windowManager != null) {
				// The view is created only once; its red-point badges are seeded from the same
				// stored dropzone info that showDropzone reads.
				if(null == flowView){
					flowView = new FlowView(context, lp, windowManager, type);
					DropzoneInfo info = (DropzoneInfo) SharedPreferencesUtil.getObject(context, "dropzone_info_key", "dropzone_info_filename");
					flowView.showRedPoint(info.getFeedBackRedPoint(), info.getMsgCenterRedPoint(), info.getJifenMallRedPoint());
				}
				windowManager.addView(flowView, lp);
			}

		}catch(Throwable e){
			MoMoLog.i("[showWaiting]");
			e.printStackTrace();
		}

	}

	public FlowView getFlowView(){
		return flowView;
	}
	
	protected final void removeFlowView(final Activity context) {
		try {
			if (flowView != null && windowManager != null) {
				// When isClickUnfold() is true, the view is made VISIBLE before the delayed task
				// reads its position.
				if (flowView.isClickUnfold()) {
					flowView.setViewVisible(View.VISIBLE);
				}
				// new Handler() binds to the current thread's looper, which is the main looper
				// when this runs from msgHandler.
				Handler handler = new Handler();
				// 延迟保存悬浮窗位置并移除悬浮窗
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (screenLocation == null) {
							screenLocation = new int[2];
						}
						if (flowView != null) {
							flowView.getLocationOnScreen(screenLocation);
							
							SharedPreferencesUtil.saveValue(context, "dropzone_left_show", flowView.isLeftShow());

							// x坐标加上隐藏后的露出的宽度:
							if (flowView.isRightSideHide()) {
								// When the view is hidden on the right, the saved x adds
								// getHideIconWidth(); a screen x of 1000 with a width of 40 stores
								// 1040.
								SharedPreferencesUtil.saveValue(context,
										"dropzone_locationX", screenLocation[0] + flowView.getHideIconWidth());
							}else{
								SharedPreferencesUtil.saveValue(context,
										"dropzone_locationX", screenLocation[0]);
							}
							SharedPreferencesUtil.saveValue(context,
									"dropzone_locationY", screenLocation[1]);
							windowManager.removeView(flowView);
							// Clearing both fields makes the next addFlowView fetch the window
							// manager and build a new view.
							windowManager = null;
							flowView = null;
						}
					}
				}, 50L);

			}
		} catch (Throwable e) {
			MoMoLog.e("[showWaiting]", e);
		}
	}

	/**
	 * Passes a configuration change on to the view so it can resize; nothing happens when no view
	 * exists.
	 */
	public void onConfigrationChange() {
		if (flowView != null) {
			flowView.changeFloatViewSize();
		}
	}
}
