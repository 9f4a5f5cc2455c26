/*
 * Shows the user's trade records as a list that loads more pages as the user scrolls. onCreate
 * requests page 1 with a progress dialog, and onLoad requests currentPage while it does not exceed
 * totalPages. TradeRecordTask fetches a page through TradeRecordHttpManager into the shared
 * tradeRecords field. On success it increments currentPage and posts POST_VIEW, and the handler
 * then passes that field to showRecords, which appends to records, the list the adapter displays.
 * loadTask holds the one task in flight; onTaskFinish clears it, hides the dialog and ends the
 * list's loading state. Tapping a row opens MDKTradeRecordItemDetailActivity with that record.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKTradeRecordInfo;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.TradeRecordHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;
import com.talvetra.gamesdk.widget.listview.CommonAdapter;
import com.talvetra.gamesdk.widget.listview.PullUpLoadMoreListView;
import com.talvetra.gamesdk.widget.listview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录界面
 * 
 */
public class MDKTradeRecordActivity extends ScreenAwareActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullUpLoadMoreListView.ILoadListener {

	private LinearLayout emptyLayout;// 空布局
	private RelativeLayout backLayout;
	private PullUpLoadMoreListView listView;// 抬头显示消费记录的ListView
	private TextView titleNameView;// 标题名称
	private TradeRecordAdapter adapter;// 抬头显示消费列表适配器
	private MProgressDialog progressDialog;
	/**
	 * Most recently fetched page, written by fetchRecords and read by the handler; it carries the
	 * page from the task to showRecords instead of the message payload.
	 */
	private List<MDKTradeRecordInfo> tradeRecords;
	// 存储显示出来的所有抬头记录
	private List<MDKTradeRecordInfo> records = new ArrayList<MDKTradeRecordInfo>();

	private TextView tipTextView;
	/**
	 * Task in flight, or null when none; set in loadPage and cleared in onTaskFinish.
	 */
	private TradeRecordTask loadTask;

	// 当前显示的页码
	private int currentPage = 1;
	/**
	 * Total page count, computed once from the first non-empty page; while it is 0, onLoad always
	 * ends loading without a request.
	 */
	private int totalPages = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only POST_VIEW is handled; the records shown are whatever tradeRecords holds when
			// the message is processed.
			if (msg.what == Configs.POST_VIEW) {
				showRecords(tradeRecords);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_trade_record_layout"));
		initViews();
		// Only the first load asks for the progress dialog; load-more requests pass false.
		loadPage(currentPage, true);
	}

	@SuppressLint("InlinedApi")
	private void initViews() {
		listView = (PullUpLoadMoreListView) findViewById(MResource.getIdByName(this, "id", "trade_record_listView"));
		backLayout = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
		titleNameView = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
		titleNameView.setText("消费记录");

		emptyLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_nothing_tip_layout"));
		tipTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "trade_record_tip_tv"));
		tipTextView.setText("您暂时还没有消费记录");
		// Kept hidden until a load returns a null or empty page.
		emptyLayout.setVisibility(View.GONE);

		backLayout.setOnClickListener(this);
		listView.setLoadMoreListener(this);
		listView.setOnItemClickListener(this);
	}

	// 展示消费记录
	private boolean footerShown = false;

	/**
	 * A non-empty page is appended to records, so the list grows across pages; the adapter is
	 * built on the first page and refreshed with the same list afterwards. A null or empty page
	 * only reveals the empty layout, even when earlier pages are already listed.
	 */
	private void showRecords(List<MDKTradeRecordInfo> tradeRecords) {
		if (tradeRecords != null && tradeRecords.size() > 0) {
			updatePageCount(tradeRecords);
			records.addAll(tradeRecords);
			if (adapter == null) {
				// 查找listView Item Layout资源Id
				int itemLayoutResId = MResource.getIdByName(this, "layout", "mdk_trade_record_item_layout");

				adapter = new TradeRecordAdapter(this, records, itemLayoutResId);
				listView.setAdapter(adapter);
			} else {
				adapter.refresh(records);
			}
			// 处理加载更多的布局，如果显示出来了，就不需要再加载了
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					MoMoLog.i("最后一条可见的 ==== " + listView.getLastVisiblePosition());
					MoMoLog.i("adapter中的数目 ==== " + adapter.getCount());
					// The footer is added at most once, and only when rows extend past the screen:
					// with 10 items and last visible position 6, 6 < 9 adds it; if all 10 fit,
					// position 9 adds nothing.
					if (!footerShown && (listView.getLastVisiblePosition() < adapter.getCount() - 1)) {
						listView.initFooterView();
						footerShown = true;
					}
				}
			}, 300);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	// 更新共有多采页
	private void updatePageCount(List<MDKTradeRecordInfo> tradeRecords) {
		if (totalPages <= 0) {
			// The first page's size is taken as the page size: a trade count of 25 with 10 records
			// gives 25 / 10 = 2, remainder 5, so 3 pages. Later pages skip this because totalPages
			// is already positive.
			totalPages = tradeRecords.get(0).getTradeCount() / tradeRecords.size();
			if (tradeRecords.get(0).getTradeCount() % tradeRecords.size() != 0) {
				totalPages += 1;
			}
		}
		MoMoLog.i("共多少页 == " + totalPages + ";tradeRecords.size() == " + tradeRecords.size()
				+ ";tradeRecords.get(0).getTradeCount() == " + tradeRecords.get(0).getTradeCount());
	}

	/**
	 * 获取抬头记录
	 */
	private void loadPage(int requestPage, boolean isShowProgressBar) {
		// A new task is built only when none is pending; otherwise the existing task is cancelled
		// and rerun through executeTaskPool, keeping the requestPage and progress setting it was
		// built with rather than those passed here.
		if (loadTask == null) {
			loadTask = new TradeRecordTask(this, requestPage, isShowProgressBar);
			execAsyncTask(loadTask);
		} else {
			loadTask.cancel(true);
			if (loadTask.isCancelled()) {
				loadTask.executeTaskPool();
			}

		}
	}

	private void showProgress(Activity activity) {
		// Shows nothing unless the task constructor created a dialog, which it does only when a
		// progress bar was requested.
		if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (isFinishing())
			return;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Nulling the dialog lets the next task that requests a progress bar create a new one;
			// while finishing, the method returns early and leaves the dialog untouched.
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The detail screen opens only when SDKKit.isFastClick returns false.
		if (!SDKKit.isFastClick()) {
			MDKTradeRecordInfo tradeRecordInfo = (MDKTradeRecordInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(this, MDKTradeRecordItemDetailActivity.class);
			// The detail activity reads this record back with getSerializableExtra under the same
			// key.
			intent.putExtra("trade_record_item_info", tradeRecordInfo);
			startActivity(intent);
		}

	}

	@Override
	public void onLoad() {
		// currentPage is incremented after each successful load, so it is the next page to
		// request; once it passes totalPages the list is only told loading is complete.
		if (currentPage <= totalPages) {
			loadPage(currentPage, false);
			MoMoLog.i("当前请求的页码 == " + currentPage);
		} else {
			listView.loadComplete();
		}

	}

	/**
	 * 消费记录列表适配器
	 * 
	 */
	class TradeRecordAdapter extends CommonAdapter {
		/**
		 * 交易状态
		 */
		private TextView stateTextView;
		/**
		 * 交易金额
		 */
		private TextView feeTextView;
		/**
		 * These three view fields are overwritten on every bindItem call with the row being bound,
		 * so they hold no per-row state.
		 */
		private RelativeLayout itemLayout;

		private Context itemContext;

		public TradeRecordAdapter(Context context, List<MDKTradeRecordInfo> datas, int layoutId) {
			super(context, datas, layoutId);
			itemContext = context;
		}

		/**
		 * Passes the accumulated records list back to the adapter through CommonAdapter's
		 * onDateChange.
		 */
		public void refresh(List<MDKTradeRecordInfo> datas) {
			onDateChange(datas);
		}

		@Override
		public void setValueForView(ViewHolder viewHolder, Object item) {
			bindItem(viewHolder, (MDKTradeRecordInfo)item);
		}

		/**
		 * The state style is applied first, then the fee text gets a 元 suffix and the state label
		 * gets the text applyStateStyle returned.
		 */
		public void bindItem(ViewHolder holder, MDKTradeRecordInfo tradeRecordInfo) {
			stateTextView = (TextView) holder.getViewById(MResource.getIdByName(itemContext, "id", "trade_state_tv"));
			feeTextView = (TextView) holder.getViewById(MResource.getIdByName(itemContext, "id", "trade_fee_tv"));
			itemLayout = (RelativeLayout) holder.getViewById(MResource.getIdByName(itemContext, "id", "trade_record_item_layout"));

			holder.setText(MResource.getIdByName(itemContext, "id", "trade_record_item_name"),tradeRecordInfo.getProductName());
			holder.setText(MResource.getIdByName(itemContext, "id", "trade_record_item_time"),tradeRecordInfo.getTradeTime());

			// 应用状态样式
			String tradeState = applyStateStyle(tradeRecordInfo.getTradeState(), stateTextView, feeTextView,
					itemLayout);
			holder.setText(MResource.getIdByName(itemContext, "id", "trade_fee_tv"),tradeRecordInfo.getTotalFee() + "元");
			holder.setText(MResource.getIdByName(itemContext, "id", "trade_state_tv"),tradeState);
		}
	}

	/**
	 * 应用交易状态样式
	 * 
	 * @return 交易状态文字
	 */
	private String applyStateStyle(String tradeState, TextView stateTextView, TextView feeTextView,
			RelativeLayout itemLayout) {
		// "1" means success; any other non-empty state is shown as unfinished, and an empty or
		// null state returns empty text without changing any colours.
		String state = "";
		if (!StringUtils.isEmpty(tradeState)) {
			if ("1".equals(tradeState)) {
				state = "已成功";
				// 完成状态
				stateTextView.setBackgroundResource(MResource.getIdByName(this, "color", "mdk_trade_record_success_state"));
				setTextColorRes(feeTextView, MResource.getIdByName(this, "color", "mdk_trade_record_success_state"));
				itemLayout
						.setBackgroundResource(MResource.getIdByName(this, "color", "mdk_trade_record_item_success_bg"));
			} else {
				// 未完成状态
				state = "未完成";
				stateTextView.setBackgroundResource(MResource.getIdByName(this, "color", "mdk_trade_record_fail_state"));
				setTextColorRes(feeTextView, MResource.getIdByName(this, "color", "mdk_trade_record_fail_state"));
				itemLayout.setBackgroundResource(MResource.getIdByName(this, "color", "mdk_trade_record_item_fail_bg"));
			}
		}
		return state;
	}

	/**
	 * 按颜色资源设置文字颜色
	 */
	private void setTextColorRes(TextView textView, int resColorId) {
		// The colour resource is looked up by name through MResource and applied only when a
		// colour list is returned.
		ColorStateList colorState = getResources().getColorStateList(resColorId);
		if (colorState != null) {
			textView.setTextColor(colorState);
		}
	}

	/**
	 * Each instance loads one page: onPreTask shows the dialog, executeTask calls fetchRecords,
	 * onTaskSuccess or onTaskError follows, and onTaskFinish cleans up.
	 */
	class TradeRecordTask extends BaseTask {

		private Activity hostActivity;

		/**
		 * 请求的页码
		 */
		private int requestPage;

		public TradeRecordTask(Activity activity, int requestPage, boolean isShowProgressBar) {
			super(activity);
			hostActivity = activity;
			this.requestPage = requestPage;
			if (isShowProgressBar) {
				// An existing dialog is reused; a new one is made only when none exists and the
				// host is not finishing.
				if (progressDialog == null && hostActivity != null && !hostActivity.isFinishing()) {
					progressDialog = MProgressDialog.createDialog(hostActivity);
				}
			}
		}

		@Override
		protected Object executeTask(Object... params) throws Exception {
			return fetchRecords(params);
		}

		@Override
		protected void onTaskSuccess(Object result) {
			// The parameter passed on is not used by onRecordsLoaded; the handler reads the page
			// from the tradeRecords field set in fetchRecords.
			List<MDKTradeRecordInfo> tradeRecords = (List<MDKTradeRecordInfo>) result;
			onRecordsLoaded(tradeRecords);
		}

		protected void onRecordsLoaded(List<MDKTradeRecordInfo> tradeRecords) {
			// Incremented before the view update so the next onLoad requests the following page.
			currentPage++;
			handler.sendEmptyMessage(Configs.POST_VIEW);
		}

		@Override
		protected void onTaskFinish() {
			hideProgress();
			// Clearing the field lets the next loadPage call create a fresh task instead of
			// rerunning this one.
			loadTask = null;
			if (listView != null) {
				listView.loadComplete();
			}
		}

		@Override
		protected void onTaskError(Exception e) {
			super.onTaskError(e);
			// Any load error closes the whole screen, including a failed load-more request.
			finish();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPreTask() {
			showProgress(hostActivity);
		}

		protected List<MDKTradeRecordInfo> fetchRecords(Object... params) throws Exception {
			TradeRecordHttpManager manager = new TradeRecordHttpManager();
			// Also stores the page in the activity's tradeRecords field, which is what the handler
			// later displays.
			tradeRecords = manager.getTradeRecordInfo(requestPage);
			return tradeRecords;
		}

	}

}
