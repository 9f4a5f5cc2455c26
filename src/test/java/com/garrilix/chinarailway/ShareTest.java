/*
 * Runs the three share entries through SocialTest.nativeCall, which returns once ShareSuccess or
 * ShareFail has been recorded. asked() then shows which SdkServer requests that share made. setUp
 * launches the game with a stored token, and tearDown clears the token and stops GameHost, so
 * every test starts logged in. The last test also calls onActivityResult directly. It checks that
 * a failed share result reaches the native side both with and without a code extra.
 */
package com.garrilix.chinarailway;

import static com.garrilix.chinarailway.SocialTest.BYTES;
import static com.garrilix.chinarailway.SocialTest.NONE;
import static com.garrilix.chinarailway.SocialTest.asked;
import static com.garrilix.chinarailway.SocialTest.b;
import static com.garrilix.chinarailway.SocialTest.nativeCall;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talvetra.gamesdk.api.MDKAuthentication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.ShadowJniMomo;

/**
 * The game's three shares from the native JniMomo entry to the stand-in server and back to
 * ShareSuccess/ShareFail, and a share failure handed back as an activity result.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Kept from setUp so the last test can call onActivityResult on the running activity.
     */
    private chinarailway game;

    @Before
    public void setUp() throws Exception {
        game = SocialTest.launchLoggedIn();
    }

    @After
    public void tearDown() {
        MDKAuthentication.defaultAuthentication().clearAuth();
        GameHost.stop();
    }

    /**
     * ShareSuccess and ShareFail are the only end calls, so a share returns on whichever is
     * recorded first, together with anything recorded before it.
     */
    static List<String> share(String entry, Class<?>[] types, Object... args) throws Exception {
        return nativeCall(entry, types, args, "ShareSuccess", "ShareFail");
    }

    /**
     * Argument types of ShareToPlayer: a user id, the content and a third byte array.
     */
    static final Class<?>[] THREE = {byte[].class, byte[].class, byte[].class};
    /**
     * The tail that every share request's form ends with, in asked() format (each field with a
     * leading space). Only the path and the fields before it differ between shares.
     */
    static final String BACK = " summ=中华铁路 callbackurl=com.wemomo.game.tielu://talvetra.com?client=momo"
            + "&backIdentifier=com.wemomo.game.tielu://talvetra.com?client=momo";

    @Test
    public void shareToFeed() throws Exception {
        assertEquals(Arrays.asList("ShareSuccess(0)"), share("ShareToFeed", NONE));
        assertEquals(Arrays.asList("share/feed content=我已经从自己的家乡开始，经营属于自己的铁路帝国！一起来吧！" + BACK),
                asked("image", "content", "summ", "callbackurl"));
    }

    @Test
    public void shareToFriend() throws Exception {
        assertEquals(Arrays.asList("ShareSuccess(1)"), share("ShareToFriend", BYTES, b("10002")));
        assertEquals(Arrays.asList("share/friend userid=10002 content=让我们成为朋友，一起经营属于自己的铁路帝国吧！" + BACK),
                asked("userid", "content", "summ", "callbackurl"));
    }

    @Test
    public void shareToPlayer() throws Exception {
        assertEquals(Arrays.asList("ShareSuccess(4)"), share("ShareToPlayer", THREE, b("10004"), b("一起修铁路吧"), b("中华铁路")));
        assertEquals(Arrays.asList("share/player userid=10004 content=一起修铁路吧" + BACK), asked("userid", "content", "summ", "callbackurl"));
    }

    @Test
    public void shareFailuresReachTheNativeSide() throws Exception {
        assertEquals(Arrays.asList("ShareFail(30600 对方不是你的好友)"), share("ShareToFriend", BYTES, b("10004")));
        assertEquals(Arrays.asList("ShareFail(40105 客户端参数设置错误(content))"), share("ShareToPlayer", THREE, b("10004"), b(""), b("")));
        // asked() with no fields lists every request of the last call. It is empty here, so the
        // 40105 answer for empty content came without any request reaching the server.
        assertEquals(Arrays.asList(), asked());
        // the Momo client answers a share with result 30600
        ShadowJniMomo.clear();
        // With a share_fail extra, its code goes into the message; a null intent gives the generic
        // message. ShadowJniMomo.clear() just before means only these two calls are compared.
        game.onActivityResult(0, 30600, new Intent().putExtra("share_fail", 30601));
        game.onActivityResult(0, 30600, null);
        GameHost.settle(100);
        assertEquals("[ShareFail(分享失败,错误码为：30601), ShareFail(分享失败了)]", ShadowJniMomo.getCalls().toString());
    }
}
