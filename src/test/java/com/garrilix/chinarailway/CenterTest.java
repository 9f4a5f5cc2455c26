/*
 * Robolectric test of the user centre opened from the native OpenMomoCenter call. It checks the
 * header filled from the logged-in profile, the audit switch that hides editing, and the page
 * posted to the web view. It then follows logout from the centre down to the auth/unauth request.
 * CenterHost handles the login, finds the started activity, reads views by resource name and
 * reports the requests. The ShadowPostedWebView shadow exposes the posted pages through its posts
 * list.
 */
package com.garrilix.chinarailway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.CenterHost;
import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.Period;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = CenterHost.ShadowPostedWebView.class)
public class CenterTest {

    @After
    public void tearDown() {
        CenterHost.stop();
    }

    @Test
    public void openMomoCenterShowsThePlayerPostsTheCentrePageAndLogsOut() throws Exception {
        chinarailway game = CenterHost.login("tk-10001");

        // Calls the native entry point with no arguments, then lets 100 ms pass for the centre to
        // open.
        GameHost.callFromNative("OpenMomoCenter", new Class<?>[0]);
        GameHost.settle(100);
        final MDKNewPersionalCenterActivity center = CenterHost.next(game, MDKNewPersionalCenterActivity.class);
        final ImageView photo = (ImageView) CenterHost.view(center, "mdk_persion_center_photo_image");
        // The photo arrives later than the screen, so the test waits for a bitmap before checking
        // the rest.
        CenterHost.until(() -> photo.getDrawable() instanceof BitmapDrawable);

        assertEquals("个人中心", CenterHost.text(center, "title_name_tv"));
        assertEquals("李明", CenterHost.text(center, "mdk_persional_center_name_tv"));
        TextView age = (TextView) CenterHost.view(center, "mdk_persional_center_age_tv");
        // The expected age is computed from the profile's birth date at run time, so the assertion
        // holds on any day.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1997, 5, 20), LocalDate.now()).getYears()), age.getText().toString());
        assertNotNull(age.getCompoundDrawables()[0]);
        // the audit switch "edit":1 hides the edit button and locks the header
        assertEquals(View.GONE, CenterHost.view(center, "mdk_persional_center_edit").getVisibility());
        assertFalse(CenterHost.view(center, "user_info_layout").isEnabled());
        String page = CenterHost.ShadowPostedWebView.posts.get(0);
        // Checks only the start and the token part of the first posted page, and leaves the other
        // query values free.
        assertTrue(page, page.startsWith("https://game.sdk.example/sdk/usercenter/index?client=android&appid=ex_tielu_ipQ92N4t&"));
        assertTrue(page, page.contains("&token=tk-10001&isShowBigR=1&userType=1&isVerticalScreen="));

        CenterHost.view(center, "mdk_activity_persion_center_logout").performClick();
        // The confirm dialog comes first, and the logout message and the request follow only after
        // confirming.
        assertEquals("是否注销当前帐号是否？", CenterHost.dialogText());
        CenterHost.dialogButton("id_dialog_confirm_btn");
        CenterHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "账号已经注销，请重新登录。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Confirming finishes the centre and sends auth/unauth with the logged-in token.
        assertTrue(center.isFinishing());
        CenterHost.until(() -> CenterHost.asked("/game/2/auth/unauth") != null);
        assertEquals("tk-10001", CenterHost.asked("/game/2/auth/unauth").get("token"));
    }
}
