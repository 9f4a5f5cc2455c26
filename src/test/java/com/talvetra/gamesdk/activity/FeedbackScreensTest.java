/*
 * Drives the customer-service screens under Robolectric after a scripted login: the hub fetches
 * its common questions, a row click opens the detail page, and the hub's two footer rows start the
 * feedback form and the player's question list. Each WebView is shadowed by
 * WebPageHost.PostingWebView, so the URL and form it posted can be read back. The page's side is
 * played by calling the view's WebView and chrome clients directly. Every test starts with
 * WebPageHost.login, because the screens post the token and player it sets up, and GameHost.stop
 * runs after each test.
 */
package com.talvetra.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.widget.MProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

/**
 * Customer service: the hub with the stand-in server's questions, a question's page, the feedback
 * form and the player's questions. The pages' part is played through their WebView clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageHost.PostingWebView.class)
public class FeedbackScreensTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the host started by that test's login never
        // carries over into the next test.
        GameHost.stop();
    }

    /**
     * Resolves the id from its name at run time through MResource, the same way the screens
     * themselves look up their layout ids.
     */
    static View view(Activity a, String id) {
        return a.findViewById(MResource.getIdByName(a, "id", id));
    }

    /**
     * Casts the found view to TextView. A wrong id, or a view that does not show text, fails here
     * with an exception rather than with a failed assertion.
     */
    static String text(View v, String id) {
        return ((TextView) v.findViewById(MResource.getIdByName(v.getContext(), "id", id))).getText().toString();
    }

    /**
     * Starts the hub with the intent MDKOperate builds and takes the activity it launched. It
     * waits through GameHost.settleUntil until loading() turns false, which means the question
     * request has answered. A further settle then lets work posted after the dialog closed run
     * before the caller inspects the list.
     */
    static MDKCustomerServiceFeedBackActivity hub(chinarailway game) throws Exception {
        game.startActivity(new MDKOperate().getFeedbackActivityIntent(game));
        MDKCustomerServiceFeedBackActivity hub = WebPageHost.next(game, MDKCustomerServiceFeedBackActivity.class);
        GameHost.settleUntil(200, 40, () -> !loading());
        GameHost.settle(100);
        return hub;
    }

    /**
     * ShadowDialog keeps every dialog that was ever shown, dismissed ones included, so only an
     * MProgressDialog that is still showing counts as loading.
     */
    static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void customerServiceListsTheQuestionsAndLeadsOn() throws Exception {
        MDKCustomerServiceFeedBackActivity hub = hub(WebPageHost.login("tk-10001"));
        assertEquals("客服反馈", text(hub.getWindow().getDecorView(), "title_name_tv"));
        ListView list = (ListView) view(hub, "common_question_listView");
        // Each row is built through the adapter as the list would build it, so no layout pass is
        // needed. The tag's text is appended after a slash only when the tag view is visible: the
        // first two questions read "title/tag" and the third is the bare title.
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View tag = row.findViewById(MResource.getIdByName(hub, "id", "special_question_tag"));
            shown.add(text(row, "common_question_title") + (tag.getVisibility() == View.VISIBLE ? "/" + text(row, "special_question_tag") : ""));
        }
        assertEquals("[充值成功但金币没有到账怎么办？/充值, 游客账号如何绑定陌陌账号？/账号, 如何修改昵称和头像？]", shown.toString());
        assertFalse(loading());
        // Scans every request the server received. The hub must have asked the issue path with the
        // logged-in token in its form, whatever else was requested.
        boolean asked = false;
        for (SdkServer.Request r : SdkServer.requests()) {
            asked |= r.path.equals("/game/2/feedback/issue") && "tk-10001".equals(r.form.get("token"));
        }
        assertTrue(SdkServer.requests().toString(), asked);

        // Clicks position 1 with id 1, the second question. The detail page then posts
        // issue_id=102, so the page's id comes from the row's question data and not from the list
        // position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MDKWebQuestionDetailActivity detail = WebPageHost.next(hub, MDKWebQuestionDetailActivity.class);
        assertEquals("用户帮助", text(detail.getWindow().getDecorView(), "title_name_tv"));
        // The first URL the detail WebView was given. The prefix check leaves gversion's value
        // open.
        String posted = WebPageHost.posts((WebView) view(detail, "mdk_webview_detail")).get(0);
        assertTrue(posted, posted.startsWith("https://www.vendor.example/feedback/list/?action=gameFaqDetail&faq_version=2"
                + " &issue_id=102&appid=ex_tielu_ipQ92N4t&token=tk-10001&gversion="));

        // Neither click waits for anything. getNextStartedActivity pops the started intents in
        // order, so each assertion reads the intent of the click just before it.
        view(hub, "submit_question_layout").performClick();
        assertEquals(MDKWebFeedbackActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        view(hub, "my_question_layout").performClick();
        assertEquals(MDKWebMyQuestionsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredTokenIsShownOnceAndListsNothing() throws Exception {
        chinarailway game = WebPageHost.login("tk-10001");
        // the login's own requests carry its token; none may read the expired one
        for (String path : new String[] {"user/dropzone", "gamead/ad", "init/checkSdkUpdate"}) {
            // asked stays null until the path has been requested. Waiting for all three follow-up
            // requests with the good token keeps them from racing the token swap below.
            CenterHost.until(() -> CenterHost.asked("/game/2/" + path) != null
                    && "tk-10001".equals(CenterHost.asked("/game/2/" + path).get("token")));
        }
        // The stored token is replaced only after login finished. The hub's issue request then
        // carries the expired token, and the server's answer leaves the list without an adapter.
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001-expired", "commom");
        MDKCustomerServiceFeedBackActivity hub = hub(game);

        assertEquals(null, ((ListView) view(hub, "common_question_listView")).getAdapter());
        // Counts every non-progress dialog shown since the test began. Exactly one means the
        // expiry message was raised once, not once for each failed request.
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown += d instanceof MProgressDialog ? 0 : 1;
        }
        assertFalse(loading());
        assertEquals(1, shown);
        assertEquals("TOKEN 过期，请重新登录。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void feedbackFormPostsThePlayerAndClosesOnThePagesAnswer() throws Exception {
        chinarailway game = WebPageHost.login("tk-10001");
        // Entering a zone fills the player info the form posts. The ampersand in the zone name
        // checks that the whole value arrives as a single playerinfo field.
        WebPageHost.enterZone("电信&联通1区");
        MDKWebFeedbackActivity form = Robolectric.buildActivity(MDKWebFeedbackActivity.class,
                new Intent(game, MDKWebFeedbackActivity.class)).setup().get();
        WebView page = (WebView) view(form, "mdk_webview_feedback_detail");
        String posted = WebPageHost.posts(page).get(0);
        assertTrue(posted, posted.startsWith("https://www.sdk-portal.example/feedback/list/?action=showFirstPageForGame&"
                + " userid=10001&client=android&faq_version=2&appid=ex_tielu_ipQ92N4t&gversion="));
        assertTrue(posted, posted.contains("&playerinfo="));
        // WebPageHost.form splits the posted URL into fields. playerinfo must match MDKMomo's
        // string exactly, and ua must match the SDK kit's user agent.
        Map<String, String> fields = WebPageHost.form(posted);
        assertEquals(MDKMomo.defaultMDKMomo().getPlayerInfo(), fields.get("playerinfo"));
        assertTrue(fields.get("playerinfo"), fields.get("playerinfo").contains("\"zoneName\":\"电信&联通1区\""));
        assertEquals(SDKKit.defaultkit().getUserAgentStr(), fields.get("ua"));

        // the page's own site stays in the view; another site's page opens in the browser
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.sdk-portal.example/feedback/list/?action=detail"));
        // Returning true means the client took over the load and started a VIEW intent for that
        // URL instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/a"));
        assertEquals(Uri.parse("https://news.example/a"), shadowOf(form).getNextStartedActivity().getData());

        // The page's title is copied to the title bar as given.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "意见反馈");
        assertEquals("意见反馈", text(form.getWindow().getDecorView(), "title_name_tv"));
        // A URL ending in the ok marker is the page's answer: the form sets RESULT_OK and finishes
        // on it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://tips.sdk-portal.example/?faq_version=2/ok");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void myQuestionsPostsThePlayerAndClosesOnThePagesAnswer() throws Exception {
        chinarailway game = WebPageHost.login("tk-10001");
        WebPageHost.enterZone("电信&联通1区");
        MDKWebMyQuestionsActivity mine = Robolectric.buildActivity(MDKWebMyQuestionsActivity.class,
                new MDKLaunch().getMyQuestionsActivityIntet(game)).setup().get();
        assertEquals("我的问题", text(mine.getWindow().getDecorView(), "title_name_tv"));
        WebView page = (WebView) view(mine, "mdk_activity_my_questions_webview_pay");
        String posted = WebPageHost.posts(page).get(0);
        // The pattern leaves redirect_uri, gversion and playerinfo open and only requires sign to
        // be digits. The exact values are checked field by field below.
        assertTrue(posted, posted.matches("https://site\\.example/feedback/list/\\?action=indexForGame&faq_version=2"
                + " redirect_uri=.*&appid=ex_tielu_ipQ92N4t&sign=\\d+&faq_version=2&client=android&momoid=10001&gversion=.*&playerinfo=.*"));
        Map<String, String> fields = WebPageHost.form(posted);
        assertEquals(MDKMomo.defaultMDKMomo().getPlayerInfo(), fields.get("playerinfo"));
        assertEquals(SDKKit.defaultkit().getUserAgentStr(), fields.get("ua"));
        assertEquals(MDKAuthentication.defaultAuthentication().getRedirectUrl(), fields.get("redirect_uri"));
        // Mixed content must be allowed in compatibility mode so the page's plain-http resources
        // still load.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/a"));
        assertEquals(Uri.parse("https://news.example/a"), shadowOf(mine).getNextStartedActivity().getData());

        // A title ending in .png is not copied. The bar switches to a fixed title of the screen's
        // own, which differs from the one shown at start.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "a.png");
        assertEquals("意见反馈记录", text(mine.getWindow().getDecorView(), "title_name_tv"));
        // Unlike the form, this screen acts on the ok marker as soon as the page starts loading
        // it, and finishes.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://tips.example/?faq_version=2/ok", null);
        assertTrue(mine.isFinishing());
    }
}
