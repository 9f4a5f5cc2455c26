/*
 * Walks a guest player through the profile editor that the personal centre opens. The name, photo,
 * birthday and sex sub-editors each return their value as an activity result, which
 * CenterHost.handBack delivers to the editor. Saving posts the whole profile to the server and
 * hands it back to the centre, which shows it. CenterHost provides the login, the shadowed
 * WebView, lookups by view name and polling with until, and CenterHost.stop resets it after every
 * test. Birthdays are checked as ages counted to today, so the assertions hold whatever date the
 * tests run on.
 */
package com.talvetra.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CenterHost.ShadowPostedWebView.class)
public class GuestProfileTest {

    @After
    public void tearDown() {
        CenterHost.stop();
    }

    /** The guest's profile editor as the centre's header opens it, once the profile shows. */
    private static MDKGuestUserInfoCenterActivity openEditor(MDKNewPersionalCenterActivity center) throws Exception {
        // The header click starts the editor for a result. next builds that activity, and until
        // waits for the profile answer to fill in the name.
        CenterHost.view(center, "user_info_layout").performClick();
        final MDKGuestUserInfoCenterActivity editor = CenterHost.next(center, MDKGuestUserInfoCenterActivity.class);
        CenterHost.until(() -> !CenterHost.text(editor, "user_info_sweety_name_tv").isEmpty());
        return editor;
    }

    /** Taps the row and returns the editor it opens. */
    private static <T extends Activity> T edit(Activity from, String row, Class<T> cls) {
        // Works for any row that starts its editor, with the activity class telling next which
        // started intent to build.
        CenterHost.view(from, row).performClick();
        return CenterHost.next(from, cls);
    }

    /**
     * Splits an unpadded year-month-day string and returns the whole years completed up to today.
     * For example, "1998-1-1" gives the full years elapsed since 1 January 1998, which is the
     * figure the editors must show.
     */
    private static String age(String birthday) {
        String[] ymd = birthday.split("-");
        return String.valueOf(Period.between(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])),
                LocalDate.now()).getYears());
    }

    @Test
    public void guestEditsNamePhotoAndAgeSavesAndTheCentreShowsIt() throws Exception {
        chinarailway game = CenterHost.login("tk-guest-10003");
        MDKNewPersionalCenterActivity center = CenterHost.openCenter(game).get();
        MDKGuestUserInfoCenterActivity editor = openEditor(center);
        assertEquals("游客10003", CenterHost.text(editor, "user_info_sweety_name_tv"));
        assertEquals(age("1998-1-1"), CenterHost.text(editor, "user_info_age_name_tv"));
        assertEquals("女", CenterHost.text(editor, "user_info_sex_name_tv"));
        // sex_switch 1 locks the sex row
        assertEquals(View.GONE, CenterHost.view(editor, "sex_verify_arrow").getVisibility());
        assertFalse(CenterHost.view(editor, "user_info_sex_layout").isEnabled());
        final ImageView photo = (ImageView) CenterHost.view(editor, "user_photo_img");
        // The photo loads asynchronously, so the test polls until the view holds a bitmap.
        CenterHost.until(() -> photo.getDrawable() instanceof BitmapDrawable);

        MDKEditGuestUserNameActivity name = edit(editor, "user_info_sweety_name_layout", MDKEditGuestUserNameActivity.class);
        ((EditText) CenterHost.view(name, "input_sweety_name_edit")).setText(" 一二三四五六七八九十一二三 ");
        // The name was typed with a space at each end. The clear button shows once there is any
        // text, and the editor receives the trimmed name, all 13 characters kept.
        assertEquals(View.VISIBLE, CenterHost.view(name, "clear_text_img").getVisibility());
        CenterHost.view(name, "titlebar_back_btn").performClick();
        // handBack delivers the name editor's result to the profile editor, which must update its
        // row from it.
        CenterHost.handBack(editor, name);
        assertEquals("一二三四五六七八九十一二三", CenterHost.text(editor, "user_info_sweety_name_tv"));

        MDKEditGuestUserPhotoActivity photos = edit(editor, "mdk_persion_center_photo_layout", MDKEditGuestUserPhotoActivity.class);
        ViewGroup choices = (ViewGroup) CenterHost.view(photos, "id_photo_container");
        // Three photo choices are shown. The id of the second one is what the save later posts as
        // avatar.
        assertEquals(3, choices.getChildCount());
        choices.getChildAt(1).performClick();
        CenterHost.handBack(editor, photos);

        MDKEditGuestUserAgeActivity birthday = edit(editor, "user_info_age_layout", MDKEditGuestUserAgeActivity.class);
        assertEquals(age("1998-1-1") + "岁", CenterHost.text(birthday, "userinfo_age"));
        // Dragging the year wheel up two rows moves 1998 to 2000, so the age shown drops by two
        // years.
        drag((WheelView) CenterHost.view(birthday, "year"), 2);
        CenterHost.view(birthday, "titlebar_back_btn").performClick();
        CenterHost.handBack(editor, birthday);
        assertEquals(age("2000-1-1"), CenterHost.text(editor, "user_info_age_name_tv"));

        CenterHost.view(editor, "mdk_save_widget").performClick();
        CenterHost.view(editor, "mdk_save_widget").performClick(); // a second tap saves again with a new task
        // The sex posted is F, unchanged, because the locked row could not be edited. The birthday
        // is posted in the same unpadded form the wheels hand back.
        CenterHost.until(() -> CenterHost.asked("/game/2/user/saveGuestProfile") != null);
        Map<String, String> saved = CenterHost.asked("/game/2/user/saveGuestProfile");
        assertEquals("c0ffee02", saved.get("avatar"));
        assertEquals("一二三四五六七八九十一二三", saved.get("nickname"));
        assertEquals("F", saved.get("sex"));
        assertEquals("2000-1-1", saved.get("birthday"));
        // Confirming the success dialog sets RESULT_OK on the editor. handBack then passes the
        // saved profile on to the centre.
        CenterHost.until(() -> "资料更新成功".equals(CenterHost.dialogText()));
        CenterHost.dialogButton("id_dialog_confirm_btn");
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        CenterHost.handBack(center, editor);
        // The centre cuts the 13-character name to its first 12 characters and appends three dots.
        assertEquals("一二三四五六七八九十一二...", CenterHost.text(center, "mdk_persional_center_name_tv"));
        assertEquals(age("2000-1-1"), CenterHost.text(center, "mdk_persional_center_age_tv"));
    }

    @Test
    public void sexAndAgeEditorsReturnWhatTheyShowAndLeavingAsksFirst() throws Exception {
        chinarailway game = CenterHost.login("tk-guest-10003");
        MDKGuestUserInfoCenterActivity editor = openEditor(CenterHost.openCenter(game).get());

        // the sex editor as the profile editor opens it (its row is locked for this guest)
        MDKEditGuestUserSexActivity sex = Robolectric.buildActivity(MDKEditGuestUserSexActivity.class,
                new Intent(editor, MDKEditGuestUserSexActivity.class).putExtra("update_sex_key", "F")).setup().get();
        // Started with the extra set to F, the female check is visible. Choosing the man row and
        // going back hands M back under the same key.
        assertEquals(View.VISIBLE, CenterHost.view(sex, "weman_sex_check_img").getVisibility());
        CenterHost.view(sex, "man_sex_layout").performClick();
        CenterHost.view(sex, "titlebar_back_btn").performClick();
        assertEquals("M", shadowOf(sex).getResultIntent().getStringExtra("update_sex_key"));
        // opened with no current sex and left without a choice: nothing is handed back
        MDKEditGuestUserSexActivity unset = Robolectric.buildActivity(MDKEditGuestUserSexActivity.class,
                new Intent(editor, MDKEditGuestUserSexActivity.class)).setup().get();
        // With no extra and no choice made, back finishes with RESULT_CANCELED, so the caller
        // keeps the value it already had.
        CenterHost.view(unset, "titlebar_back_btn").performClick();
        assertTrue(unset.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unset).getResultCode());

        // with no birthday the wheels start at today
        MDKEditGuestUserAgeActivity undated = Robolectric.buildActivity(MDKEditGuestUserAgeActivity.class,
                new Intent(editor, MDKEditGuestUserAgeActivity.class)).setup().get();
        // The handed-back date uses the unpadded year-month-day form, the same form the save
        // posts.
        CenterHost.view(undated, "titlebar_back_btn").performClick();
        LocalDate today = LocalDate.now();
        assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(),
                shadowOf(undated).getResultIntent().getStringExtra("update_age_key"));

        // day 31 of January, then February: the day follows the shorter month
        MDKEditGuestUserAgeActivity birthday = edit(editor, "user_info_age_layout", MDKEditGuestUserAgeActivity.class);
        // Thirty rows from day 1 reach day 31. Moving one month on from January lands in February,
        // and since 1998 is not a leap year the day is clamped to 28.
        drag((WheelView) CenterHost.view(birthday, "date"), 30);
        drag((WheelView) CenterHost.view(birthday, "month"), 1);
        CenterHost.view(birthday, "titlebar_back_btn").performClick();
        assertEquals("1998-2-28", shadowOf(birthday).getResultIntent().getStringExtra("update_age_key"));
        CenterHost.handBack(editor, birthday);

        // Leaving with unsaved changes asks first. Confirming discards the changes and finishes
        // with RESULT_CANCELED.
        CenterHost.view(editor, "titlebar_back_btn").performClick();
        assertEquals("放弃对资料的修改？", CenterHost.dialogText());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(editor, "id", "id_dialog_cancel_btn")).getVisibility());
        CenterHost.dialogButton("id_dialog_confirm_btn");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void aProfileAnswerWithoutTheProfileClosesTheEditor() throws Exception {
        chinarailway game = CenterHost.login("tk-guest-10003");
        MDKNewPersionalCenterActivity center = CenterHost.openCenter(game).get();
        // Removes the profile from the third user in the server's data after the centre has
        // loaded, so only the editor's own request gets the answer without a profile.
        SdkServer.data().getJSONArray("users").getJSONObject(2).remove("profile");
        CenterHost.view(center, "user_info_layout").performClick();
        final MDKGuestUserInfoCenterActivity editor = CenterHost.next(center, MDKGuestUserInfoCenterActivity.class);
        // The editor closes itself on that answer, and the name row is left empty.
        CenterHost.until(editor::isFinishing);
        assertEquals("", CenterHost.text(editor, "user_info_sweety_name_tv"));
    }

    /** Drags the wheel up by that many rows, slowly (no fling), and lets go. */
    private static void drag(WheelView wheel, int rows) {
        // One row is taken to be 17sp in pixels times 2.2. Moving the finger from y=500 up by that
        // many rows scrolls the wheel forward that many items.
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, wheel.getResources().getDisplayMetrics()) * 2.2f;
        float to = 500 - rows * row;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // The moves are a full second apart, and the last move and the release share a timestamp.
        // Together these keep the release velocity near zero, so the wheel settles without
        // flinging.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, to, 0));
    }
}
