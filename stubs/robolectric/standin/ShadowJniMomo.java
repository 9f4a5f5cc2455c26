/*
 * Stand-in for the game's native library (the engine's C++ side of JniMomo) under Robolectric.
 * This is a stand-in, not the game: each native method of JniMomo only records its call with its
 * arguments, so a test or the start can read what the game was told. Where the engine answers,
 * after Exit, it posts message 200 (terminate process) to the activity's main-thread handler;
 * this does that and nothing more.
 */
package standin;

import android.os.Message;

import com.garrilix.chinarailway.CrMainHandler;
import com.garrilix.chinarailway.JniMomo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(JniMomo.class)
public class ShadowJniMomo {

    /**
     * One native call: its name and its arguments in order.
     */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object... args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(args.get(i));
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();

    /**
     * The calls recorded so far, oldest first.
     */
    public static synchronized List<Call> getCalls() {
        return new ArrayList<Call>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    private static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    @Implementation
    protected static void LoginSuccess(String openid, String token) {
        record("LoginSuccess", openid, token);
    }

    @Implementation
    protected static void LoginFail() {
        record("LoginFail");
    }

    @Implementation
    protected static void ShareSuccess(int type) {
        record("ShareSuccess", type);
    }

    @Implementation
    protected static void ShareFail(String msg) {
        record("ShareFail", msg);
    }

    @Implementation
    protected static void GetFriendInfoSuccess() {
        record("GetFriendInfoSuccess");
    }

    @Implementation
    protected static void GetFriendInfoFail(String msg) {
        record("GetFriendInfoFail", msg);
    }

    @Implementation
    protected static void GetNearbyInfoSuccess() {
        record("GetNearbyInfoSuccess");
    }

    @Implementation
    protected static void GetNearbyInfoFail(String msg) {
        record("GetNearbyInfoFail", msg);
    }

    @Implementation
    protected static void ApplyFriendSuccess() {
        record("ApplyFriendSuccess");
    }

    @Implementation
    protected static void ApplyFriendFail(String msg) {
        record("ApplyFriendFail", msg);
    }

    @Implementation
    protected static void BuyProductResult(long moid, boolean success) {
        record("BuyProductResult", moid, success);
    }

    @Implementation
    protected static void SetVersionInfo(String version, String build) {
        record("SetVersionInfo", version, build);
    }

    @Implementation
    protected static void PutMomoUserInfo(int id, String openid, String nickname,
                                          int sex, int age, int level, String avatarUrl, boolean online) {
        record("PutMomoUserInfo", id, openid, nickname, sex, age, level, avatarUrl, online);
    }

    @Implementation
    protected static void OpenUpdateUrl() {
        record("OpenUpdateUrl");
    }

    @Implementation
    protected static void PushFriend(String openid, String nickname, String avatarUrl,
                                     long sex, long level, boolean online, String extra) {
        record("PushFriend", openid, nickname, avatarUrl, sex, level, online, extra);
    }

    @Implementation
    protected static void PushNearby(String openid, String nickname, String avatarUrl,
                                     long sex, long distance, String extra) {
        record("PushNearby", openid, nickname, avatarUrl, sex, distance, extra);
    }

    @Implementation
    protected static void ReTry() {
        record("ReTry");
    }

    /**
     * The engine ends the game by answering with message 200 on the main thread, where the
     * activity opens a deferred URL and kills the process.
     */
    @Implementation
    protected static void Exit() {
        record("Exit");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        Message.obtain(activity.getMainThreadHandler(),
                CrMainHandler.MH_MSG_WHAT_Cocos2dXTerminateProcess).sendToTarget();
    }
}
