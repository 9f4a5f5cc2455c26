/*
 * Plays the bind web page for MDKWebBindActivity: the test calls the activity's WebViewClient with
 * the redirects the page would send. The first test opens binding from the game and expects a
 * dialog, a toast and the screen finishing. The second starts binding for a result from
 * MDKTipsActivity. It expects the gender, icon and decoded profile in the result, the result
 * handed back to change the user type, a close redirect to cancel, and a redirect without a
 * profile to bind with an empty one.
 */
package com.talvetra.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * Binding a guest account on the bind web page (MDKWebBindActivity); the page's part is played
 * through the WebViewClient it answers to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageHost.PostingWebView.class)
public class BindScreenTest {

    /**
     * The first post must start with this URL, followed by a space and the form fields.
     */
    static final String PAGE = "https://game.sdk-portal.example/register/?action=bindPageV2";

    @After
    public void tearDown() {
        GameHost.stop();
    }

    /** The page's redirect after a bind, as the bind page sends it. */
    static String bound() throws Exception {
        return "https://game.sdk-portal.example/register/?msg=bind_success&gender=F&icon=c0ffee01&profile="
                + URLEncoder.encode("{\"userid\":\"10003\",\"name\":\"游客10003\",\"regstate\":2}", "UTF-8");
    }

    static WebView page(Activity bind) {
        return (WebView) bind.findViewById(MResource.getIdByName(bind, "id", "mdk_activity_web_bind_webview"));
    }

    /** Plays the page's redirect, then taps the confirm button of the dialog it brings up. */
    static String answer(Activity bind, String url) throws Exception {
        WebView view = page(bind);
        // true means the activity handled the redirect itself instead of letting the page load it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) ((ViewGroup) dialog.findViewById(
                MResource.getIdByName(bind, "id", "id_content_layout"))).getChildAt(0);
        dialog.findViewById(MResource.getIdByName(bind, "id", "id_dialog_confirm_btn")).performClick();
        // Idling the main looper runs the work the confirm click posted, such as finishing, the
        // toast or the result, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return text.getText().toString();
    }

    @Test
    public void guestBindsOnThePageAndTheGameIsTold() throws Exception {
        chinarailway game = WebPageHost.login("tk-guest-10003");
        MDKMomo.defaultMDKMomo().goBindAuth(game);
        MDKWebBindActivity bind = WebPageHost.next(game, MDKWebBindActivity.class);

        String posted = WebPageHost.posts(page(bind)).get(0);
        // Only the part up to gversion= is fixed; the value after it is not checked.
        assertTrue(posted, posted.startsWith(PAGE + " token=tk-guest-10003&appid=ex_tielu_ipQ92N4t&client=android&fullscreen=1&gversion="));
        assertEquals("账号绑定", ((TextView) bind.findViewById(MResource.getIdByName(bind, "id", "title_name_tv"))).getText());

        assertEquals("您已绑定成功，请去陌陌客户端激活您的账号", answer(bind, bound()));
        assertTrue(bind.isFinishing());
        assertTrue(ShadowToast.showedToast("绑定成功"));
    }

    @Test
    public void theScreenThatAskedGetsTheBindAndCloseCancels() throws Exception {
        chinarailway game = WebPageHost.login("tk-guest-10003");
        MDKTipsActivity tips = Robolectric.buildActivity(MDKTipsActivity.class,
                new MDKLaunch().getTipsActivity(game, true)).setup().get();
        tips.findViewById(MResource.getIdByName(tips, "id", "mdk_tips_button")).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(tips).peekNextStartedActivityForResult();
        // The request code of the bind screen is checked so that handing the result back goes to
        // the right request.
        assertEquals(120, asked.requestCode);
        MDKWebBindActivity bind = WebPageHost.next(tips, MDKWebBindActivity.class);

        // Toasts are cleared so the null check below covers only this bind.
        ShadowToast.reset();
        answer(bind, bound());
        Intent data = shadowOf(bind).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("F", data.getStringExtra("gender"));
        assertEquals("c0ffee01", data.getStringExtra("icon"));
        assertEquals("{\"userid\":\"10003\",\"name\":\"游客10003\",\"regstate\":2}", data.getStringExtra("profile"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Handing the result back with the tips screen's own intent makes the SDK switch to
        // MDKUserTypeQuickLoginBind, and the tips screen finishes with RESULT_OK.
        shadowOf(tips).receiveResult(asked.intent, Activity.RESULT_OK, data);
        assertEquals(MDKUserType.MDKUserTypeQuickLoginBind, MDKMomo.defaultMDKMomo().getUserType());
        assertEquals(Activity.RESULT_OK, shadowOf(tips).getResultCode());
        assertTrue(tips.isFinishing());

        MDKWebBindActivity again = Robolectric.buildActivity(MDKWebBindActivity.class, asked.intent).setup().get();
        // A close redirect through onPageStarted cancels and finishes without any dialog; the
        // intent reused from the tips screen builds a fresh bind screen.
        shadowOf(page(again)).getWebViewClient().onPageStarted(page(again), "https://game.sdk-portal.example/register/?msg=close", null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());

        // a redirect without the profile still binds, with an empty profile
        MDKWebBindActivity bare = Robolectric.buildActivity(MDKWebBindActivity.class, asked.intent).setup().get();
        answer(bare, "https://game.sdk-portal.example/register/?msg=bind_success&gender=F&icon=c0ffee01");
        assertEquals("", shadowOf(bare).getResultIntent().getStringExtra("profile"));
    }
}
