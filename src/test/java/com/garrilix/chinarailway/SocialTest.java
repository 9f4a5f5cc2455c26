/*
 * Drives the social native entries (player info, friends, nearby players, friend requests) and
 * checks two records. The first is what the game sent back as ShadowJniMomo calls. The second is
 * what SdkServer received. nativeCall resets both records, runs one entry and polls until an end
 * call appears. asked() then formats the requests of that single call. setUp logs in by storing a
 * token, and tearDown clears it. ShareTest reuses the helpers here.
 */
package com.garrilix.chinarailway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.talvetra.gamesdk.api.MDKAuthentication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SdkServer;
import standin.ShadowJniMomo;

/**
 * The game's social jobs from the native JniMomo entry through CrMainHandler and the SDK to the
 * stand-in server and back to the native calls: player info, friends, nearby players, friend
 * requests. The player is 李明 (10001), logged in as the SDK stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Argument-type arrays for entries that take no arguments or a single byte[].
     */
    static final Class<?>[] NONE = {};
    static final Class<?>[] BYTES = {byte[].class};

    @Before
    public void setUp() throws Exception {
        launchLoggedIn();
    }

    @After
    public void tearDown() {
        MDKAuthentication.defaultAuthentication().clearAuth();
        GameHost.stop();
    }

    /**
     * The settle lets startup finish before the token is stored, so the game starts with no token
     * and then finds one when a job runs.
     */
    static chinarailway launchLoggedIn() throws Exception {
        chinarailway game = GameHost.launch().get();
        GameHost.settle(100);
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001", "commom");
        return game;
    }

    static byte[] b(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Calls the native entry, runs the game until it answered with one of the given calls, returns what it sent. */
    static List<String> nativeCall(String entry, Class<?>[] types, Object[] args, String... ends) throws Exception {
        ShadowJniMomo.clear();
        SdkServer.reset();
        GameHost.callFromNative(entry, types, args);
        for (int round = 0; round < 1500; round++) {
            GameHost.settle(20);
            List<String> sent = new ArrayList<String>();
            boolean done = false;
            for (ShadowJniMomo.Call c : ShadowJniMomo.getCalls()) {
                sent.add(c.toString());
                for (String end : ends) {
                    // A plain name comparison, so "GetNearbyInfoSuccess" ends the call but a push
                    // such as PushNearby never does.
                    done |= c.name.equals(end);
                }
            }
            if (done) {
                return sent;
            }
        }
        throw new AssertionError(entry + " got no answer: " + ShadowJniMomo.getCalls());
    }

    /** The requests the last call made: path and the named form fields. */
    static List<String> asked(String... fields) {
        List<String> list = new ArrayList<String>();
        for (SdkServer.Request r : SdkServer.requests()) {
            StringBuilder sb = new StringBuilder(r.path.replace("/game/2/", ""));
            for (String f : fields) {
                if (r.form.containsKey(f)) {
                    sb.append(' ').append(f).append('=').append(r.form.get(f));
                }
            }
            list.add(sb.toString());
        }
        return list;
    }

    /**
     * In these tests an empty id asks for the player's own profile (user/me) and any other id asks
     * for user/other with that userid. pid comes back as the first argument of PutMomoUserInfo.
     */
    static List<String> userInfo(String momoid, int pid) throws Exception {
        return nativeCall("GetUserInfo", new Class<?>[]{byte[].class, int.class}, new Object[]{b(momoid), pid}, "PutMomoUserInfo");
    }

    /**
     * In these tests sexType 2 sends an empty sex field, 0 sends M and 5 sends F.
     */
    static List<String> nearby(int sexType) throws Exception {
        return nativeCall("GetNearbyInfo", new Class<?>[]{int.class}, new Object[]{sexType}, "GetNearbyInfoSuccess", "GetNearbyInfoFail");
    }

    /**
     * Sets the last known network location on the running activity's LocationManager, so it works
     * only after launch. Values are read when the next nearby job runs.
     */
    static void setPosition(double lat, double lng, float acc) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(acc);
        LocationManager lm = (LocationManager) chinarailway.getThis().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /**
     * Leading fields of each player's push line; the rest varies by call, such as PushNearby's
     * last number, which changes with the position set.
     */
    static final String WANG = "10002, 王芳, http://img.photo-cdn.example/album/7b/21/7b21e4d09a3c_S.jpg, 1, 24";
    static final String ZHANG = "10004, 张伟, http://img.photo-cdn.example/album/9e/8d/9e8d7c6b5a40_S.jpg, 0, 31";

    @Test
    public void getUserInfoSendsOwnAndOtherProfiles() throws Exception {
        assertEquals(Arrays.asList("PutMomoUserInfo(7, 李明, http://img.photo-cdn.example/album/5a/3f/5a3f9c2e61d0_S.jpg, 27, 0, 3, 0, true)"),
                userInfo("", 7));
        assertEquals(Arrays.asList("user/me token=tk-10001"), asked("token", "userid"));
        assertEquals(Arrays.asList("PutMomoUserInfo(8, 王芳, http://img.photo-cdn.example/album/7b/21/7b21e4d09a3c_S.jpg, 24, 1, 3, 1235, false)"),
                userInfo("10002", 8));
        assertEquals(Arrays.asList("user/other token=tk-10001 userid=10002"), asked("token", "userid"));
    }

    @Test
    public void getUserInfoMapsAgeZeroNoPhotoAndUnknownSexAndType() throws Exception {
        // 赵磊 has age 0, no photo, no sex, no regstate and no position
        assertEquals(Arrays.asList("PutMomoUserInfo(9, 赵磊, http://img.talvetra.com/album/3A/37/3A37B17B-78D0-16F5-6F0A-543BC1D49E63_L.jpg, 1, 1, 0, -1, false)"),
                userInfo("10005", 9));
    }

    @Test
    public void getFriendInfoPushesEachFriend() throws Exception {
        assertEquals(Arrays.asList("PushFriend(" + WANG + ", false, 1235)", "GetFriendInfoSuccess()"),
                nativeCall("GetFriendInfo", NONE, new Object[0], "GetFriendInfoSuccess", "GetFriendInfoFail"));
        assertEquals(Arrays.asList("relation/friend type=0"), asked("type"));
    }

    @Test
    public void getNearbyInfoSendsThePositionAndPushesEachPlayer() throws Exception {
        setPosition(39.9087, 116.3975, 25f);
        // With a position set, the request carries lat, lng and acc as given, plus fixed paging
        // fields (index 0, count 21).
        assertEquals(Arrays.asList("PushNearby(" + WANG + ", 893)", "PushNearby(" + ZHANG + ", 1068139)", "GetNearbyInfoSuccess()"), nearby(2));
        assertEquals(Arrays.asList("nearby/player sex= lat=39.9087 lng=116.3975 acc=25.0 loctype=1 index=0 count=21 active_time=86400"),
                asked("sex", "lat", "lng", "acc", "loctype", "index", "count", "active_time"));
    }

    @Test
    public void nearbyAsksBySexAndGoesWithoutAPosition() throws Exception {
        // no position within the wait: asked without one, answered by the server's own place of the player
        assertEquals(Arrays.asList("PushNearby(" + WANG + ", 1235)", "PushNearby(" + ZHANG + ", 1067310)", "GetNearbyInfoSuccess()"), nearby(2));
        assertEquals(Arrays.asList("nearby/player sex="), asked("sex", "lat"));
        setPosition(39.9087, 116.3975, 25f);
        // The server filters by sex, so each single-sex request returns one of the two players.
        assertEquals(Arrays.asList("PushNearby(" + ZHANG + ", 1068139)", "GetNearbyInfoSuccess()"), nearby(0));
        assertEquals(Arrays.asList("nearby/player sex=M"), asked("sex"));
        assertEquals(Arrays.asList("PushNearby(" + WANG + ", 893)", "GetNearbyInfoSuccess()"), nearby(5));
        assertEquals(Arrays.asList("nearby/player sex=F"), asked("sex"));
    }

    @Test
    public void applyFriendSendsTheRequest() throws Exception {
        assertEquals(Arrays.asList("ApplyFriendSuccess()"),
                nativeCall("ApplyFriend", BYTES, new Object[]{b("10004")}, "ApplyFriendSuccess", "ApplyFriendFail"));
        assertEquals(Arrays.asList("relation/friend/apply userid=10004 reason=让我们成为朋友，一起经营属于自己的铁路帝国吧！"), asked("userid", "reason"));
    }

    @Test
    public void failuresReachTheNativeSide() throws Exception {
        // An unknown user still gets PutMomoUserInfo, with empty strings and zeros, rather than a
        // fail call.
        assertEquals(Arrays.asList("PutMomoUserInfo(10, , , 0, 0, 0, 0, false)"), userInfo("99999", 10));
        assertEquals(Arrays.asList("ApplyFriendFail(30101 用户不存在)"),
                nativeCall("ApplyFriend", BYTES, new Object[]{b("99999")}, "ApplyFriendSuccess", "ApplyFriendFail"));
        setPosition(39.9087, 116.3975, 25f);
        // With the token cleared, friend and nearby jobs get 40102 from the server and end with
        // their fail calls.
        MDKAuthentication.defaultAuthentication().clearAuth();
        assertEquals(Arrays.asList("GetFriendInfoFail(40102 权限验证失败)"),
                nativeCall("GetFriendInfo", NONE, new Object[0], "GetFriendInfoSuccess", "GetFriendInfoFail"));
        assertEquals(Arrays.asList("GetNearbyInfoFail(40102 权限验证失败)"), nearby(2));
        assertEquals(Arrays.asList("PutMomoUserInfo(11, , , 0, 0, 0, 0, true)"), userInfo("", 11));
        // The own-profile call without a token answered with empty fields and true, yet made no
        // request.
        assertEquals(Arrays.asList(), asked());
    }
}
