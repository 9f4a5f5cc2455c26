/*
 * Shows a web login page in a WebView sized to the screen, and turns page redirects to the
 * configured redirect URL into login results that go back to the caller through setResult.
 * onCreate measures the display, and initLayout sizes the window and builds the WebView with its
 * clients; loadLoginPage then POSTs the device and auth parameters. The WebViewClient routes each
 * redirect by its "action" query parameter. Code exchanges run in AccessTokenTask, and SSO actions
 * start an external authorize activity whose result onActivityResult passes to LoginHttpManager
 * login or bind. Other actions finish with a token, cancel, or reload the page. isLoginMode must
 * be set before startAuthorize, because onActivityResult reads it to pick the login or the bind
 * branch.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MAlertDialog.OnCancelButtonListener;
import com.talvetra.gamesdk.widget.MAlertDialog.OnConfirmButtonListener;

import org.apache.http.util.EncodingUtils;
import com.talvetra.gamesdk.util.MDKError;

public class MDKQuickWebLoginActivity extends TaskTrackingActivity {
	/**
	 * QUICK and COMMON are the loginType values carried by AccessTokenTask; they choose "guest" or
	 * "web" as the logintype extra in the result intent.
	 */
	public static final int QUICK = 11;
	public static final int COMMON = 22;
	/**
	 * Passed as the second argument of setAuthToken: COMMONSTRING after an SSO authorize,
	 * QUICKSTRING on the enterGame action.
	 */
	public static final String COMMONSTRING = "commom";
	public static final String QUICKSTRING = "quick";
	private RelativeLayout rootLayout = null;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	/**
	 * Reference size for landscape scaling; initLayout scales the layout width from designHeight
	 * by the smaller of the two screen-to-design ratios.
	 */
	private float designWidth = 1800;
	private float designHeight = 1080;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Static, and compared against in both onReceivedError and onBackPressed, so those checks
	 * depend on this exact value.
	 */
	private static String loginPageUrl = "https://game.talvetra.com/register/?action=loginPageV2";
	/**
	 * Static, so the first getTimestamp call fixes this value for every later instance in the same
	 * process.
	 */
	private static String timestampCache = null;

	/**
	 * Read by onActivityResult to decide whether an authorize result means login (true) or bind
	 * (false); it is set just before each startAuthorize.
	 */
	private boolean isLoginMode = true;

	/**
	 * Request code that onActivityResult matches to recognise the result of the authorize
	 * activity.
	 */
	public static final int REQUEST_AUHT = 122;

	/**
	 * Holds the token from the authorize result in bind mode, and is passed to
	 * LoginHttpManager.bind.
	 */
	public String sso_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取出屏幕信息
		readScreenSize();

		initLayout();
	}

	private void initLayout() {
		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relLayoutParams;
		RelativeLayout.LayoutParams webParams;
		// Landscape uses a width derived from the design size. Portrait uses the full screen width
		// and a computed height.
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			MoMoLog.i("横屏");
			// Both operands are converted to float, so this is real division. For a 2400x1080
			// screen, rationW = 1.333 and rationH = 1.0, so layoutWidth = 1080 * 1.0 = 1080.
			float rationW = screenWidth / designWidth;
			float rationH = screenHeight / designHeight;
			int layoutWidth;
			if (rationW > rationH) {
				layoutWidth = (int) (designHeight * rationH);
			} else {
				layoutWidth = (int) (designHeight * rationW);
			}
			relLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, screenHeight);
			webParams = new RelativeLayout.LayoutParams(layoutWidth, screenHeight);

			rootLayout.setLayoutParams(relLayoutParams);

			// Narrows the activity window to layoutWidth and centres it, so the page shows as a
			// centred panel instead of filling a wide screen.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = layoutWidth;
			lp.gravity = Gravity.CENTER;
			getWindow().setAttributes(lp);
		} else {
			MoMoLog.i("竖屏");
			// layoutHeight works out to about screenWidth. For example, 1080 / 400 = 2.7 and 400 *
			// 2.7 = 1080, so the portrait area is roughly square.
			float rationW = screenWidth / 400f;
			int layoutHeight = (int) (400 * rationW);
			webParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
			// Margins are raw pixels, not scaled by density.
			webParams.setMargins(30, 10, 30, 0);
			webParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);

			rootLayout.setLayoutParams(relLayoutParams);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.CENTER;
			getWindow().setAttributes(lp);
		}

		webView = new WebView(this);

		progressBar = new ProgressBar(this);

		// The clients must be in place before loadLoginPage starts the first load, or its
		// redirects and errors would not be handled.
		configureWebView(webView, progressBar);

		rootLayout.addView(webView, webParams);

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout layout = new LinearLayout(this);
		// The same centred params are used both for the bar inside its LinearLayout and for that
		// LinearLayout inside rootLayout.
		layout.addView(progressBar, progressParams);
		rootLayout.addView(layout, progressParams);

		// Exposes this activity's @JavascriptInterface methods to page script as "aobj". The local
		// error page calls aobj.load() to retry.
		webView.addJavascriptInterface(this, "aobj");// 实现js调java
		// Kept hidden until onPageFinished first shows it, so only the progress bar is visible
		// during the first load.
		webView.setVisibility(View.GONE);

		loadLoginPage();

		setContentView(rootLayout);

		WebViewFullScreenUtils.assistActivity(this);
	}

	/**
	 * Called from page script on a WebView background thread. It posts to the WebView so that
	 * postUrl runs on the UI thread.
	 */
	@JavascriptInterface
	public void load() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				loadLoginPage();
			}
		});
	}

	/**
	 * Builds a form-encoded body from the stored auth state and device ids, then POSTs it.
	 * Reloading through here, rather than WebView.reload, rebuilds the body from the current auth
	 * state.
	 */
	private void loadLoginPage() {

		// kid comes from the SharedPreferences id and sid from the file id; only an MD5 of sid
		// plus a fixed suffix is sent, lowercased, as mid.
		DeviceIdUtils deviceIdUtils = new DeviceIdUtils(this);
		String kid = deviceIdUtils.getDeviceIdSP();
		String sid = deviceIdUtils.getDeviceIdFile();
		String mid = StringUtils.md5(sid + "1602");
		final String userAgent = webView.getSettings().getUserAgentString();
		MoMoLog.w("userAgent = " + userAgent);
		// The page receives has_momo_client as "1" or "0", so it can offer the SSO actions that
		// startAuthorize needs.
		boolean issupportSDK=MDKMomo.defaultMDKMomo().isSupportGameSDK();
		String hasMomoClient = issupportSDK ? "1":"0";
		// sign carries the cached getTimestamp value; AccessTokenTask later passes that same value
		// to the token exchange.
		String postData = "redirect_uri=" + MDKAuthentication.defaultAuthentication().getRedirectUrl() + "&token="
				+ MDKAuthentication.defaultAuthentication().getAuthToken() //
				+ "&fast_token="
				+ MDKAuthentication.defaultAuthentication().getAuthTokenQuick()//
				+ "&appid=" + MDKAuthentication.defaultAuthentication().getAppKey()//
				+ "&sign=" + getTimestamp()//
				+ "&client=android" //
				+ "&kid=" + kid //
				+ "&mid=" + mid.toLowerCase()//
				+ "&applytime=" + MDKAuthentication.defaultAuthentication().getTime()//
				+ "&username=" + Uri.encode(MDKAuthentication.defaultAuthentication().getName())//
				+ "&version=434"//
				+ "&gversion=" + SDKKit.defaultkit().getGameVersion()//
				+ "&ua=" + Uri.encode(SDKKit.defaultkit().getUserAgentStr()) //
				+ "&has_momo_client=" + hasMomoClient;
		MoMoLog.i(loginPageUrl + "   mLoginUrl");
		// postUrl sends the body as raw bytes, so the string is encoded as UTF-8 here.
		webView.postUrl(loginPageUrl, EncodingUtils.getBytes(postData, "UTF-8"));
	}

	/**
	 * Replaces HTML-special, quote, backslash, percent and line-separator characters with
	 * character references; null becomes an empty string. For example, a'b"c becomes
	 * a&#39;b&quot;c. The extra 16 is only the builder's initial capacity.
	 */
	private static String escapeMarkup(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
			case '\\':
				sb.append("&#92;");
				break;
			case '%':
				sb.append("&#37;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			case '\u2028':
				sb.append("&#8232;");
				break;
			case '\u2029':
				sb.append("&#8233;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Lazily sets the shared static cache to the current epoch milliseconds, as a string, and
	 * returns that same value on every later call.
	 */
	private String getTimestamp() {
		if (timestampCache == null) {
			timestampCache = System.currentTimeMillis() + "";
		}
		return timestampCache;
	}

	/**
	 * Sets up cookies, settings, the chrome client, the download handler and the redirect-routing
	 * WebViewClient. loadingView is the progress bar, which these clients show and hide.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "InlinedApi" })
	private void configureWebView(final WebView webView, final View loadingView) {
		// Cookies are cleared each time the WebView is built, so the page starts without any
		// earlier session cookie.
		SDKKit.defaultkit().clearCookies(MDKQuickWebLoginActivity.this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// setMixedContentMode exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				MoMoLog.i(url + "   弹出alert====");
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setCancelable(false);
				mAlertDialog.setIsHideCancelBtn(true);
				mAlertDialog.setBlockKeyCode(true);
				mAlertDialog.customViewDialog(message);
				result.confirm();
				return true;// true 不弹出框
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				MoMoLog.i(url + "   弹出onJsConfirm====");
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setBlockKeyCode(true);
				mAlertDialog.setOnConfirmButtonListener(new OnConfirmButtonListener() {
					@Override
					public void onConfirmListener() {
						result.confirm();
					}
				});
				mAlertDialog.setOnCancelButtonListener(new OnCancelButtonListener() {
					@Override
					public void onCancelListener() {
						result.cancel();
					}
				});
				AlertDialog dialog = mAlertDialog.customViewDialog(message);
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				return true;// true 不弹出框
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					final JsPromptResult result) {
				MoMoLog.i(url + "   弹出onJsConfirm====");
				MAlertDialog mAlertDialog = new MAlertDialog(view.getContext());
				mAlertDialog.setBlockKeyCode(true);
				final EditText et = new EditText(view.getContext());
				et.setSingleLine();
				et.setText(defaultValue);
				mAlertDialog.customViewDialog(et, "提示", message);
				mAlertDialog.setOnConfirmButtonListener(new OnConfirmButtonListener() {
					@Override
					public void onConfirmListener() {
						result.confirm(et.getText().toString());
					}
				});
				mAlertDialog.setOnCancelButtonListener(new OnCancelButtonListener() {
					@Override
					public void onCancelListener() {
						result.cancel();
					}
				});
				return true;// true 不弹出框
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		// Downloads are not handled inside the WebView; the URL goes to whatever activity handles
		// ACTION_VIEW.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
				MoMoLog.i("errorCode = " + errorCode + ", description = " + description);
				if (errorCode == ERROR_HOST_LOOKUP) {
					Toast.makeText(MDKQuickWebLoginActivity.this, "当前网络不可用，请检查", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MDKQuickWebLoginActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				MoMoLog.i("failingUrl========" + failingUrl);
				// For the login page itself, the retry button calls aobj.load(), which re-POSTs
				// the form. A plain link could not repeat the POST body.
				if (!StringUtils.isEmpty(failingUrl) && failingUrl.equals(loginPageUrl)) {
					MoMoLog.i("1");
					String head = "<head>"
							+ "<script type='text/javascript'> "
							+ "function load() { "
							+ "aobj.load();"
							+ "} </script></head>";
					String data = "<body>"
							+ "<article><h1 style='text-align: center;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article>"
							+ "<input type='button' value='重新加载' style='height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none;'"
							+ "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;'"
							+ "  onclick='load()' />" + "</body>";
					String html = "<html>" + head + data + "</html>";

					// failingUrl is passed as the history URL, so this page sits in history in
					// place of the one that failed.
					view.loadDataWithBaseURL(null, html, "text/html", "utf-8", failingUrl);

				} else {
					MoMoLog.i("2");
					String data = "<body>"
							+ "<article><h1 style='text-align: center; margin:40px auto;'>找不到网页</h1><ul style='text-align: left;'><li>可能原因：</li><li>此网页可能暂时出现故障</li><li>输入的网址不正确</li><li>没有网络信号或数据连接</li></ul></article>"
							+ "<a href='"
							+ escapeMarkup(failingUrl)
							+ "' style='text-decoration:none;height:35px;line-height:35px;font-size:15px;background-color: #fff;border-radius:5px;display:block;color: #007aff;border:1px solid #007aff;text-align: center;width:50%;margin:40px auto;outline:none;-webkit-appearance:none; ' "
							+ "focus='-webkit-tap-highlight-color:rgba(0,0,0,0);-webkit-user-modify:read-write-plaintext-only;''"
							+ " >重新加载</a>"
							+ "</body>";
					// The markup is injected inside a double-quoted script literal. It uses only
					// single quotes, and escapeMarkup turns double quotes, backslashes and line
					// breaks in failingUrl into references, so the literal stays closed.
					view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MoMoLog.i("on page started, url = " + url);
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
				// Only URLs that start with the configured redirect URL count as commands; any
				// other URL just loads.
				if (url != null && MDKAuthentication.defaultAuthentication() != null
						&& url.startsWith(MDKAuthentication.defaultAuthentication().getRedirectUrl())) {
					Uri uri = Uri.parse(url);
					String action = uri.getQueryParameter("action");
					if (!StringUtils.isEmpty(action) && action.equals("login")) {// 普通的登录
						String code = uri.getQueryParameter("code");
						MoMoLog.i("普通的登录的code=" + code);
						if (code != null && code.length() > 0) {
							requestAccessToken(code, COMMON);
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("quickLogin")) {// 一键登录
						String code = uri.getQueryParameter("code");
						MoMoLog.i("一键登录的code=" + code);
						if (code != null && code.length() > 0) {
							requestAccessToken(code, QUICK);
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("enterGame")) {// 返回游戏
						// resolveToken picks the stored token or the quick token. It is saved back
						// under the quick kind and returned to the caller as a guest login.
						Intent intent = new Intent();
						String token = resolveToken();
						MDKAuthentication.defaultAuthentication().setAuthToken(token, QUICKSTRING);
						intent.putExtra("token", token);
						intent.putExtra("logintype", "guest");
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else if (!StringUtils.isEmpty(action) && action.equals("delAccount")) {// 删档继续
																							// 清空token
						MDKAuthentication.defaultAuthentication().clearAuth();
						loadLoginPage();
					} else if (!StringUtils.isEmpty(action) && action.equals("close")) {// 取消关闭
						MoMoLog.i("取消=========----");
						setResult(Activity.RESULT_CANCELED);
						finish();
					} else if (!StringUtils.isEmpty(action) && action.equals("bind_success")) {// 绑定成功后重定向
						MoMoLog.i("开始向===ffff=");
						handleBindSuccess(uri);
					} else if (!StringUtils.isEmpty(action) && action.equals("ssoFromMomoClient")) {// 有陌陌客户端，进行sso授权
						MoMoLog.i("有陌陌客户端，进行sso授权");
						// The flag has to be set here, before startAuthorize, because it is read
						// only when the authorize result arrives.
						isLoginMode = true;
						startAuthorize(MDKQuickWebLoginActivity.this);
					} else if (!StringUtils.isEmpty(action) && action.equals("ssoBindFromMomoClient")) {// 有陌陌客户端，进行sso绑定
						MoMoLog.i("有陌陌客户端，去客户端进行绑定");
						isLoginMode = false;
						startAuthorize(MDKQuickWebLoginActivity.this);
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MoMoLog.i("on page finished, url = " + url);
				webView.setVisibility(View.VISIBLE);
				if (url.contains("https://game.talvetra.com/register/?action=bindPage")
						|| url.contains("https://game.talvetra.com/register/?action=momoidlogin")) {
					if (!webView.hasFocus()) {
						webView.requestFocus();
					}
				}

				if (url != null && url.startsWith(MDKAuthentication.defaultAuthentication().getRedirectUrl())) {
					Uri uri = Uri.parse(url);
					String action = uri.getQueryParameter("action");
					if ("bindPage".equals(action) || "momoidlogin".equals(action)) {
						if (!webView.hasFocus()) {
							webView.requestFocus();
						}
					}
				}
				MoMoLog.i("mWebView.w = " + webView.getWidth() + ", mWebView.h= " + webView.getHeight());
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MoMoLog.i("override url loading, url = " + url);
				if (url != null && url.startsWith(MDKAuthentication.defaultAuthentication().getRedirectUrl())) {
					Uri uri = Uri.parse(url);
					String action = uri.getQueryParameter("action");
					if (!StringUtils.isEmpty(action) && action.equals("login")) {// 普通的登录
						String code = uri.getQueryParameter("code");
						MoMoLog.i("普通登录的code=" + code);
						if (code != null && code.length() > 0) {
							requestAccessToken(code, COMMON);
							return true;
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("quickLogin")) {// 一键登录
						String code = uri.getQueryParameter("code");
						MoMoLog.i("一键登录的code=" + code);
						if (code != null && code.length() > 0) {
							requestAccessToken(code, QUICK);
							return true;
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("enterGame")) {// 返回游戏
						// Guarded so that a second enterGame redirect arriving while finishing
						// does not set the result again.
						if (!MDKQuickWebLoginActivity.this.isFinishing()) {
							MoMoLog.i("返回游戏进行登录====");
							Intent intent = new Intent();
							String token = resolveToken();
							MDKAuthentication.defaultAuthentication().setAuthToken(token, QUICKSTRING);

							intent.putExtra("token", token);
							intent.putExtra("logintype", "guest");
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					} else if (!StringUtils.isEmpty(action) && action.equals("delAccount")) {// 删档继续
																							// 清空token
						MoMoLog.i("删档并继续，清空token===========");
						MDKAuthentication.defaultAuthentication().clearAuth();
						loadLoginPage();
						return true;
					} else if (!StringUtils.isEmpty(action) && action.equals("close")) {// 取消关闭
						MoMoLog.i("取消=========----");
						setResult(Activity.RESULT_CANCELED);
						finish();
					} else if (!StringUtils.isEmpty(action) && action.equals("bind_success")) {// 绑定成功后重定向
						handleBindSuccess(uri);
						return true;
					} else if (!StringUtils.isEmpty(action) && (action.equals("bindPage") || action.equals("momoidlogin"))) {
						if (!webView.hasFocus()) {
							webView.requestFocus();
						}
						return true;
					} else if (!StringUtils.isEmpty(action) && action.equals("ssoFromMomoClient")) {// 有陌陌客户端，进行sso授权
						MoMoLog.i("有陌陌客户端，进行sso授权");
						isLoginMode = true;
						startAuthorize(MDKQuickWebLoginActivity.this);
						return true;
					} else if (!StringUtils.isEmpty(action) && action.equals("ssoBindFromMomoClient")) {// 有陌陌客户端，进行sso绑定
						MoMoLog.i("有陌陌客户端，去客户端进行绑定");
						isLoginMode = false;
						startAuthorize(MDKQuickWebLoginActivity.this);
						return true;
					}
				}
				return false;
			}
		});

	}

	/**
	 * Every exception, including MDKSupportException when the authorize action is unavailable, is
	 * only printed; the page stays as it is and no result is set.
	 */
	private void startAuthorize(Activity activity) {
		try {
			Intent intent = buildAuthorizeIntent();
			activity.startActivityForResult(intent, REQUEST_AUHT);
		} catch (MDKSupportException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sso授权
	 */
	private Intent buildAuthorizeIntent() throws MDKSupportException {
		// Checks isSupportGameSDK first, so the explicit-package intent is only built when the
		// support check passes.
		if (!MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
			throw new MDKSupportException();
		}

		Intent intent = new Intent("com.talvetra.momo.action.AUTHORIZE");
		intent.setPackage("com.talvetra.momo");
		intent.putExtra("packagename", getPackageName());
		intent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		intent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
		intent.putExtra("redirecturl", MDKAuthentication.defaultAuthentication().getRedirectUrl());
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AUHT) {
			if (resultCode == RESULT_OK) {// 成功
				if (isLoginMode) {
					MoMoLog.i("授权成功后，进行登录=====");
					String token = data.getStringExtra("token");
					MDKAuthentication.defaultAuthentication().setAuthToken(token, COMMONSTRING);
					new LoginHttpManager().login(this, "client", loginCallBack);
				} else {
					sso_token = data.getStringExtra("token");
					new LoginHttpManager().bind(this, sso_token, bindCallBack);
				}
			} else if (resultCode == RESULT_CANCELED) {
				// 取消
				MoMoLog.i("登录取消");
			} else {
				// 登录失败
				MoMoLog.i("登录失败");
			}
		}
	}

	@Override
	public void onBackPressed() {
		MoMoLog.i(webView.getUrl() + "===========");
		if (webView != null) {
			if (webView.getUrl() == null || webView.getUrl().contains(loginPageUrl) || webView.getUrl().equals("about:blank")) {
				MoMoLog.i("finish=======");
				finish();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();// 返回前一个页面
				} else {
					super.onBackPressed();
				}
			}
		}

	}

	/**
	 * Declared with a raw HttpCallBack, so doSucess receives Object and casts it to MDKPersional.
	 */
	HttpCallBack<MDKPersional> loginCallBack = new HttpCallBack() {

		@Override
		public void doSucess(Object result, String[] params) {
			onLoginSuccess((MDKPersional) result, params);
		}

		public void onLoginSuccess(MDKPersional persional, String... params) {
			// vtoken is non-empty only when exactly one param arrives; zero or several params give
			// an empty string.
			String loginCode = "";
			if (params != null && params.length > 0) {
				if (params.length == 1) {
					loginCode = params[0];
				}

			}
			// Publishes the user on the shared MDKMomo instance before finishing, so code that
			// reads mPersion after this result sees it.
			MDKMomo.defaultMDKMomo().mPersion = persional;
			Intent intent = new Intent();
			intent.putExtra("vtoken", loginCode);
			// Uses Configs.WEB_SSO_SUCCESS as the result code, so the caller can tell an SSO login
			// apart from the RESULT_OK web and guest paths.
			setResult(Configs.WEB_SSO_SUCCESS, intent);
			finish();
		}

		@Override
		public void doFailure(Exception e, int code) {
			// The global login listener, if one is set, is told first; the activity then finishes
			// with WEB_SSO_FAIL.
			if (MDKMomo.defaultMDKMomo().getLoginListener() != null) {
				MDKMomo.defaultMDKMomo().getLoginListener().doFailure(e, code);
			}
			setResult(Configs.WEB_SSO_FAIL);
			finish();
		}

		@Override
		public void doCancel() {
			if (MDKMomo.defaultMDKMomo().getLoginListener() != null) {
				MDKMomo.defaultMDKMomo().getLoginListener().doCancel();
			}
			setResult(Configs.WEB_SSO_FAIL);
			finish();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// AccessTokenTask checks this flag, so an exchange that completes after destruction does
		// not set a result or finish.
		isDestroyed = true;
	}

	/**
	 * 解析出手机的分辨率
	 */
	private void readScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		MoMoLog.i("w=" + screenWidth);
		MoMoLog.i("H=" + screenHeight);
	}

	/**
	 * Success resets isLoginMode, notifies WebUtil, then logs in through loginCallBack, which
	 * finishes the activity. Failure resets the flag and shows a toast only for the two known bind
	 * error codes; the activity stays open either way.
	 */
	HttpCallBack<MDKPersional> bindCallBack = new HttpCallBack() {

		@Override
		public void doSucess(Object result, String[] params) {
			onBindSuccess((MDKPersional) result, params);
		}

		public void onBindSuccess(MDKPersional persional, String... params) {
			isLoginMode = true;
			WebUtil.sendBindSuccess();
			new LoginHttpManager().login(MDKQuickWebLoginActivity.this, "client", loginCallBack);// 登录
		}

		@Override
		public void doFailure(Exception e, int code) {
			isLoginMode = true;
			if (e != null && e instanceof MDKException) {
				int errorCode = ((MDKException) e).getErrorCode();
				if (errorCode == MDKError.BIND_FAILED) {
					Toast.makeText(MDKQuickWebLoginActivity.this, "绑定失败，该游客账号已被绑定", Toast.LENGTH_SHORT).show();
				} else if (errorCode == MDKError.BIND_FAILED_1) {
					Toast.makeText(MDKQuickWebLoginActivity.this, "绑定失败，陌陌账号已绑定，请更换陌陌账号",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void doCancel() {
		}
	};
	/**
	 * Overwritten only by a non-null profile parameter, so a later bind_success redirect without
	 * one keeps the previous value.
	 */
	private String profile = "";

	/**
	 * Reads the user details from the redirect and shows a non-cancelable dialog. Only its confirm
	 * button ends the activity, with RESULT_OK and the intent built by WebUtil.getBindSuccess.
	 * profile is read from the field when the button is pressed, not when the dialog is created.
	 */
	private void handleBindSuccess(Uri uri) {
		final String sex = uri.getQueryParameter("gender");
		final String icon = uri.getQueryParameter("icon");
		String queryParameter = uri.getQueryParameter("profile");
		// getQueryParameter has already decoded it.
		if (queryParameter != null) {
			profile = queryParameter;
		}
		MoMoLog.i("mProfile=" + profile);
		MoMoLog.i("重定向====");
		MAlertDialog mAlertDialog = new MAlertDialog(webView.getContext());
		mAlertDialog.setCancelable(false);
		mAlertDialog.customViewDialog("您已绑定成功，请去陌陌客户端激活您的账号");
		mAlertDialog.setOnConfirmButtonListener(new OnConfirmButtonListener() {
			@Override
			public void onConfirmListener() {
				Intent intent = WebUtil.getBindSuccess(sex, icon, profile);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	boolean isDestroyed = false;

	/**
	 * Prefers the regular auth token and falls back to the quick token. If both are empty by
	 * StringUtils.isEmpty, it returns an empty string rather than the quick token's value.
	 */
	private String resolveToken() {
		String token = MDKAuthentication.defaultAuthentication().getAuthToken();
		if (StringUtils.isEmpty(token)) {
			token = MDKAuthentication.defaultAuthentication().getAuthTokenQuick();
			token = StringUtils.isEmpty(token) ? "" : token;
		}
		return token;
	}

	/**
	 * Hands the exchange to execAsyncTask from the base activity; the result arrives through
	 * AccessTokenTask's callbacks.
	 */
	private void requestAccessToken(String reflushcode, int type) {
		execAsyncTask(new AccessTokenTask(this, reflushcode, type));
	}

	/**
	 * Shows the progress bar in onPreTask, exchanges the code in executeTask, and hides the bar in
	 * onTaskFinish. Success or error then decides the activity result, unless the activity is
	 * already destroyed.
	 */
	private class AccessTokenTask extends BaseTask {

		String refreshCode;
		int loginType = 0;

		public AccessTokenTask(Context context, String reflushcode, int type) {
			super(context);
			this.refreshCode = reflushcode;
			this.loginType = type;
		}

		@Override
		protected void onPreTask() {
			super.onPreTask();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onTaskFinish() {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			super.onTaskFinish();
		}

		@Override
		protected String executeTask(Object... params) throws MDKException {
			// Uses the same cached timestamp that was sent as sign in the login POST.
			return MDKMomo.defaultMDKMomo().getAccesstokenWithReflushcode(refreshCode, getTimestamp(), loginType);
		}

		protected void onTokenReceived(String accessToken) {
			if (!isDestroyed) {
				Intent intent = new Intent();
				intent.putExtra("token", accessToken);
				// A type other than COMMON or QUICK adds no logintype extra.
				if (loginType == COMMON) {
					intent.putExtra("logintype", "web");
				} else if (loginType == QUICK) {
					intent.putExtra("logintype", "guest");
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

		@Override
		protected void onTaskSuccess(Object result) {
			onTokenReceived((String) result);
		}

		@Override
		protected void onTaskError(Exception e) {

			if (!isDestroyed) {
				Intent intent = new Intent();
				// Ends with a result code that is neither RESULT_OK nor RESULT_CANCELED, so the
				// caller can tell an exchange failure apart from a user cancel.
				setResult(9999, intent);
				finish();
			}

			// The base class handler runs after the result is set and finish is requested.
			super.onTaskError(e);
		}
	}

}
