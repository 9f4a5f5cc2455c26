/*
 * Checks the personal centre's page links and its guest header. CenterHost.pageLink plays the
 * page's link call with a JSON whose "type" picks the target: 1 the client's game centre, 2
 * customer service, 3 the message centre, 4 the trade record, 1001 and 1002 client screens, and
 * 1003 binding. The guest test feeds the editor's and the bind screen's results back through
 * receiveResult and handBack, then checks the header name, the toast and the user type.
 */
package com.talvetra.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.GuestProfile;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKSexType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CenterHost.ShadowPostedWebView.class)
public class PersonalCenterTest {

    @After
    public void tearDown() {
        CenterHost.stop();
    }

    @Test
    public void pageLinksOpenTheScreenOrAppTheyName() throws Exception {
        chinarailway game = CenterHost.login("tk-10001");
        // The client is installed at version 600 before the centre opens, so type 1 goes to the
        // client rather than to the tips screen.
        CenterHost.installMomo(game, 600);
        ActivityController<MDKNewPersionalCenterActivity> controller = CenterHost.openCenter(game);
        MDKNewPersionalCenterActivity center = controller.get();
        ShadowActivity shadow = shadowOf(center);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((WebView) CenterHost.view(center, "center_webview_layout")).getSettings().getMixedContentMode());

        CenterHost.pageLink(center, "{\"type\":\"1\",\"url\":\"https://game.vendor.example/center/shop\",\"framename\":\"shop\"}");
        Intent gameCenter = shadow.getNextStartedActivity();
        assertEquals("com.talvetra.momo.action.GAMECENTER", gameCenter.getAction());
        assertEquals("{\"frameName\":\"shop\",\"url\":\"https:\\/\\/game.vendor.example\\/center\\/shop\"}",
                URLDecoder.decode(gameCenter.getStringExtra("key_params_string"), "UTF-8"));
        assertEquals("isFromGameSdk", gameCenter.getStringExtra("key_source"));
        // Pausing and resuming the centre posts its page again, so there are two posts in all.
        controller.pause().resume(); // back from the client: the page is posted again
        GameHost.settle(40);
        assertEquals(2, CenterHost.ShadowPostedWebView.posts.size());

        CenterHost.pageLink(center, "{\"type\":\"2\"}");
        assertEquals(MDKCustomerServiceFeedBackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        CenterHost.pageLink(center, "{\"type\":\"3\"}");
        assertEquals(MDKWebMsgCenterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        CenterHost.pageLink(center, "{\"type\":\"4\"}");
        assertEquals(MDKTradeRecordActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        CenterHost.pageLink(center, "{\"type\":\"1001\"}");
        // Type 1001 also goes to the client; only its params are checked.
        assertTrue(shadow.getNextStartedActivity().getStringExtra("key_params_string").contains("bigr"));
        CenterHost.pageLink(center, "{\"type\":\"1002\"}");
        Intent momoba = shadow.getNextStartedActivity();
        assertEquals("com.talvetra.momo.action.MOMOBA", momoba.getAction());
        assertEquals("com.talvetra.momo", momoba.getPackage());
        WebViewInterface aobj = (WebViewInterface) shadowOf((WebView) CenterHost.view(center, "center_webview_layout")).getJavascriptInterface("aobj");
        aobj.gotoBro("{\"url\":\"https://game.vendor.example/center/news\"}");
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://game.vendor.example/center/news"), browser.getData());
        // For this already-bound account, binding is refused with a toast and nothing is started.
        CenterHost.pageLink(center, "{\"type\":\"1003\"}");
        assertEquals("绑定失败，陌陌账号已绑定，请更换陌陌账号", ShadowToast.getTextOfLatestToast());
        aobj.gotoBro("{\"url\":\"\"}"); // an empty url opens nothing
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void guestHeaderLeadsToTheProfileEditorAndItsNameIsCutOrReplacedByTheId() throws Exception {
        chinarailway game = CenterHost.login("tk-guest-10003");
        MDKNewPersionalCenterActivity center = CenterHost.openCenter(game).get();
        // this player's audit switch "edit":0 shows the edit button and opens the header
        assertEquals(View.VISIBLE, CenterHost.view(center, "mdk_persional_center_edit").getVisibility());
        // The header starts the editor for a result with request code 126, which the centre needs
        // in order to recognise the editor's answer.
        CenterHost.view(center, "user_info_layout").performClick();
        ShadowActivity.IntentForResult editor = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(MDKGuestUserInfoCenterActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(126, editor.requestCode);

        // A 13-character name is cut to 12 characters plus three dots. A name made only of symbols
        // is replaced by the numeric id.
        shadowOf(center).receiveResult(editor.intent, Activity.RESULT_OK, saved("一二三四五六七八九十一二三"));
        assertEquals("一二三四五六七八九十一二...", CenterHost.text(center, "mdk_persional_center_name_tv"));
        shadowOf(center).receiveResult(editor.intent, Activity.RESULT_OK, saved("★☆★"));
        assertEquals("10003", CenterHost.text(center, "mdk_persional_center_name_tv"));

        // binding on the bind page (no client installed); the bound player has no photos
        CenterHost.pageLink(center, "{\"type\":\"1003\"}");
        // Binding is started for result code 120. Peeking leaves that intent in place so next can
        // still build the bind screen from it.
        assertEquals(120, shadowOf(center).peekNextStartedActivityForResult().requestCode);
        MDKWebBindActivity bind = CenterHost.next(center, MDKWebBindActivity.class);
        // Plays the page's bound answer. Once the result is handed back, the centre toasts and the
        // user type becomes the bound quick-login type.
        BindScreenTest.answer(bind, BindScreenTest.bound());
        CenterHost.handBack(center, bind);
        assertEquals("您已经绑定成功，请到陌陌客户端进行激活", ShadowToast.getTextOfLatestToast());
        assertEquals(MDKUserType.MDKUserTypeQuickLoginBind, MDKMomo.defaultMDKMomo().getUserType());
    }

    /** What the guest profile editor hands back after saving. */
    private static Intent saved(String name) {
        // Builds the GuestProfile under the same extra key the editor uses when it hands a saved
        // profile back.
        GuestProfile p = new GuestProfile();
        p.setName(name);
        p.setBirthday("1998-1-1");
        p.setSexType(MDKSexType.Female);
        return new Intent().putExtra("persional_inten_data_key", p);
    }
}
