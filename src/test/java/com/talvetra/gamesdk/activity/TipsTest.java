/*
 * Drives the personal centre screen for two kinds of logged-in player and checks which
 * MDKTipsActivity variant each gets when the centre page asks for something the player cannot do
 * yet. A guest with no client is shown the install variant, and then a bind-phone variant that is
 * started for a result. The bind page's success reply travels back through the tips screen to the
 * centre, which shows a toast and posts the page again. A player with an outdated client gets the
 * update variant. Each test logs in through CenterHost, and CenterHost.stop runs after every test
 * to clear what it leaves behind.
 */
package com.talvetra.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.WebUtil;
import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CenterHost.ShadowPostedWebView.class)
public class TipsTest {

    /**
     * Page link of type "1" that asks for the shop frame. Both tests send it and, lacking a usable
     * client, get a tips screen instead of the shop.
     */
    static final String SHOP = "{\"type\":\"1\",\"url\":\"https://game.vendor.example/center/shop\",\"framename\":\"shop\"}";

    @After
    public void tearDown() {
        CenterHost.stop();
    }

    @Test
    public void guestIsToldToInstallTheClientOrToBindAPhoneAndTheBindReachesTheCentre() throws Exception {
        chinarailway game = CenterHost.login("tk-guest-10003");
        MDKNewPersionalCenterActivity center = CenterHost.openCenter(game).get();

        CenterHost.pageLink(center, SHOP); // no client installed
        MDKTipsActivity install = CenterHost.next(center, MDKTipsActivity.class);
        assertEquals("提示", CenterHost.text(install, "title_name_tv"));
        assertEquals("安装陌陌客户端即可:", CenterHost.text(install, "textView1"));
        assertTrue(CenterHost.text(install, "textView2").startsWith("1.提高账号安全"));
        assertEquals("下载陌陌客户端", CenterHost.text(install, "mdk_tips_button"));
        CenterHost.view(install, "mdk_tips_button").performClick();
        // The download button opens the client's download URL through ACTION_VIEW, and the scheme
        // check requires that URL to be https.
        Intent download = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl(), download.getDataString());
        assertEquals("https", download.getData().getScheme());

        // Type "1002" makes the centre start the tips screen for a result with request code 121
        // rather than plainly, so the bind outcome can come back to the centre.
        CenterHost.pageLink(center, "{\"type\":\"1002\"}");
        ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(121, started.requestCode);
        // The tips screen is built from the very intent the centre sent, so it shows the
        // bind-phone variant that intent selects.
        MDKTipsActivity bind = Robolectric.buildActivity(MDKTipsActivity.class, started.intent).setup().get();
        assertEquals("修改资料和访问游戏社区需要:", CenterHost.text(bind, "textView1"));
        assertEquals("绑定手机", CenterHost.text(bind, "mdk_tips_button"));
        CenterHost.view(bind, "mdk_tips_button").performClick();
        ShadowActivity.IntentForResult bindPage = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(MDKWebBindActivity.class.getName(), bindPage.intent.getComponent().getClassName());
        assertEquals(MDKTipsActivity.REQUEST_AUHT, bindPage.requestCode);

        // the bind page's answer, as it hands it back on "bind_success"
        Intent bound = WebUtil.getBindSuccess("F", "", "{\"userid\":\"10003\",\"name\":\"游客10003\",\"sex\":\"F\","
                + "\"birthday\":\"1998-1-1\",\"photo\":[\"c0ffee01\"],\"regstate\":2}");
        // Delivering RESULT_OK for the bind page's request makes the tips screen finish with
        // RESULT_OK itself and switch the shared MDKMomo user type to MDKUserTypeQuickLoginBind.
        shadowOf(bind).receiveResult(bindPage.intent, Activity.RESULT_OK, bound);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertSame(MDKUserType.MDKUserTypeQuickLoginBind, MDKMomo.defaultMDKMomo().getUserType());

        // handBack passes the finished tips screen's result to the centre. The centre then shows a
        // toast and makes a second recorded post, whose text must carry userType=3.
        CenterHost.handBack(center, bind);
        assertEquals("您已经绑定成功，请到陌陌客户端进行激活", ShadowToast.getTextOfLatestToast());
        CenterHost.until(() -> CenterHost.ShadowPostedWebView.posts.size() == 2);
        assertTrue(CenterHost.ShadowPostedWebView.posts.get(1).contains("&userType=3&"));
    }

    @Test
    public void normalUserWithAnOldClientIsAskedToUpdateIt() throws Exception {
        chinarailway game = CenterHost.login("tk-10001");
        CenterHost.installMomo(game, 100); // supports the SDK (77), older than the game centre (510)
        MDKNewPersionalCenterActivity center = CenterHost.openCenter(game).get();

        CenterHost.pageLink(center, SHOP);
        MDKTipsActivity tips = CenterHost.next(center, MDKTipsActivity.class);
        assertEquals("您当前未安装或者安装的陌陌客户端版本过低，请及时更新", CenterHost.text(tips, "textView1"));
        assertEquals("下载陌陌客户端", CenterHost.text(tips, "mdk_tips_button"));
        // The update variant reuses the same download button and URL. The title bar's back button
        // then only finishes the screen.
        CenterHost.view(tips, "mdk_tips_button").performClick();
        assertEquals(MDKMomo.defaultMDKMomo().getMomoAPKDownloadUrl(), shadowOf(tips).getNextStartedActivity().getDataString());
        CenterHost.view(tips, "titlebar_back_btn").performClick();
        assertTrue(tips.isFinishing());
    }
}
