/*
 * Base for SDK screens on the support Fragment. Subclasses supply a layout and onCreated; the base
 * inflates that layout and, while the view is still weakly reachable, hands back the same view
 * instead of inflating again. onCreateView records whether the view was reused, and
 * onActivityCreated then loads the user id and preferences, calls onRestoreView or initViews to
 * match, and then calls onCreated and onPostCreated. Activity results that arrive before that
 * point are held and delivered once creation finishes.
 */
package com.talvetra.gamesdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.talvetra.gamesdk.activity.MDKShareActivity;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于support-v4.jar提供的Fragment类的基础Fragment
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Activity的RESULT_OK
	 */
	protected final static int RESULT_OK = android.app.Activity.RESULT_OK;

	/**
	 * Activity的RESULT_CANCELED
	 */
	protected final static int RESULT_CANCELED = android.app.Activity.RESULT_CANCELED;

	/**
	 * Weak, so once the view is collected the next onCreateView inflates a fresh one.
	 */
	private WeakReference<View> contentViewRef = null;

	private Map<Integer, WeakReference<View>> viewCache = null;

	protected String currUserId = null;

	protected SharedPreferences preference = null;

	/**
	 * True only from the end of onActivityCreated until onDetach; it decides whether results are
	 * delivered at once or held.
	 */
	private boolean fragmentCreated = false;

	private boolean viewReused = false;

	/**
	 * Only one result is held, so a second early result overwrites the first.
	 */
	private boolean pendingResultReceived = false;

	int pendingRequestCode;

	int pendingResultCode;

	Intent pendingData;

	private boolean resumed = false;

	private Dialog dialog = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new cache and a null view on every create mean that reuse only happens across
		// onCreateView calls on the same created fragment.
		viewCache = new HashMap<Integer, WeakReference<View>>();

		// 每次进入Activity，初始化一次布局
		contentViewRef = null;
		viewReused = false;
		fragmentCreated = false;
	}

	MDKShareActivity getShareActivity() {
		return (MDKShareActivity) getActivity();
	}

	Intent getActivityIntent() {
		return getActivity().getIntent();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = null;
		MoMoLog.i("onCreateView getContentView()=" + getContentView());

		if (getContentView() != null) {
			MoMoLog.i("onCreateView, view parent=" + getContentView().getParent());
			v = getContentView();
			ViewParent parent = v.getParent();
			// A view that still has a parent cannot be added to a new container, so it is detached
			// first.
			if (parent != null) {
				((ViewGroup) parent).removeView(v);
			}
			viewReused = true;
		} else {
			viewReused = false;
			// Not attached here, because the fragment machinery adds the returned view to the
			// container itself.
			v = inflater.inflate(getLayout(), container, false);
			contentViewRef = new WeakReference<View>(v);
		}

		MoMoLog.i("onCreateView~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		return v;
	}

	/**
	 * 重写此方法，实现视图恢复操作
	 */
	protected void onRestoreView() {
	};

	/**
	 * 初始化控件（请在此处查找控件，加监听器）
	 */
	protected void initViews() {
	};

	/**
	 * 获取父布局View
	 * 
	 * @return
	 */
	View getContentView() {
		return contentViewRef != null ? contentViewRef.get() : null;
	}

	/**
	 * 获取上下文
	 * 
	 * @return
	 */
	Context getAppContext() {
		return SDKKit.defaultkit().getContext();
	}

	/**
	 * 关闭Activity
	 */
	protected void finish() {
		getActivity().finish();
	}

	/**
	 * Returns the cached view unless its reference was cleared; otherwise it searches the current
	 * content view and caches only non-null results, returning null when there is no content view.
	 */
	View findView(int id) {
		View view = null;

		if (viewCache.get(id) != null) {
			view = viewCache.get(id).get();
		}
		if (view == null) {
			view = (getContentView() == null ? null : getContentView().findViewById(id));
			if (view != null) {
				viewCache.put(id, new WeakReference<View>(view));
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		currUserId = MDKMomo.defaultMDKMomo().getCurrentUserId();
		preference = SDKKit.defaultkit().getPreference("user_info", 0);

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		// A reused view keeps its earlier setup, so initViews runs only after a fresh inflate.
		if (viewReused) {
			onRestoreView();
		} else {
			initViews();
		}

		// 初始化
		onCreated(savedInstanceState);

		onPostCreated(savedInstanceState);
		fragmentCreated = true;

		// Delivered only after fragmentCreated is set, so the subclass sees its views fully
		// initialised.
		if (pendingResultReceived) {
			onActivityResultReceived(pendingRequestCode, pendingResultCode, pendingData);
			pendingResultReceived = false;
		}
	}

	void restoreState(Bundle savedInstanceState) {
	}

	/**
	 * 直接调用父类的onActivityCreated方法
	 * 
	 * @param savedInstanceState
	 */
	protected void callSuperActivityCreated(Bundle savedInstanceState) {
		// Runs only Fragment's own onActivityCreated and skips this class's setup, user lookup and
		// pending-result delivery.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// From here on, new results are held again until the next onActivityCreated.
		fragmentCreated = false;
		MoMoLog.i("-----onDetach");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MoMoLog.i("-----onAttach");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MoMoLog.i("-----onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either way, the result is passed on to Fragment's own handling afterwards.
		if (fragmentCreated) {
			onActivityResultReceived(requestCode, resultCode, data);
		} else {
			MoMoLog.w("requestCode=" + requestCode + ", resultCode=" + resultCode + ", fragment not created");
			pendingResultReceived = true;
			pendingRequestCode = requestCode;
			pendingResultCode = resultCode;
			pendingData = data;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fragment创建完成后接收Activity的返回结果
	 */
	protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 在onCreated方法执行完后执行
	 */
	protected void onPostCreated(Bundle savedInstanceState) {

	}

	protected abstract int getLayout();

	protected abstract void onCreated(Bundle savedInstanceState);

}
