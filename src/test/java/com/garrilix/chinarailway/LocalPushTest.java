/*
 * Follows local notifications from the native OptLocalPush calls into a queue. The queue is saved
 * to local_push_info.txt and turned into a single alarm for the earliest push. Firing that alarm
 * posts notification 10001 and schedules the next push. A boot broadcast schedules the pending
 * push again. Shadows of AlarmManager and NotificationManager show the scheduled alarms and posted
 * notifications.
 */
package com.garrilix.chinarailway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Local notifications: native OptLocalPush → queue → receiver (file, alarm) → notification. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    private chinarailway game;

    @After
    public void tearDown() {
        GameHost.stop();
        chinarailway.isActive = false; // static: the next test's launch stands for a new process
    }

    /**
     * Settling 40 ms (two rounds) after each call lets the queued operation finish before the next
     * one.
     */
    private void optLocalPush(int flag, long seconds, String text) throws Exception {
        GameHost.callFromNative("OptLocalPush", new Class<?>[]{int.class, long.class, byte[].class},
                flag, seconds, text.getBytes("UTF-8"));
        GameHost.settle(40);
    }

    /** Queues two pushes (the later one first) and hands them to the receiver. */
    private void queueTwo() throws Exception {
        // Flag 100 runs first, as it does before the last fire in the first test, where it clears
        // the queue; flag 1 adds a push due the given number of seconds from now.
        game = GameHost.launch().get();
        optLocalPush(100, 0, "");
        optLocalPush(1, 7200, "货运列车已到站");
        optLocalPush(1, 3600, "客运列车已发车");
        optLocalPush(10, 0, "");
    }

    private ScheduledAlarm alarm() {
        AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // The receiver keeps exactly one alarm scheduled at a time, and this check enforces that.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        return shadowOf(am).peekNextScheduledAlarm();
    }

    private static String text(ScheduledAlarm a) {
        // The push text travels as an extra of the PendingIntent's saved intent.
        return shadowOf(a.operation).getSavedIntent().getStringExtra(TrainLocalPushAlarmReceiver.EXTRA_NOTIFY_MSG);
    }

    private void fire(ScheduledAlarm a) throws Exception {
        AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(a);
        GameHost.settle(40);
    }

    @Test
    public void queuedPushesNotifyInTimeOrderUntilCleared() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        queueTwo();
        String file = new String(Files.readAllBytes(new File(game.getFilesDir(), "local_push_info.txt").toPath()),
                StandardCharsets.UTF_8);
        // After the leading "1", one line per push follows as text, "_:_" and digits, sorted by
        // due time, so the 3600 s push comes first although it was queued second.
        assertTrue(file, file.matches("1\n客运列车已发车_:_\\d+\n货运列车已到站_:_\\d+\n"));
        ScheduledAlarm first = alarm();
        // 3600 s means now + 3 600 000 ms; the 5 s tolerance covers the settling done in between.
        assertEquals(now + 3600000, first.getTriggerAtMs(), 5000);
        assertEquals("客运列车已发车", text(first));

        fire(first);
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(10001);
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertEquals("中华铁路", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("客运列车已发车", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(chinarailway.class.getName(), open.getComponent().getClassName());
        // Firing the first alarm schedules the second push as the only alarm, due at now + 7 200
        // 000 ms.
        ScheduledAlarm second = alarm();
        assertEquals(now + 7200000, second.getTriggerAtMs(), 5000);
        assertEquals("货运列车已到站", text(second));

        // Cleared before the second alarm fires, the queue leaves a single notification and no
        // alarm at all.
        optLocalPush(100, 0, "");
        fire(second);
        assertEquals(1, shadowOf(nm).size());
        assertTrue(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void afterARebootThePendingPushIsScheduledAgain() throws Exception {
        queueTwo();
        AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // Cancelling with the same PendingIntent removes the alarm, while the queued pushes stay
        // with the game.
        am.cancel(alarm().operation); // a reboot drops the pending alarm
        assertNull(shadowOf(am).peekNextScheduledAlarm());

        // The receiver for BOOT_COMPLETED schedules the earliest pending push again.
        game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        GameHost.settle(40);
        assertEquals("客运列车已发车", text(alarm()));
    }
}
