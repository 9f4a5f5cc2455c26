/*
 * Calls several SDK HTTP managers against the SdkServer test server and checks both what they sent
 * and what they returned. Asynchronous calls report through Answer, which the test polls by
 * settling GameHost. Synchronous ones, such as the rank lists, return directly, and the request
 * log is read back with last. Most tests set a token or log in first so the calls run as player
 * 10001, and GameHost.stop runs after each test. The last two tests cover a location lookup that
 * times out and the share screen's tabs.
 */
package com.talvetra.gamesdk.http.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.activity.MDKShareActivity;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKGameEx;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.fragment.FirstFragment;
import com.talvetra.gamesdk.fragment.SecondFragment;
import com.talvetra.gamesdk.http.Callback;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.manager.AfterLoginTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    @After
    public void tearDown() {
        GameHost.stop();
    }

    /** The answer a callback got, waited for by settling in rounds. */
    static class Answer<T> implements HttpCallBack<T>, Callback<T> {
        final List<Object> got = new ArrayList<Object>();

        @Override
        public void doSucess(T result, String... extra) {
            got.add(result);
        }

        @Override
        public void doFailure(Exception e, int code) {
            got.add(code);
        }

        @Override
        public void doCancel() {
        }

        @Override
        public void callback(T result) {
            got.add(result);
        }

        Object await() throws Exception {
            // Settles for up to 100 rounds until something arrives. If nothing did, got.get(0)
            // throws IndexOutOfBoundsException, which fails the test.
            for (int i = 0; i < 100 && got.isEmpty(); i++) {
                GameHost.settle(40);
            }
            return got.get(0);
        }
    }

    static SdkServer.Request last(String path) {
        SdkServer.Request last = null;
        for (SdkServer.Request r : SdkServer.requests()) {
            // Paths are given without the /game/2/ prefix. The latest match wins, and null means
            // there was none.
            last = r.path.equals("/game/2/" + path) ? r : last;
        }
        return last;
    }

    @Test
    public void gameExUpdatesThePlayersInfoAndListsItBack() throws Exception {
        chinarailway game = GameHost.launch().get();
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001", "commom");
        Answer<Object> update = new Answer<Object>();
        // The update must finish before the list call, which is why await sits between them. The
        // listing then maps user 10001 to the stored JSON.
        new MDKGameEx().updatePersonalGameEx(game, update, "{\"level\":12}");
        update.await();
        Answer<Map<String, String>> list = new Answer<Map<String, String>>();
        new MDKGameEx().getGameExList(game, list, new String[]{"10001"});
        assertEquals("{10001={\"level\":12}}", list.await().toString());
    }

    @Test
    public void ranksNearbyAndWorldAgreeOnWhoIsAuthorized() throws Exception {
        GameHost.launch();
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001", "commom");
        RankHttpManager rank = new RankHttpManager();
        // These rank calls return their lists directly, so the request log is complete when they
        // return, and the nearby request is the last one.
        MDKRankList friends = rank.getFriendRankList(1, 10);
        MDKRankList world = rank.getWorldRankList(1, 10);
        MDKRankList nearby = rank.getNearbyRankList(1, false, 10, RuntimeEnvironment.getApplication());
        assertEquals("nearby", "/game/2/rank/nearby", SdkServer.requests().get(SdkServer.requests().size() - 1).path);
        assertTrue(nearby.size() > 0);
        // For every user in both the world and friend lists, the authorized flag must match. Users
        // in only one list are not compared.
        for (int i = 0; i < world.size(); i++) {
            for (int j = 0; j < friends.size(); j++) {
                if (world.get(i).getUserId().equals(friends.get(j).getUserId())) {
                    assertEquals(world.get(i).getUserId(), friends.get(j).isAuthorized(), world.get(i).isAuthorized());
                }
            }
        }
    }

    @Test
    public void pushPhoneErrorTradeAndWhiteListCallsReachTheServer() throws Exception {
        chinarailway game = GameHost.launch().get();
        AfterLoginTest.login();
        // Registration must send the id of the player logged in just before.
        new PushHttpManager().registerPush("cid-1", true);
        assertEquals("10001", last("messagepush/register").form.get("userid"));

        // The phone number lookup needs READ_PHONE_STATE and a subscriber id, and the server
        // answers with the number for that id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        Answer<String> phone = new Answer<String>();
        new GetPhoneNumberByImsi().getPhoneNumberByImsi(game, phone);
        assertEquals("13800000000", phone.await());

        new UploadErrorTradeNoHttpManager().uploadErrorTradeNo("alipay", "T100001", "6001");
        // uploadErrorTradeNo takes no callback, so the test polls the request log for up to 50
        // rounds.
        for (int i = 0; i < 50 && last("trade/product/uploadErrorTradeNo") == null; i++) {
            GameHost.settle(40);
        }
        // The three arguments reach the server as one JSON string under the form key data.
        assertEquals("{\"channel\":\"alipay\",\"trade_no\":\"T100001\",\"errorMsg\":\"6001\"}",
                last("trade/product/uploadErrorTradeNo").form.get("data"));

        // Points the server's white list entry for operator cm at a path on the same server, so
        // the follow-up request shows up in its log.
        SdkServer.data().getJSONObject("white_urls").put("cm", HostConfig.apiBaseUrl + "/referee/hosts");
        Answer<String> white = new Answer<String>();
        new CMWhiteListHttpManager().getWhiteListAddress(game, white);
        String url = (String) white.await();
        assertEquals(HostConfig.apiBaseUrl + "/referee/hosts", url);
        assertEquals("cm", last("trade/product/getWhiteListUrl").form.get("operator"));
        // Remembering the log size lets the test find the follow-up request at index asked, the
        // first one after it.
        int asked = SdkServer.requests().size();
        new CMWhiteListHttpManager().requestWhiteListServer(game, url);
        for (int i = 0; i < 100 && SdkServer.requests().size() == asked; i++) {
            GameHost.settle(40);
        }
        assertEquals("/referee/hosts", SdkServer.requests().get(asked).path);
    }

    @Test
    public void aLocationRequestThatTimesOutLeavesTheNextOneFree() throws Exception {
        GameHost.launch();
        final BaiduLocationHelper helper = new BaiduLocationHelper(RuntimeEnvironment.getApplication());
        Field timeout = BaiduLocationHelper.class.getDeclaredField("timeoutMillis");
        timeout.setAccessible(true);
        // Lowers the private wait to 300 ms by reflection so each request gives up quickly.
        timeout.set(helper, 300);
        // the main thread stays busy past the wait, so the client never starts: no fix, twice
        final List<Object> got = new ArrayList<Object>();
        for (int i = 0; i < 2; i++) {
            Thread request = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each request runs on its own daemon thread, joined for up to 5 s. A second
                    // entry appears only if the first request's timeout left the helper able to
                    // serve another, and both entries must be null.
                    got.add(helper.requestLocation());
                }
            });
            request.setDaemon(true);
            request.start();
            request.join(5000);
        }
        assertEquals("[null, null]", got.toString());
    }

    @Test
    public void shareScreenShowsItsFirstTabThenTheSecond() throws Exception {
        MDKShareActivity share = Robolectric.buildActivity(MDKShareActivity.class).setup().get();
        int content = MResource.getIdByName(share, "id", "pagertabcontent");
        // Pending fragment transactions run before each lookup, since findFragmentById would
        // otherwise miss fragments that were committed but not yet applied.
        share.getSupportFragmentManager().executePendingTransactions();
        assertTrue(share.getSupportFragmentManager().findFragmentById(content) instanceof FirstFragment);
        share.findViewById(MResource.getIdByName(share, "id", "contact_tab_group")).performClick();
        share.getSupportFragmentManager().executePendingTransactions();
        assertTrue(share.getSupportFragmentManager().findFragmentById(content) instanceof SecondFragment);
        assertTrue(share.findViewById(MResource.getIdByName(share, "id", "contact_tab_group")).isSelected());
    }
}
