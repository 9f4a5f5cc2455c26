/*
 * Checks the message boxes the native side opens through OpenMsgBox. Each box is opened with UTF-8
 * text and a type, the looper is settled, and the latest AlertDialog is checked: it shows the
 * text, is showing, and cannot be cancelled. A type 0 box has a single confirm button that only
 * closes it. Types -1, -2 and -3 carry retry, exit and update buttons, and their clicks are read
 * back from LoginTest.calls(). tearDown ends the LoginTest host after every test, so each test
 * begins with its own start().
 */
package com.garrilix.chinarailway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The game's message boxes, opened by native OpenMsgBox(text, type). */
@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest {

    @After
    public void tearDown() {
        LoginTest.end();
    }

    @Test
    public void openMsgBoxShowsTheTextWithAnOkButton() throws Exception {
        LoginTest.start();
        AlertDialog box = box("网络连接失败，请检查网络。", 0);
        assertEquals("网络连接失败，请检查网络。", shadowOf(box).getMessage());
        // Back is pressed to show the box ignores it and stays open, which matches the
        // not-cancelable check in box().
        box.onBackPressed();
        assertTrue(box.isShowing());
        press(box, AlertDialog.BUTTON_NEGATIVE, "确定");
        assertFalse(box.isShowing());
        // The type 0 button closes the box without recording any call.
        assertTrue(LoginTest.calls().isEmpty());
        LoginTest.report("box 0");
    }

    @Test
    public void theRetryExitAndUpdateBoxesDoWhatTheirButtonsSay() throws Exception {
        LoginTest.start();
        AlertDialog box = box("连接服务器失败", -1);
        box.onBackPressed();
        press(box, AlertDialog.BUTTON_POSITIVE, "重试");
        // A fresh -1 box is opened here because pressing retry closed the first one.
        press(box("连接服务器失败", -1), AlertDialog.BUTTON_NEGATIVE, "退出");
        assertEquals(Arrays.asList("ReTry()", "Exit()"), LoginTest.calls());

        box = box("TOKEN 过期，请重新登录。", -2);
        box.onBackPressed();
        press(box, AlertDialog.BUTTON_NEGATIVE, "退出");
        assertFalse(box.isShowing());
        // While no login is flagged, exit on a -2 box only closes it and the count stays at 2.
        // After SetHaveLogin(true) the same button adds the third call, Exit().
        assertEquals(2, LoginTest.calls().size());
        GameHost.callFromNative("SetHaveLogin", new Class<?>[] {boolean.class}, true);
        press(box("TOKEN 过期，请重新登录。", -2), AlertDialog.BUTTON_NEGATIVE, "退出");

        box = box("发现新版本，请更新。", -3);
        box.onBackPressed();
        press(box, AlertDialog.BUTTON_NEGATIVE, "更新");
        assertEquals(Arrays.asList("ReTry()", "Exit()", "Exit()", "OpenUpdateUrl()"), LoginTest.calls());
        LoginTest.report("boxes -1, -2, -3");
    }

    private static AlertDialog box(String text, int type) throws Exception {
        // The text goes in as UTF-8 bytes to match the entry's byte[] parameter. The settle after
        // it lets the dialog that the game posts appear before the latest one is read.
        GameHost.callFromNative("OpenMsgBox", new Class<?>[] {byte[].class, int.class}, text.getBytes("UTF-8"), type);
        GameHost.settle(40);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text, shadowOf(box).getMessage());
        assertTrue(box.isShowing());
        assertFalse(shadowOf(box).isCancelable());
        return box;
    }

    private static void press(AlertDialog box, int which, String label) throws Exception {
        // The label is checked before the click so that a button in the wrong slot for the type
        // fails here rather than acting silently.
        assertEquals(label, box.getButton(which).getText().toString());
        assertTrue(box.isShowing());
        box.getButton(which).performClick();
        GameHost.settle(100);
    }
}
