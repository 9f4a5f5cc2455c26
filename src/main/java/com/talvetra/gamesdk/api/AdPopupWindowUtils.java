/*
 * Shows an ad web page over a given Activity, either as a centered square Dialog or as a
 * bottom-strip PopupWindow. The page is requested by POSTing the auth token, app key, user agent
 * and ad id to a fixed page. A single lazily built instance holds the current activity, ad id,
 * screen size, dialog, popup and WebView, so each new show first dismisses the previous window and
 * then overwrites that shared state. The type string picks the layout, and after showing, the code
 * records an end time and copies a stored per-ad frequency. Page JavaScript calls back through the
 * "aobj" interface to reload, close or open links.
 */
package com.talvetra.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.activity.WebViewFullScreenUtils;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class AdPopupWindowUtils {

	/**
	 * Every ad load POSTs to this URL. The center error handler also compares failingUrl against
	 * it to decide which error page to show.
	 */
	private static String url = "https://game.vendor.example/activity/2015/adsdk/index";
	private Activity activity;
	private String adId;
	private int screenWidth = 0;
	private int screenHeight = 0;

	private AdPopupWindowUtils() {

	}

	/**
	 * Holder idiom: INSTANCE is built on the first call to defaultPopupWindow, and class
	 * initialization ensures it is built only once.
	 */
	private static class InstanceHolder {
		private static final AdPopupWindowUtils INSTANCE = new AdPopupWindowUtils();
	}

	public static AdPopupWindowUtils defaultPopupWindow() {
		return InstanceHolder.INSTANCE;
	}

	public void showPopupWindowOnTop(Activity act, String adId, String adType) {
		showPopupWindowOnTopClose(act, adId, adType);
	}

	/**
	 * Looks up the internal status_bar_height resource id by reflection and converts it to pixels.
	 * Any failure is printed and the method returns 0.
	 */
	int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		MoMoLog.i("statusBarHeight = " + statusBarHeight);
		return statusBarHeight;
	}

	/**
	 * The title bar height is the content view's top minus the top of the visible display frame.
	 * For example, a content top of 100 and a frame top of 0 give 100.
	 */
	int getTitleBarHeight(Activity activity) {
		int contentTop = activity.getWindow().findViewById(
				android.R.id.content).getTop();
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int titleBarHeight = contentTop - rect.top;
		MoMoLog.w("titleBarHeight = " + titleBarHeight);
		return titleBarHeight;
	}

	private void showPopupWindowOnTopClose(final Activity act,
			final String adId, final String adType) {
		// The old window is dismissed first because dismisspopwindow reads popupWindow and
		// mDialog, which the show below replaces.
		dismisspopwindow(act);
		this.activity = act;
		this.adId = adId;
		// getWH must run after activity is assigned, because it reads that activity's display.
		getWH();
		// A null, empty or unrecognized type shows nothing and writes no preferences.
		if (!StringUtils.isNullOrEmpty(adType)) {
			if (adType.equals(CENTER)) {
				initViewsCenter();
				// Both branches store the current time under "endtime"+adId and copy the int at
				// "cp_frequency"+adId (default 0) into "frequency"+adId. For ad id "7" with
				// cp_frequency7 = 3, frequency7 becomes 3.
				SharedPreferencesUtil.saveValue(act, "endtime" + adId,
						AdUtils.getcurrentTime());
				int cpFrequency = SharedPreferencesUtil.getIntValue(act,
						"cp_frequency" + adId, 0);
				SharedPreferencesUtil.saveValue(act, "frequency" + adId,
						cpFrequency);
			} else if (adType.equals(BOTTOM)) {
				initViewsBottom();
				SharedPreferencesUtil.saveValue(act, "endtime" + adId,
						AdUtils.getcurrentTime());
				int cpFrequency = SharedPreferencesUtil.getIntValue(act,
						"cp_frequency" + adId, 0);
				SharedPreferencesUtil.saveValue(act, "frequency" + adId,
						cpFrequency);
			}
		}
	}

	/**
	 * The popup is dismissed on the UI thread, and only when the activity is non-null and not
	 * finishing. The dialog is dismissed directly, only if it is showing. Both fields are then
	 * nulled, so a repeated call does nothing.
	 */
	public void dismisspopwindow(final Activity activity) {
		MoMoLog.i(popupWindow == null);
		MoMoLog.i(mDialog == null);
		if (popupWindow != null && activity != null
				&& !activity.isFinishing()) {
			MoMoLog.i("popupWindow  dissmiss");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
		}
		if (mDialog!=null&&mDialog.isShowing()) {
				MoMoLog.i("mDialog  dissmiss");
				mDialog.dismiss();
				mDialog = null;
		}
	}

	/**
	 * Reads the pixel width and height of the current orientation. initViewsCenter uses them to
	 * size its square.
	 */
	private void getWH() {
		Display mDisplay = activity.getWindowManager().getDefaultDisplay();
		screenWidth = mDisplay.getWidth();
		screenHeight = mDisplay.getHeight();
		MoMoLog.i("w=" + screenWidth);
		MoMoLog.i("H=" + screenHeight);
	}

	/**
	 * These values are passed as initWebView's postion argument to select which WebViewClient is
	 * installed.
	 */
	int bottom = 1;
	int center = 2;

	/**
	 * adType is matched against these strings with equals, so the case must match exactly.
	 */
	String BOTTOM = "bottom";
	String CENTER = "center";
	private PopupWindow popupWindow;
	private Dialog mDialog;
	private WebView mWebView = null;

	/**
	 * The dialog is a square whose side is the shorter screen edge: the height in landscape, the
	 * width in portrait. On a 1920x1080 landscape screen, both the layout and the WebView are
	 * 1080x1080.
	 */
	private void initViewsCenter() {
		mDialog = new Dialog(activity, MResource.getIdByName(activity, "style",
				"mdk_ad_style"));
		RelativeLayout mLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams webParams;
		RelativeLayout.LayoutParams relLayoutParams;
		boolean isLandscape = (Configuration.ORIENTATION_LANDSCAPE == activity.getResources()
				.getConfiguration().orientation);

		if (isLandscape) {
			MoMoLog.i("横屏");
			relLayoutParams = new RelativeLayout.LayoutParams(screenHeight,
					screenHeight);

			mLayout.setLayoutParams(relLayoutParams);
			webParams = new RelativeLayout.LayoutParams(screenHeight,
					screenHeight);
			webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			MoMoLog.i("竖屏");
			relLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
					screenWidth);

			mLayout.setLayoutParams(relLayoutParams);
			webParams = new RelativeLayout.LayoutParams(screenWidth,
					screenWidth);
			webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		mWebView = new WebView(activity);
		// The client and the JS interface are installed before loadUrl, because an added interface
		// only becomes visible to pages loaded afterwards.
		initWebView(mWebView, center);
		mLayout.addView(mWebView, webParams);
		mWebView.addJavascriptInterface(new JSObject(activity), "aobj");
		loadUrl();
		WebViewFullScreenUtils.assistActivity(activity);
		mDialog.setContentView(mLayout);
		// The window size is set after show, forcing the dialog window to the same square side.
		// Tapping outside does not close the dialog, but the back key does.
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(true);
		WindowManager.LayoutParams params = mDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		if (isLandscape) {
			params.width = screenHeight;
			params.height = screenHeight;
			mDialog.getWindow().setAttributes(params);
		} else {
			params.width = screenWidth;
			params.height = screenWidth;
			mDialog.getWindow().setAttributes(params);
		}
		MoMoLog.i("showPopwindow");
	}

	/**
	 * Builds a full-width popup whose height comes from the ad_height dimen. It holds a WebView
	 * 310 units wide (converted by SDKKit.getPixels), centered horizontally. The popup accepts
	 * touches but not focus, so the activity keeps key input.
	 */
	private void initViewsBottom() {
		RelativeLayout mLayout = new RelativeLayout(activity);

		int height = activity.getResources().getDimensionPixelOffset(
				MResource.getIdByName(activity, "dimen", "ad_height"));

		MoMoLog.i("height=====" + height);
		popupWindow = new PopupWindow(mLayout, LayoutParams.MATCH_PARENT,
				height);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);

		int width = SDKKit.getPixels(310.0F, activity);

		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				width, height);
		relLayoutParams.addRule(RelativeLayout.RIGHT_OF);
		mLayout.setLayoutParams(relLayoutParams);
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				width, height);
		webParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mWebView = new WebView(activity);

		initWebView(mWebView, bottom);

		mLayout.addView(mWebView, webParams);
		mWebView.addJavascriptInterface(new JSObject(activity), "aobj");
		loadUrl();
		WebViewFullScreenUtils.assistActivity(activity);
		// The popup anchors on its own content view with BOTTOM gravity and zero offsets, which
		// puts the strip at the bottom of the screen.
		popupWindow.showAtLocation(popupWindow.getContentView(),
				Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		MoMoLog.i("showPopwindow");
	}

	/**
	 * Exposed to page JavaScript as window.aobj. These methods run off the UI thread, so reload
	 * posts to the WebView before loading again.
	 */
	class JSObject {
		Activity mActivity = null;

		public JSObject(Activity context) {
			mActivity = context;
		}

		@JavascriptInterface
		public void reload() {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					loadUrl();
				}
			});
		}

		@JavascriptInterface
		public void onWindowClose(String nulString) {
			MoMoLog.i("windowclose");
			dismisspopwindow(mActivity);
		}

		@JavascriptInterface
		public void gotoBro(String url) {

			MoMoLog.i("gotoBro");
			if (!StringUtils.isNullOrEmpty(url)) {
				Intent chooser = Intent.createChooser(new Intent(
						Intent.ACTION_VIEW, Uri.parse(url)), "打开网页");
				mActivity.startActivity(chooser);
			}
		}

		// { gotoUrl:"...", type:1 }
		@JavascriptInterface
		public void gotoClient(String json) {
			MoMoLog.i(json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				String gotoUrl = jsonObject.optString("gotoUrl");

				int type = jsonObject.optInt("type");
				switch (type) {
				case 1:
					MoMoLog.i("goto");
					if (!StringUtils.isEmpty(gotoUrl)) {
						dismisspopwindow(mActivity);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(gotoUrl));
						mActivity.startActivity(intent);
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a form body of token, appid, ua (URI-encoded) and id; the token and app key are
	 * appended unencoded. Every call rereads these values, so a reload sends the current token.
	 */
	private void loadUrl() {
		String userAgent = mWebView.getSettings().getUserAgentString();
		MoMoLog.w("userAgent = " + userAgent);
		String postData = "token="
				+ MDKAuthentication.defaultAuthentication().getAuthToken()
				+ "&appid="
				+ MDKAuthentication.defaultAuthentication().getAppKey() + "&ua="
				+ Uri.encode(SDKKit.defaultkit().getUserAgentStr()) + "&id=" + adId;
		MoMoLog.i("postData id=" + adId);
		mWebView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
	}

	/**
	 * Replaces markup characters, percent and backslash with entities, and control or
	 * line-separator characters with numeric entities. A null input becomes "null". For example,
	 * a<"b" becomes a&lt;&quot;b&quot;, and a tab becomes &#9;.
	 */
	private static String escapeHtml(String value) {
		String s = String.valueOf(value);
		// Reserves 16 extra characters of capacity, since entities lengthen the output.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '%':
				sb.append("&#37;");
				break;
			case '\\':
				sb.append("&#92;");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append("&#").append((int) c).append(';');
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView, int postion) {

		// Cookies are cleared each time a WebView is set up, and caching is off, so every show
		// fetches the page fresh.
		SDKKit.defaultkit().clearCookies(activity);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// setMixedContentMode exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings
					.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		if (postion == center) {
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					MoMoLog.i("failingUrl========" + failingUrl);
					// If the ad URL itself fails, the page is replaced by an error page whose
					// button calls aobj.reload to POST again. Any other failing URL gets an error
					// body whose link points back to that URL.
					if (!StringUtils.isEmpty(failingUrl)
							&& failingUrl.equals(url)) {
						// 广告页加载失败时显示可通过JS重新请求的错误页
						String head = "<head><script type='text/javascript'> function reload() { window.aobj.reload();} </script></head>";
						String data = "<body><article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'  onclick='reload()' /></body>";
						String html = "<html>" + head + data + "</html>";
						view.loadDataWithBaseURL(null, html, "text/html",
								"utf-8", failingUrl);
					} else {
						String data = "<body><article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article><a href='"
								+ escapeHtml(failingUrl)
								+ "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'' >重新加载</a></body>";
						// The body is injected as a double-quoted JavaScript string. Because
						// escapeHtml turns the URL's double quotes and backslashes into entities,
						// the URL cannot end the string early.
						view.loadUrl("javascript:document.body.innerHTML=\""
								+ data + "\"");
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Reveals the WebView after any page finishes, including an injected error
					// page.
					mWebView.setVisibility(View.VISIBLE);
				}
			});
		} else if (postion == bottom) {
			// Unlike the center variant, there is no retry page here, so a failed bottom ad simply
			// disappears.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					MoMoLog.i("failingUrl========" + failingUrl);
					// 页面无法加载，如果此时页面中有窗口则消除
					dismisspopwindow(activity);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mWebView.setVisibility(View.VISIBLE);
				}
			});
		}

	}
}
