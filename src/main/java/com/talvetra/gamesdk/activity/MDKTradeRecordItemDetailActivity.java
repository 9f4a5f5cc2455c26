/*
 * Shows one trade record, received as the Serializable extra "trade_record_item_info", and lets
 * the user send feedback about it. onCreate binds the views and fills them from the record. The
 * back button closes the screen, and the feedback button toggles an input box. A second tap with
 * non-empty text submits it through MDKOperate.feedback with feedbackCallback. A successful
 * submission shows a toast and closes the screen, and a failure shows a toast and leaves the
 * screen open.
 */
package com.talvetra.gamesdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.bean.MDKTradeRecordInfo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * 单条消费记录界面
 * 
 */
public class MDKTradeRecordItemDetailActivity extends ScreenAwareActivity implements View.OnClickListener {

	/**
	 * 交易时间
	 */
	private TextView tradeTimeView;

	/**
	 * 交易单号
	 */
	private TextView tradeNumberView;
	/**
	 * 交易状态
	 */
	private TextView tradeStateView;

	/**
	 * 商品名称
	 */
	private TextView productNameView;

	/**
	 * 商品价格
	 */
	private TextView productPriceView;
	/**
	 * 标题名
	 */
	private TextView titleNameView;
	/**
	 * 反馈按钮
	 */
	private TextView feedbackButton;
	/**
	 * 返回按钮
	 */
	private RelativeLayout backLayout;
	/**
	 * 反馈编辑框
	 */
	private EditText feedbackEdit;

	/**
	 * 反馈界面是否打开
	 */
	private boolean feedbackOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "mdk_trade_record_item_detail_layout"));
		initViews();
		// Logs the received extra before it is cast and displayed.
		MoMoLog.i(getIntent().getSerializableExtra("trade_record_item_info"));
		MDKTradeRecordInfo tradeRecordItemInfo = (MDKTradeRecordInfo) getIntent().getSerializableExtra(
				"trade_record_item_info");
		showRecord(tradeRecordItemInfo);
	}

	private void initViews() {
		productNameView = (TextView) findViewById(MResource.getIdByName(this, "id", "product_name_tv"));
		productPriceView = (TextView) findViewById(MResource.getIdByName(this, "id", "product_price_tv"));

		tradeStateView = (TextView) findViewById(MResource.getIdByName(this, "id", "trade_state_tv"));
		tradeTimeView = (TextView) findViewById(MResource.getIdByName(this, "id", "trade_time_tv"));
		tradeNumberView = (TextView) findViewById(MResource.getIdByName(this, "id", "trade_number_tv"));
		feedbackButton = (TextView) findViewById(MResource.getIdByName(this, "id", "trade_feedback_btn"));
		titleNameView = (TextView) findViewById(MResource.getIdByName(this, "id", "title_name_tv"));
		titleNameView.setText("消费记录");
		backLayout = (RelativeLayout) findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
		feedbackEdit = (EditText) findViewById(MResource.getIdByName(this, "id", "trade_feedback_msg_edit"));

		backLayout.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);

	}

	/**
	 * A null record is only logged, leaving every view with its layout text; a state of "1" counts
	 * as success, anything else, null included, as unfinished.
	 */
	private void showRecord(MDKTradeRecordInfo tradeRecordItemInfo) {
		if (tradeRecordItemInfo != null) {
			productNameView.setText(tradeRecordItemInfo.getProductName());
			// The price reuses the record's total fee with a 元 suffix, matching the list row.
			productPriceView.setText(tradeRecordItemInfo.getTotalFee() + "元");
			tradeNumberView.setText(tradeRecordItemInfo.getUserTradeNo());
			tradeTimeView.setText(tradeRecordItemInfo.getTradeTime());
			String tradeState = tradeRecordItemInfo.getTradeState();
			if ("1".equals(tradeState)) {
				tradeStateView.setText("已成功");
				tradeStateView.setBackgroundResource(MResource.getIdByName(this, "color", "mdk_trade_record_success_state"));
			} else {
				tradeStateView.setText("未完成");
				tradeStateView.setBackgroundResource(MResource.getIdByName(this, "color", "mdk_trade_record_fail_state"));
			}
		} else {
			MoMoLog.e("传递的单条消费记录信息为空");
		}

	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		} else if (v == feedbackButton) {
			toggleFeedback();
		}
	}

	/*
	 * 充值反馈
	 */
	private HttpCallBack<Object> feedbackCallback = new HttpCallBack<Object>() {

		// After a successful submission the toast is shown and this screen closes.
		@Override
		public void doSucess(Object result, String... args) {
			Toast.makeText(MDKTradeRecordItemDetailActivity.this, "反馈成功，我们会尽快处理您的问题", Toast.LENGTH_SHORT).show();
			MDKTradeRecordItemDetailActivity.this.finish();
		}

		// Failure only shows a toast; the input box was already closed by toggleFeedback, so the
		// user must tap again to reopen it.
		@Override
		public void doFailure(Exception error, int errorCode) {
			Toast.makeText(MDKTradeRecordItemDetailActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
		}

		// Cancellation is ignored: no toast, and the screen stays open.
		@Override
		public void doCancel() {
		}

	};

	/**
	 * The first tap opens the input box and the second submits; an empty box sends nothing. The
	 * submitted text is the user's input, then a newline, then the record fields joined by " / ".
	 */
	private void toggleFeedback() {
		if (feedbackOpen) {
			// The description is built from the views' current text, so it matches what is on
			// screen; with input "help", name A, price 6元, state 已成功, time T and number N it
			// becomes "help\n / A / 6元 / 已成功 / T / N".
			String desc = " / " + productNameView.getText() + " / " + productPriceView.getText() + " / "
					+ tradeStateView.getText() + " / " + tradeTimeView.getText() + " / " + tradeNumberView.getText();
			if (!StringUtils.isEmpty(feedbackEdit.getText().toString())) {
				desc = feedbackEdit.getText().toString() + "\n" + desc;
				MoMoLog.i("提交充值反馈的内容 ===== " + desc);
				try {
					new MDKOperate().feedback(
							this,
							feedbackCallback,
							desc,
							4);
				} catch (MDKException e) {
					// On this exception the failure is shown as for a failed request, and the box
					// still closes below.
					e.printStackTrace();
					feedbackCallback.doFailure(e, e.getErrorCode());
				}
			}
		}
		// This runs after the submit block, so a second tap always closes the box, whether or not
		// anything was sent.
		if (!feedbackOpen) {
			feedbackEdit.setVisibility(View.VISIBLE);
			feedbackButton.setText("确认反馈");
			feedbackOpen = true;
		} else {
			feedbackOpen = false;
			feedbackEdit.setVisibility(View.GONE);
			feedbackButton.setText("充值反馈");
		}
	}

}
