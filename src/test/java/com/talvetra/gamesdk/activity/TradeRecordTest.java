/*
 * Checks the trade record list screen against the SdkServer test server. Records load one page at
 * a time from /game/2/trade/user/consumerRecord, and each row shows a name, a price and a state.
 * Tapping a row opens a detail screen whose feedback button sends exactly one
 * /game/2/feedback/send request. An account with no records gets the empty-state tip after a
 * request for page 1. Loading is asynchronous, so the tests wait with CenterHost.until, and
 * CenterHost.stop runs after each test.
 */
package com.talvetra.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.widget.listview.PullUpLoadMoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CenterHost.ShadowPostedWebView.class)
public class TradeRecordTest {

    @After
    public void tearDown() {
        CenterHost.stop();
    }

    /** The trade record screen as the centre page's link "4" (TradeRecordEntry) starts it. */
    private static MDKTradeRecordActivity open(chinarailway game) {
        return Robolectric.buildActivity(MDKTradeRecordActivity.class, new Intent(game, MDKTradeRecordActivity.class)).setup().get();
    }

    private static String row(ListView list, int position, String id) {
        // Inflates a fresh row for the position (null convertView) and reads one TextView from it
        // by resource name, so rows can be checked without laying out the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(MResource.getIdByName(list.getContext(), "id", id))).getText().toString();
    }

    @Test
    public void recordsComePageByPageAndAnItemsFeedbackIsSent() throws Exception {
        chinarailway game = CenterHost.login("tk-10001");
        MDKTradeRecordActivity records = open(game);
        final PullUpLoadMoreListView list = (PullUpLoadMoreListView) CenterHost.view(records, "trade_record_listView");
        // The first response holds one record. Waiting until the adapter exists and counts 1 keeps
        // the test from reading rows before the page arrives.
        CenterHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("消费记录", CenterHost.text(records, "title_name_tv"));
        assertEquals("300金币", row(list, 0, "trade_record_item_name"));
        assertEquals("30.0元", row(list, 0, "trade_fee_tv"));
        assertEquals("已成功", row(list, 0, "trade_state_tv"));

        // Reporting an idle scroll makes the list ask for the next page. The server must then be
        // asked with page=2, and the adapter grows to 2 rows.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // scrolled to the end
        CenterHost.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("2", CenterHost.asked("/game/2/trade/user/consumerRecord").get("page"));
        assertEquals("60金币", row(list, 1, "trade_record_item_name"));
        assertEquals("6.0元", row(list, 1, "trade_fee_tv"));
        assertEquals("未完成", row(list, 1, "trade_state_tv"));
        assertEquals(View.GONE, CenterHost.view(records, "mdk_nothing_tip_layout").getVisibility());

        CenterHost.tick();
        // Clicks position 1, the second record (60金币), which opens its detail screen.
        list.performItemClick(null, 1, 1);
        MDKTradeRecordItemDetailActivity detail = CenterHost.next(records, MDKTradeRecordItemDetailActivity.class);
        assertEquals("60金币", CenterHost.text(detail, "product_name_tv"));
        assertEquals("6.0元", CenterHost.text(detail, "product_price_tv"));
        assertEquals("未完成", CenterHost.text(detail, "trade_state_tv"));
        assertEquals("2016-03-12 20:15:33", CenterHost.text(detail, "trade_time_tv"));
        assertEquals("T100001", CenterHost.text(detail, "trade_number_tv"));
        CenterHost.view(detail, "trade_feedback_btn").performClick();
        CenterHost.view(detail, "trade_feedback_btn").performClick(); // the box left empty: closes, sends nothing
        assertEquals("充值反馈", CenterHost.text(detail, "trade_feedback_btn"));
        // The third click opens the box again and relabels the button to confirm. With text
        // entered, the next click sends the feedback.
        CenterHost.view(detail, "trade_feedback_btn").performClick();
        assertEquals("确认反馈", CenterHost.text(detail, "trade_feedback_btn"));
        ((EditText) CenterHost.view(detail, "trade_feedback_msg_edit")).setText("付了钱没有到账");
        CenterHost.view(detail, "trade_feedback_btn").performClick();
        CenterHost.until(() -> "反馈成功，我们会尽快处理您的问题".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = CenterHost.asked("/game/2/feedback/send");
        // The sent desc is the typed message and a newline, followed by the item's name, price,
        // state, time and trade number, each after " / ". The feedback type is "4".
        assertEquals("付了钱没有到账\n / 60金币 / 6.0元 / 未完成 / 2016-03-12 20:15:33 / T100001", sent.get("desc"));
        assertEquals("4", sent.get("type"));
        // Exactly one send shows that the earlier empty-box click sent nothing.
        assertEquals(1, SdkServer.requests().stream().filter(r -> r.path.equals("/game/2/feedback/send")).count());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        final MDKTradeRecordActivity records = open(CenterHost.login("tk-10004"));
        // tk-10004 has no records, so only the empty tip layout becoming visible ends the wait.
        CenterHost.until(() -> CenterHost.view(records, "mdk_nothing_tip_layout").getVisibility() == View.VISIBLE);
        assertEquals("您暂时还没有消费记录", CenterHost.text(records, "trade_record_tip_tv"));
        assertEquals("1", CenterHost.asked("/game/2/trade/user/consumerRecord").get("page"));
    }
}
