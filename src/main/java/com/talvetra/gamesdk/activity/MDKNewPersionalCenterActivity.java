/*
 * Shows a user-center screen. On creation it starts a background task that fetches the profile, an
 * audit switch and an id. When that task succeeds it posts a message to a main-thread handler,
 * which fills the header views and only then sets up and loads the WebView. The page is fetched by
 * POSTing form data built from authentication, game and display state, so personalInfo and
 * showBigRFlag must be set before loadWebPage runs. Pages call back through the "aobj" JavaScript
 * bridge, and results of the edit, bind and auth screens return through onActivityResult, which
 * refreshes the header and usually reloads the page.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.bean.GuestProfile;
import com.talvetra.gamesdk.bean.MDKMMAuditSwitch;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.JsonParser;
import com.talvetra.gamesdk.http.manager.PersionalInfoHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MProgressDialog;
import com.talvetra.gamesdk.widget.RoundRectImageView;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import com.talvetra.gamesdk.util.MDKError;

/**
 * The lint warning is suppressed because the handler field is an anonymous inner Handler that
 * holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MDKNewPersionalCenterActivity extends ScreenAwareActivity implements View.OnClickListener,WebViewMethod{

	
	/**
	 * Shared between the load task, which assigns it inside fetchPersonalInfo, and the UI code
	 * that reads it. It stays null until that task has run, and bind or auth results replace it
	 * later.
	 */
	private MDKPersional personalInfo;
	/**
	 * Filled in by the load task and passed to the profile intent in onClick, so a tap before the
	 * task finishes passes null.
	 */
	private String momoId = null;
	
	private RelativeLayout centerLayout;
	private RelativeLayout userInfoLayout;//用户基本信息布局
	private RelativeLayout backLayout;	//后退按钮布局
	
	private RoundRectImageView photoImage;
	private ImageView      editButton; //编辑按钮
	
	private TextView nameText;			//名字显示
	private TextView ageText;			//年龄和性别
	
	private TextView logoutText;		//注销按钮
	
	/**
	 * Sent as isShowBigR in the POST body. It is 1 by default and becomes 2 only through
	 * updateBigRState, which the handler calls before initWebView.
	 */
	private int showBigRFlag = 1 ;
	
	private WebView  webView;
	private WebViewInterface jsInterface;
	private MProgressDialog progressDialog;  		//(进度条的)dialog  
	private LoadPersonalInfoTask loadTask;	        //信息加载器
	/**
	 * Read once, when the activity object is constructed, from the package named in the call.
	 * updateBigRState compares it against 510.
	 */
	private int appVersionCode = PackageUtils.getAppVersionCode(SDKKit.defaultkit().getContext(), "com.talvetra.momo");
	
	private TextView titleText;
	
	private ProgressBar progressBar;
	/**
	 * Set by goToMomoClient when the dispatcher opened its target, and consumed once in onResume
	 * so the page reloads on return.
	 */
	private boolean needReload = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name through MResource rather than through a generated R
		// constant; the same applies to every view below.
		setContentView(MResource.getIdByName(this, "layout", "mdk_user_center_layout"));
		
		// Starting the task before initViews is fine: results reach the views only through the
		// handler message. That message is handled on the main thread after onCreate returns, so
		// the view fields exist by then.
		loadPersonalInfo();
		initViews();
		bindListeners();
	}
	
	
	
	/**
	 * On the first call this creates the task, whose constructor also prepares the progress
	 * dialog, and starts it. On a later call it cancels the existing task and starts it again
	 * through executeTaskPool if the cancel took effect.
	 */
	private void loadPersonalInfo() {
		if (loadTask == null) {
			loadTask = new LoadPersonalInfoTask(this);
			execAsyncTask(loadTask);
		} else {
			loadTask.cancel(true);
			if (loadTask.isCancelled()) {
				loadTask.executeTaskPool();
			}
		}
	}
	
	
	private void initViews(){
		centerLayout = (RelativeLayout)findViewById(MResource.getIdByName(this, "id", "mdk_user_center_layout"));
		
		userInfoLayout = (RelativeLayout)findViewById(
				MResource.getIdByName(this, "id", "user_info_layout"));
		backLayout = (RelativeLayout)findViewById(
				MResource.getIdByName(this, "id", "titlebar_back_btn"));
		photoImage = (RoundRectImageView)findViewById(
				MResource.getIdByName(this, "id", "mdk_persion_center_photo_image"));
		editButton = (ImageView)findViewById(
				MResource.getIdByName(this, "id", "mdk_persional_center_edit"));
		nameText = (TextView)findViewById(
				MResource.getIdByName(this, "id", "mdk_persional_center_name_tv"));
		ageText = (TextView)findViewById(
				MResource.getIdByName(this, "id", "mdk_persional_center_age_tv"));
		logoutText = (TextView)findViewById(
				MResource.getIdByName(this, "id", "mdk_activity_persion_center_logout"));
		webView = (WebView)findViewById(
				MResource.getIdByName(this, "id", "center_webview_layout"));
		
		titleText = (TextView)findViewById(
				MResource.getIdByName(this, "id", "title_name_tv"));
		
		titleText.setText("个人中心");
		
		
		initProgressBar();
	}
	
	/**
	 * The spinner is wrapped in a LinearLayout centered in the root layout. It stays visible from
	 * creation until the first onPageFinished hides it, and onPageStarted shows it again for each
	 * later load.
	 */
	private void initProgressBar() {
		progressBar = new ProgressBar(this); 
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout layout = new LinearLayout(this); 
		layout.addView(progressBar, progressParams);
		centerLayout.addView(layout,progressParams);
	}
	
	
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	private void initWebView(){
		
		// Cookies are cleared each time the WebView is set up, so the page session depends on the
		// token posted in loadWebPage rather than on stored cookies.
		SDKKit.defaultkit().clearCookies(this);
		
		webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块   
		webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块     		    
	    WebSettings webSettings = webView.getSettings();
	    // With no cache, every load, including reloads from the bridge, goes to the server.
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webSettings.setJavaScriptEnabled(true);
	    
	    // setMixedContentMode exists only from Lollipop. Compatibility mode lets the HTTPS page
	    // load some insecure subresources.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}     	   
	    webView.setWebViewClient(new WebViewClient(){
	    	@Override
	    	public void onReceivedError(WebView view, int errorCode,
	    			String description, String failingUrl) {
	    		MoMoLog.i("failingUrl========" + failingUrl);
	    		 // There are two error pages. For any URL other than the user-center index, the
	    		 // error markup replaces the current body through a javascript: URL, with a link
	    		 // back to the failing URL. For the index itself, a full document is loaded whose
	    		 // button calls window.aobj.reload(), because the index is reached by POST and a
	    		 // plain link could not resend the form body.
	    		 if (StringUtils.isEmpty(failingUrl) || !failingUrl.equals("https://game.sdk.example/sdk/usercenter/index")) {  
	    			 String data = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'>";
						data += "<li>"+ "可能原因：" + "</li>";
						data += "<li>" + "此网页可能暂时出现故障" + "</li>";
						data += "<li>" + "输入的网址不正确" +"</li>";
						data += "<li>" + "没有网络信号或数据连接" + "</li>";
						data += "</ul></article>";
						// failingUrl goes through encodeForScriptHtml because this markup is
						// spliced into a double-quoted JavaScript string literal; a raw double
						// quote or backslash would end that literal early.
						data += "<a "
								+ "href='"+ encodeForScriptHtml(failingUrl) + "' "
								+ "style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;"
								+"color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' "
								+ "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a></body>";  
		                // Apart from the encoded URL, the markup uses only single quotes, so the
		                // enclosing double quotes of the script literal stay balanced.
		                view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");  
	    		 }else {
	    			 String head = "<head><script type='text/javascript'> function reload() { window.aobj.reload();} </script></head>";
	    			 String body = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'>";
	    			 body += "<li>"+ "可能原因：" + "</li>";
	    			 body += "<li>" + "此网页可能暂时出现故障" + "</li>";
	    			 body += "<li>" + "输入的网址不正确" +"</li>";
	    			 body += "<li>" + "没有网络信号或数据连接" + "</li>";
	    			 body += "</ul></article>";
	    			 body += "<input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;"
	    			       +"color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'"
	    			       +"focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;' "
	    			       	+" onclick='reload()' />"+"</body>";
	    			 String str = "<html>"+head+body+"</html>";
	    			 // Passing failingUrl as the history URL makes the error document stand in for
	    			 // that URL in the WebView's back history.
	    			 view.loadDataWithBaseURL(null, str, "text/html", "utf-8", failingUrl); 
	    		 }
	    			
	    	}
	    	    	
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		super.onPageStarted(view, url, favicon);
	    		progressBar.setVisibility(android.view.View.VISIBLE);
	    	}
	    	
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		super.onPageFinished(view, url);
	    		// The WebView is made visible only once a page has finished, so an unloaded view
	    		// is never shown.
	    		webView.setVisibility(android.view.View.VISIBLE);
	    		progressBar.setVisibility(android.view.View.GONE);
	    	}
	    	
	    });
	    
	    jsInterface = new WebViewInterface(this);   
	    // The bridge is registered under "aobj", the name used by the error page's reload()
	    // script. onDestroy removes it under the same name.
	    webView.addJavascriptInterface(jsInterface, "aobj");
	    
		loadWebPage();
	}
	
	private static String encodeForScriptHtml(String value) {
		String html = TextUtils.htmlEncode(String.valueOf(value));
		StringBuilder sb = new StringBuilder(html.length());
		for (int i = 0; i < html.length(); i++) {
			char c = html.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-_.:/?=~,".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				// Locale.US keeps the hex digits in ASCII on any device locale. Four hex digits
				// cover every Java char, since chars are 16 bits wide.
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds a form body and POSTs it. Only ua is passed through Uri.encode; the other values are
	 * appended as they are. The body reads personalInfo, so this runs only through initWebView and
	 * reload(), both of which are reached after the load task has set the profile.
	 */
	private void loadWebPage(){
		String pageUrl = "";
		StringBuilder sb = new StringBuilder();
		sb.append("client=").append("android")
		.append("&appid=").append(MDKAuthentication.defaultAuthentication().getAppKey())
		.append("&gversion=").append(SDKKit.defaultkit().getGameVersion())
		.append("&ua=").append(Uri.encode(SDKKit.defaultkit().getUserAgentStr()))
		.append("&token=").append(MDKAuthentication.defaultAuthentication().getAuthToken())
		.append("&isShowBigR=").append(showBigRFlag)
	    .append("&userType=").append(personalInfo.getUserType().getFlag())
	    .append("&isVerticalScreen=").append(isVerticalScreen);
		
		String postData = sb.toString();
		pageUrl = "https://game.sdk.example/sdk/usercenter/index";
		MoMoLog.i("mLoginUrl = " + pageUrl);
		MoMoLog.i("postData = " + postData);
		// postUrl takes raw bytes, so the body is converted with an explicit UTF-8 charset.
		webView.postUrl(pageUrl, EncodingUtils.getBytes(postData, "UTF-8"));  
	}
	
	
	
	/**
	 * The edit button itself gets no listener. Taps on the info area go through userInfoLayout,
	 * which updateEditState may disable.
	 */
	private void bindListeners(){
		
		backLayout.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		logoutText.setOnClickListener(this);
	
	}
	
	/**
	 * A null or empty URL leaves the current image unchanged.
	 */
	private void loadPhoto(String photoUrl){
		if(!StringUtils.isEmpty(photoUrl)){
			Image image = new Image(photoUrl, true);
			ImageLoader.loadImage(image, photoImage, null);
		}
	}
	
	/**
	 * An edit state of 1 hides the button and disables the info area, so onClick never sees taps
	 * on it. Any other value shows and enables both. A null switch leaves the views as the layout
	 * set them.
	 */
	private void updateEditState(MDKMMAuditSwitch mmAuditSwitch){
		if(mmAuditSwitch != null){
			// 1： 隐藏编辑按钮
			if(mmAuditSwitch.getEditState() == 1){
				editButton.setVisibility(View.GONE);
				userInfoLayout.setEnabled(false);
			}else{
				editButton.setVisibility(View.VISIBLE);
				userInfoLayout.setEnabled(true);
			}
		}
	}

	
	/**
	 * The flag becomes 2 only when all three hold: bigr is 2, the version code is at least 510,
	 * and the user type is normal or quick-login-bind. For example, bigr 2 with version code 500
	 * gives 1. A null switch leaves the previous flag in place.
	 */
	private void updateBigRState(MDKMMAuditSwitch auditSwitch) {
		
		if(auditSwitch != null){
			//2:展示 1：不展示
			if(auditSwitch.getBigr() == 2 && appVersionCode >= 510 && (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLoginBind 
					|| MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeNormal)){
				showBigRFlag = 2;
				
			}else{
				showBigRFlag = 1;
			}
		}
		
	}



	/**
	 * The name is normalized through getCommonString, and names longer than 12 characters are cut
	 * to their first 12 plus "..." (a 15-character name shows 12 and the ellipsis). An empty
	 * result falls back to the user id.
	 */
	private void showName(String name){
		
		String newName = StringUtils.getCommonString(name);
		
		if(!StringUtils.isEmpty(newName) && newName.length() > 12){
			
			nameText.setText(newName.subSequence(0, 12)+"...");
			
		}else if(!StringUtils.isEmpty(newName) && newName.length() <= 12){
			nameText.setText(newName);
		}else{
			nameText.setText(personalInfo.getUserId());
		}
	}
	
	@SuppressLint("NewApi")
	private void showSexAndAge(MDKSexType sexType){
		
		int sdk = android.os.Build.VERSION.SDK_INT;
		
		Drawable drawable ;
		if(sexType == MDKSexType.Female){
			drawable = 
		    		getResources().getDrawable(MResource.getIdByName
		    				(this, "drawable", "mdk_wemen"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			// setBackground exists only from Jelly Bean, so older devices use
			// setBackgroundDrawable.
			if(sdk<Build.VERSION_CODES.JELLY_BEAN){
				ageText.setBackgroundDrawable( getResources().getDrawable(MResource.getIdByName
		    				(this, "drawable", "mdk_round_wemen")));
			}else{
				ageText.setBackground(getResources().getDrawable(MResource.getIdByName
						(this, "drawable", "mdk_round_wemen")));
			}
		}else{
			drawable = 
		    		getResources().getDrawable(MResource.getIdByName
		    				(this, "drawable", "mdk_man"));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			if(sdk<Build.VERSION_CODES.JELLY_BEAN){
				ageText.setBackgroundDrawable( getResources().getDrawable(MResource.getIdByName
		    				(this, "drawable", "mdk_round_supplement")));
			}else{
				ageText.setBackground(getResources().getDrawable(MResource.getIdByName
						(this, "drawable", "mdk_round_supplement")));
			}
		}
				
		// The age comes from personalInfo's birthday, not from the argument, so a caller that
		// changes the profile must update the birthday first, as the guest-edit result path does.
		ageText.setText(SDKKit.birthDayToAge(personalInfo.getBirthday()));
		ageText.setCompoundDrawables(drawable, null, null, null);
	    ageText.setCompoundDrawablePadding(8);
	}
	
    /**
     * 关闭进度对话框
     */
    private void dismissProgressDialog() {
        // The dialog is dismissed only while the activity is not finishing. Clearing the field
        // lets the next task's constructor create a fresh dialog.
        if (!isFinishing() && progressDialog != null
        		&& progressDialog.isShowing()) {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    }

	@Override
	public void onClick(View v) {
		// Normal and quick-login-bind users open the profile screen through MDKLaunch when the
		// game SDK is supported, and otherwise a tips screen. Any other type, and a null profile,
		// go to the guest editor for a result.
		if(v == userInfoLayout){
			if(personalInfo!=null && (personalInfo.getUserType() == MDKUserType.MDKUserTypeNormal
					|| personalInfo.getUserType() == MDKUserType.MDKUserTypeQuickLoginBind)){
				if(MDKMomo.defaultMDKMomo().isSupportGameSDK()){
					try {
						Intent it = new MDKLaunch().getUserProfileActivityIntent(momoId, this);
						startActivity(it);
					} catch (MDKException e) {
						
						// Only the guest-user error code produces a toast; other errors are only
						// printed.
						if(e.getErrorCode() == MDKError.CLIENT_GUEST_USER){
				    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				    	}
						e.printStackTrace();
					}
				}else{
					Intent it = new MDKLaunch().getTipsActivity(this, false);
					startActivity(it);
				}
				
			}else{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// This extra key is the same one onActivityResult reads back from the guest
				// editor's result.
				bundle.putSerializable("persional_inten_data_key",personalInfo);
				intent.setClass(this, MDKGuestUserInfoCenterActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,Configs.REQUEST_EDITGUESTUSERINFOACTIVITY);

			}
			MoMoLog.i("TAG", personalInfo);	
			
		}else if(v == backLayout){
			
			dismissProgressDialog();
			finish();
			
		}else if(v == logoutText){
			MoMoLog.i("============== 注销当前帐号 ==========");
			
			// logout runs only from the confirm listener, so dismissing the dialog leaves the
			// session intact.
			MAlertDialog mAlertDialog = new MAlertDialog(this);
			
			mAlertDialog.customViewDialog("是否注销当前帐号是否？");
			mAlertDialog.setOnConfirmButtonListener(
					new MAlertDialog.OnConfirmButtonListener() {
						
						@Override
						public void onConfirmListener() {
							logout();
						}
					});
		}
	}
	
	/**
	 * Logs out, broadcasts an action built from the host package name plus a fixed suffix for any
	 * receiver registered for it, and then closes this screen.
	 */
	private void logout() {
        MDKMomo.defaultMDKMomo().logout();
        Intent it = new Intent(SDKKit.defaultkit().getPackageName() + ".com.talvetra.com.LOGOUT");
        SDKKit.defaultkit().getContext().sendBroadcast(it);
        finish();
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both bind-related results share the same handling and then reload the page, so the
		// posted userType reflects any change.
		switch (requestCode) {
		case Configs.REQUEST_WEBBIND_ACTIVITY:
		case Configs.REQUEST_TIPSACTIVITY:
			handleBindResult(resultCode, data);
			jsInterface.reload();
			break;
		case Configs.REQUEST_AUHT:

			// The raw request code, result code and intent are handed to loginWithAuth; only its
			// success callback touches the header views.
			MDKMomo.defaultMDKMomo().loginWithAuth(requestCode, resultCode, data,new HttpCallBack() {

				@Override
				public void doSucess(Object result, String... tag) {
					onBindSuccess((MDKPersional) result, tag);
				}

				// Replaces both this screen's profile and the shared mPersion. The photo comes
				// from the first small-photo URL when that array exists.
				public void onBindSuccess(MDKPersional persional, String... str) {
					
					MoMoLog.i("绑定成功");
					WebUtil.sendBindSuccess();
					personalInfo = persional;
					MDKMomo.defaultMDKMomo().mPersion = persional;
					showSexAndAge(personalInfo.getSexType());
					showName(personalInfo.getName());
					
					if (personalInfo.getSmallPhotoUrls() != null) {
						Image image = new Image(
								personalInfo.getSmallPhotoUrls()[0], true);
						ImageLoader.loadImage(image, MDKNewPersionalCenterActivity.this.photoImage, null);
					}
				}
				
				@Override
				public void doFailure(Exception error, int failedCode) {
					MoMoLog.i("绑定取消");
				}

				@Override
				public void doCancel() {
					MoMoLog.i("绑定取消");
				}
			}, this);
			
			// The page reload follows the loginWithAuth call whatever the callback outcome is.
			if(jsInterface != null){
				jsInterface.reload();
			}
			
			break;
		case Configs.REQUEST_EDITGUESTUSERINFOACTIVITY:
 			// Only RESULT_OK with data is handled. The header is updated from the returned guest
 			// profile, and the page is not reloaded.
 			if(resultCode == Activity.RESULT_OK && data != null){
 				GuestProfile updatePersional= (GuestProfile) data.getSerializableExtra("persional_inten_data_key");
 				if(updatePersional != null){
 					showName(updatePersional.getName());
 					// The birthday is stored before showSexAndAge runs, because that method
 					// computes the age from personalInfo.
 					personalInfo.setBirthday(updatePersional.getBirthday());
 					showSexAndAge(updatePersional.getSexType());
 					loadPhoto(updatePersional.getUserPhoto());
 				}
 			}
 			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void handleBindResult(int resultCode, Intent data) {
		// Any non-OK result does nothing. On success the authentication user type becomes
		// quick-login-bind, and when the intent carries "profile" JSON it is parsed into a new
		// profile that is shared and shown. A parse error is only printed, and the photo step then
		// uses whatever personalInfo already held.
		if (resultCode == Activity.RESULT_OK) {
			Toast.makeText(this, "您已经绑定成功，请到陌陌客户端进行激活", Toast.LENGTH_SHORT)
					.show();
			MDKAuthentication.defaultAuthentication().setUserType(
					MDKUserType.MDKUserTypeQuickLoginBind);

			if (data != null) {
				String profileJson = data.getStringExtra("profile");
				MoMoLog.i("TAG", profileJson);
				JSONObject json;
				try {
					json = new JSONObject(profileJson);
					MDKPersional persional = new MDKPersional();
					JsonParser.json2Persional(json, persional);

					MDKMomo.defaultMDKMomo().mPersion = persional;
					this.personalInfo = persional;
					showSexAndAge(personalInfo.getSexType());
 					showName(personalInfo.getName());

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (MDKException e) {
					e.printStackTrace();
				}

				if (personalInfo.getSmallPhotoUrls() != null) {
					ImageLoader.loadImage(new Image(
							personalInfo.getSmallPhotoUrls()[0], true), photoImage,
							null);
				}
			}
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The page is reloaded at most once per return, because the flag is cleared right after.
		if(needReload){
			jsInterface.reload();
			needReload = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The bridge is removed and the WebView destroyed before the field is nulled.
		// removeJavascriptInterface exists only from Honeycomb.
		if(webView!=null){
            webView.removeAllViews();  
            if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {  
            	webView.removeJavascriptInterface("aobj");
            }
            webView.destroy();  
            webView = null;  
		}
        
	}

	
	@Override
	public void reload() {
		
		// Posting to the WebView's queue runs loadWebPage on the UI thread, where WebView calls
		// belong, even when the caller is on another thread such as the JavaScript bridge thread.
		webView.post(new Runnable() {
			
			@Override
			public void run() {
				loadWebPage();
			}
		});
		
	}

	
	@Override
	public void gotoBro(String jsonString) {
		try {
			// Expects JSON with a "url" key. A missing or empty url, or malformed JSON, opens
			// nothing.
			String browserUrl = new JSONObject(jsonString).optString("url");
			if (!StringUtils.isEmpty(browserUrl)) {
				startActivity(SDKKit.defaultkit().getDefaultBrowserApp(this, browserUrl));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void goToMomoClient(String data) {
		
		MoMoLog.i("TAG", data);
		// On malformed JSON all three values stay null and are still dispatched. The dispatcher
		// uses the loaded profile's user type, so this expects the load task to have finished.
		String type = null,flyUrl=null,frameName=null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			type = jsonObject.optString("type");
			flyUrl = jsonObject.optString("url");
			frameName = jsonObject.optString("framename");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GameCenterHandler jumpToFlyPage = new GameCenterHandler(this,personalInfo.getUserType());
		jumpToFlyPage.dispatch(type, flyUrl, frameName);
		needReload  = jumpToFlyPage.isGameCenterOpened();
	}
	
	/**
	 * Declared as an inner class so it can write the activity's fields. The constructor creates
	 * the dialog when none exists and the activity is alive, onPreTask shows it, onTaskFinish
	 * dismisses it, and any error closes the activity.
	 */
	private class LoadPersonalInfoTask extends BaseTask {
		private Activity activity = null;

		public LoadPersonalInfoTask(Activity context) {
			super(context);
			activity = context;
			if (progressDialog == null
					&& !(activity == null || activity.isFinishing())) {
				progressDialog = MProgressDialog.createDialog(activity);
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPreTask() {
			if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Object executeTask(Object[] params) throws Exception {
			return fetchPersonalInfo(params);
		}

		@Override
		protected void onTaskSuccess(Object result) {
			onPersonalInfoLoaded((MDKPersional) result);
		}

		@Override
		protected void onTaskFinish() {
			dismissProgressDialog();
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			finish();
		}

		protected MDKPersional fetchPersonalInfo(Object... params) throws MDKException {
			
			// This makes three separate manager calls. An MDKException from any of them reaches
			// onTaskError, which finishes the screen. Results are stored in the activity's fields
			// rather than only returned.
			MDKPersional persional = new PersionalInfoHttpManager().getPersonalInfo();
			MDKMMAuditSwitch auditSwitch = new PersionalInfoHttpManager().getMMAuditSwitchState();
			momoId = new PersionalInfoHttpManager().getPersonMomoId();
			personalInfo = persional;
			personalInfo.setAuditSwitch(auditSwitch);
			return persional;
		}

		// 切回主线程刷新界面
		protected void onPersonalInfoLoaded(MDKPersional user) {
		    // The argument is ignored; the handler reads the personalInfo field that
		    // fetchPersonalInfo already set.
		    handler.sendEmptyMessage(Configs.POST_VIEW);
		}
	}
	
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * messages run on the main looper. POST_VIEW fills the header, sets showBigRFlag and only then
     * calls initWebView, because that flag and the profile feed the POST body.
     */
    private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			
			if (msg.what == Configs.POST_VIEW) {
				if (personalInfo != null) {
					
					if (personalInfo.getSmallPhotoUrls() != null) {
						loadPhoto(personalInfo.getSmallPhotoUrls()[0]);
					}
					
					updateEditState(personalInfo.getAuditSwitch());
				    updateBigRState(personalInfo.getAuditSwitch());
					showName(personalInfo.getName());
					showSexAndAge(personalInfo.getSexType());
					initWebView();
					
				}
			}
		}
	};


}
