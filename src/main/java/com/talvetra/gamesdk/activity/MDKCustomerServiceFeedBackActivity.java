/*
 * Shows a customer-service feedback screen. onCreate builds the views, then asks MDKOperate for
 * predefined questions while a progress dialog is showing. The HttpCallBack dismisses the dialog
 * on success, failure or cancel. On success it copies a non-empty result into the shared questions
 * list and sends POST_VIEW to a Handler, whose handleMessage builds the QuestionAdapter and turns
 * on item clicks. Tapping a question opens MDKWebQuestionDetailActivity with that question's id,
 * and the other two rows open the user's questions or the web feedback form.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.MDKQuestion;
import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MProgressDialog;
import com.talvetra.gamesdk.widget.listview.CommonAdapter;
import com.talvetra.gamesdk.widget.listview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MDKCustomerServiceFeedBackActivity extends ScreenAwareActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private RelativeLayout backBtn, myQuestionLayout, submitQuestionLayout;// 返回按钮、我的问题、提交问题
	private TextView titleTv;
	private ListView commonQuestionListView;
	private List<MDKQuestion> questions;
	private QuestionAdapter adapter;
	private MProgressDialog progressDialog;
	private DropzoneInfo dropzoneInfo;// 悬浮点信息
	private ImageView myQuestionRedPoint;// 我的问题红点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_customer_service_feedback_layout"));
		// initViews must run before loadQuestions, because it creates progressDialog and the list
		// view that the request and its callback use.
		initViews();
		loadQuestions();
	}

	private void loadQuestions() {
		// 加载中
		if (null != progressDialog && !this.isFinishing()) {
			progressDialog.show();
		}
		// 获取预定义问题
		try {
			// The result arrives through questionCallBack. If this call throws MDKException, no
			// reply will come to close the dialog, so it is removed at once.
			new MDKOperate().getQustion(MDKCustomerServiceFeedBackActivity.this, questionCallBack);
		} catch (MDKException exception) {
			// 移除loading
			if (null != progressDialog && !this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Nulling the field marks the dialog as gone; every later show or dismiss check
				// tests for null first.
				progressDialog = null;
			}
			exception.printStackTrace();
		}

	}

	private void initViews() {
		titleTv = (TextView) findViewById(MResource.getIdByName(MDKCustomerServiceFeedBackActivity.this, "id", "title_name_tv"));
		titleTv.setText("客服反馈");
		backBtn = (RelativeLayout) findViewById(MResource.getIdByName(MDKCustomerServiceFeedBackActivity.this, "id",
				"titlebar_back_btn"));
		submitQuestionLayout = (RelativeLayout) findViewById(MResource.getIdByName(MDKCustomerServiceFeedBackActivity.this, "id",
				"submit_question_layout"));
		myQuestionLayout = (RelativeLayout) findViewById(MResource.getIdByName(MDKCustomerServiceFeedBackActivity.this, "id",
				"my_question_layout"));
		commonQuestionListView = (ListView) findViewById(MResource.getIdByName(MDKCustomerServiceFeedBackActivity.this, "id",
				"common_question_listView"));
		myQuestionRedPoint = (ImageView) findViewById(MResource.getIdByName(this, "id", "my_question_red_point"));

		progressDialog = MProgressDialog.createDialog(this, "正在获取信息,请稍等....");

		backBtn.setOnClickListener(this);
		submitQuestionLayout.setOnClickListener(this);
		myQuestionLayout.setOnClickListener(this);
		// 根据本地存储的悬浮窗信息判断是否显示红点
		dropzoneInfo = (DropzoneInfo) SharedPreferencesUtil.getObject(this, "dropzone_info_key",
				"dropzone_info_filename");
		if (dropzoneInfo != null) {
			// Only the value 2 shows the red point; any other value hides it. With no stored info,
			// the point keeps its layout-defined visibility and only a log line is written.
			if (dropzoneInfo.getFeedBackRedPoint() == 2) {
				myQuestionRedPoint.setVisibility(View.VISIBLE);
			} else {
				myQuestionRedPoint.setVisibility(View.GONE);
			}
		} else {
			MoMoLog.i("======MDKCustomerServiceFeedBackActivity====CP悬浮窗接口showDropzone本地存储的悬浮窗信息为空========");
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backBtn) {
			finish();
		} else if (view == myQuestionLayout) {
			// Clears the red point both here and on the floating view held by MsgManager, if that
			// view exists, before opening the question list.
			myQuestionRedPoint.setVisibility(View.GONE);
			if(MsgManager.getDefaultMsgManager(this).getFlowView() != null){
				MsgManager.getDefaultMsgManager(this).getFlowView().hideFeedBackRedPoint();
			}
			Intent it = new MDKLaunch().getMyQuestionsActivityIntet(MDKCustomerServiceFeedBackActivity.this);
			startActivity(it);
		} else if (view == submitQuestionLayout) {
			Intent it = new Intent(MDKCustomerServiceFeedBackActivity.this, MDKWebFeedbackActivity.class);
			startActivity(it);
		}
	}

	private void showQuestions() {
		MoMoLog.i(questions);
		// With a null or empty list no adapter is set, so the list stays blank and no item click
		// listener is attached.
		if (questions != null && questions.size() > 0) {
			adapter = new QuestionAdapter(MDKCustomerServiceFeedBackActivity.this, questions,
					MResource.getIdByName(MDKCustomerServiceFeedBackActivity.this, "layout",
							"mdk_feedback_common_question_item_layout"));
			commonQuestionListView.setAdapter(adapter);
			commonQuestionListView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(MDKCustomerServiceFeedBackActivity.this, MDKWebQuestionDetailActivity.class);
		if (adapter != null) {
			// The adapter wraps the same questions list, so position maps straight to the clicked
			// MDKQuestion. Its id is what the detail screen reads under the "id" key.
			intent.putExtra("id", ((MDKQuestion) adapter.getItem(position)).getId());
			startActivity(intent);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	// question adapter
	private class QuestionAdapter extends CommonAdapter {

		private TextView tagView;
		private Context context;

		public QuestionAdapter(Context context, List<MDKQuestion> datas, int layoutId) {
			super(context, datas, layoutId);
			this.context = context;
		}

		@Override
		public void setValueForView(ViewHolder holder, Object item) {
			bindQuestion(holder, ((MDKQuestion) item));
		}

		public void bindQuestion(ViewHolder holder, MDKQuestion question) {
			tagView = (TextView) holder.getViewById(MResource.getIdByName(context, "id", "special_question_tag"));
			if (question != null && holder != null) {
				holder.setText(MResource.getIdByName(context, "id", "common_question_title"), question.getTitle());
				// A non-empty tag is shown. An empty one makes the tag INVISIBLE rather than GONE,
				// so the row still reserves the tag's space.
				if (!StringUtils.isEmpty(question.getTag())) {
					holder.setText(MResource.getIdByName(context, "id", "special_question_tag"), question.getTag());
					tagView.setVisibility(View.VISIBLE);
				} else {
					tagView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	// handle message
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created on the thread that builds the activity, so showQuestions runs
		// there and touches the list view on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Configs.POST_VIEW:
				showQuestions();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 定义问题接口回调
	 */
	HttpCallBack<List<MDKQuestion>> questionCallBack = new HttpCallBack<List<MDKQuestion>>() {
		@Override
		public void doSucess(List<MDKQuestion> result, String... extra) {
			handleQuestions(result, extra);
		}

		@Override
		public void doFailure(Exception exception, int errorCode) {

			// 移除loading
			if (null != progressDialog && !MDKCustomerServiceFeedBackActivity.this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			exception.printStackTrace();
		}

		@Override
		public void doCancel() {

			// 移除loading
			if (null != progressDialog && !MDKCustomerServiceFeedBackActivity.this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		/**
		 * handle Questions
		 */
		public void handleQuestions(List<MDKQuestion> result, String... extra) {
			// 移除loading
			if (null != progressDialog && !MDKCustomerServiceFeedBackActivity.this.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The list is created lazily and then reused. Clearing it first means a repeated load
			// replaces the old questions instead of appending to them.
			if (questions == null) {
				questions = new ArrayList<MDKQuestion>();
			}

			questions.clear();
			if (result != null && result.size() > 0) {
				for (MDKQuestion question : result) {
					questions.add(question);
				}
				// The view update is posted only when there is at least one question. An empty
				// result just leaves the dialog dismissed and the list empty.
				handler.sendEmptyMessage(Configs.POST_VIEW);
			}

		}
	};

}
