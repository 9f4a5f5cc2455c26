/*
 * Bridges native game code and the Java side in both directions. The private static methods have
 * no Java callers and are reached through JNI. Each one decodes byte-array arguments as UTF-8,
 * packs them into a JniCallParamBean, and posts a Message with a matching what code to the
 * activity's main-thread handler. That handler is CrMainHandler, which does the work.
 * CheckForbidden is the exception: it answers synchronously on the calling thread. The native
 * declarations at the end go the other way and are invoked by Java code to report results back to
 * the game.
 */
package com.garrilix.chinarailway;

import android.os.Message;
import android.util.Log;

import com.garrilix.chinarailway.momobiz.JniCallParamBean;

import java.io.UnsupportedEncodingException;

public class JniMomo {

    /**
     * These three onLj methods share one bean layout: roleId in intArg, with lv and gem in intArg1
     * and intArg2 when present.
     */
    public static void onLjCreateRole(int roleId) {
        JniCallParamBean jcpb = new JniCallParamBean();
        jcpb.setIntArg(roleId);
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_CreatRole, jcpb);
        msg.sendToTarget();
    }

    public static void onLjEnterServer(int roleId, int lv, int gem) {
        JniCallParamBean jcpb = new JniCallParamBean();
        jcpb.setIntArg(roleId);
        jcpb.setIntArg1(lv);
        jcpb.setIntArg2(gem);
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_EnterServer, jcpb);
        msg.sendToTarget();
    }

    public static void onLjLevelUp(int roleId, int lv, int gem) {
        JniCallParamBean jcpb = new JniCallParamBean();
        jcpb.setIntArg(roleId);
        jcpb.setIntArg1(lv);
        jcpb.setIntArg2(gem);
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_LevelUp, jcpb);
        msg.sendToTarget();
    }

    public static void OpenMsgBox(String sMsg, int type) {
        // type becomes msg.what unchanged and sMsg becomes msg.obj, so callers must pass one of
        // the dialog codes (0, -1, -2, -3) for the text to be shown.
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), type, sMsg);
        msg.sendToTarget();
    }

    /**
     * These private copies must match the public constants in CrMainHandler, because the handler
     * switches on those values.
     */
    private static final int MH_MSG_WHAT_ApplyFriend = 94;
    private static final int MH_MSG_WHAT_GetFriendInfo = 95;
    private static final int MH_MSG_WHAT_GetNearbyInfo = 96;
    private static final int MH_MSG_WHAT_ShareToFeed = 97;
    private static final int MH_MSG_WHAT_ShareToFriend = 98;
    private static final int MH_MSG_WHAT_OpenMomoBar = 99;
    private static final int MH_MSG_WHAT_SetHaveLogin = 100;
    private static final int MH_MSG_WHAT_OpenMomo = 101;
    private static final int MH_MSG_WHAT_OpenMomoCenter = 102;
    private static final int MH_MSG_WHAT_ShareToPlayer = 103;
    private static final int MH_MSG_WHAT_CreatRole = 104;
    private static final int MH_MSG_WHAT_EnterServer = 105;
    private static final int MH_MSG_WHAT_LevelUp = 106;
    private static final int MH_MSG_WHAT_GetUserInfo = 110;
    private static final int MH_MSG_WHAT_Buy = 120;
    private static final int MH_MSG_WHAT_GetVersionInfo = 130;
    private static final int MH_MSG_WHAT_OpenUrl = 150;
    private static final int MH_MSG_WHAT_OptLocalPush = 210;

    @SuppressWarnings("unused")
    private static void SetHaveLogin(boolean haveLogin) {
        JniCallParamBean jcpb = new JniCallParamBean();
        jcpb.setBoolArg(haveLogin);
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_SetHaveLogin, jcpb);
        msg.sendToTarget();
    }

    @SuppressWarnings("unused")
    private static void OpenMomo(int iSvIndex) {
        JniCallParamBean jcpb = new JniCallParamBean();
        jcpb.setIntArg(iSvIndex);
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_OpenMomo, jcpb);
        msg.sendToTarget();
    }

    @SuppressWarnings("unused")
    private static void OpenMomoCenter() {
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_OpenMomoCenter);
        msg.sendToTarget();
    }

    /**
     * Java platforms always support UTF-8, so the catch branch here and in the other decoders only
     * logs, and no message is posted.
     */
    @SuppressWarnings("unused")
    private static void OpenMsgBox(byte[] szMsg, int type) {
        try {
            String sMsg = new String(szMsg, "Utf-8");
            OpenMsgBox(sMsg, type);
        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "OpenMsgBox", e);
        }
    }

    @SuppressWarnings("unused")
    private static void GetUserInfo(byte[] cszMomoid, int pid) {
        try {
            JniCallParamBean jcpb = new JniCallParamBean();
            jcpb.setStrArg(new String(cszMomoid, "Utf-8"));
            jcpb.setIntArg(pid);
            Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_GetUserInfo, jcpb);
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "GetUserInfo", e);
        }
    }

    /**
     * The long travels in longArg and the decoded product id in strArg; CrMainHandler reads them
     * back in that form for MyMDKTrade.
     */
    @SuppressWarnings("unused")
    private static void Buy(byte[] procductID, long moid) {
        try {
            JniCallParamBean jcpb = new JniCallParamBean();
            jcpb.setStrArg(new String(procductID, "Utf-8"));
            jcpb.setLongArg(moid);
            Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_Buy, jcpb);
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "Buy", e);
        }
    }

    @SuppressWarnings("unused")
    private static void GetVersionInfo() {
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_GetVersionInfo);
        msg.sendToTarget();
    }

    /**
     * opTag -1 asks CrMainHandler to open the URL only after the app exits; any other value opens
     * it immediately.
     */
    @SuppressWarnings("unused")
    private static void OpenUrl(byte[] cszUrl, int opTag) {
        try {
            JniCallParamBean jcpb = new JniCallParamBean();
            jcpb.setStrArg(new String(cszUrl, "Utf-8"));
            jcpb.setIntArg(opTag);
            Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_OpenUrl, jcpb);
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "OpenUrl", e);
        }
    }

    /**
     * flag, time and message fill the int, long and string slots of the bean, which the handler
     * forwards to TrainLocalPushOpter in that order.
     */
    @SuppressWarnings("unused")
    private static void OptLocalPush(int flag, long tm, byte[] cszMsg) {
        try {
            JniCallParamBean jcpb = new JniCallParamBean();
            jcpb.setStrArg(new String(cszMsg, "Utf-8"));
            jcpb.setIntArg(flag);
            jcpb.setLongArg(tm);
            Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_OptLocalPush, jcpb);
            msg.sendToTarget();

        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "OptLocalPush", e);
        }

    }

    @SuppressWarnings("unused")
    private static void ShareToFeed() {
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_ShareToFeed);
        msg.sendToTarget();
    }

    @SuppressWarnings("unused")
    private static void ShareToFriend(byte[] cszOpenid) {
        try {
            JniCallParamBean jcpb = new JniCallParamBean();
            jcpb.setStrArg(new String(cszOpenid, "Utf-8"));

            Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_ShareToFriend, jcpb);
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "ShareToFriend", e);

        }
    }

    @SuppressWarnings("unused")
    private static void ShareToPlayer(byte[] cszOpenid, byte[] cszContent, byte[] cszSumm) {
        try {
            JniCallParamBean jcpb = new JniCallParamBean();
            jcpb.setStrArg(new String(cszOpenid, "Utf-8"));
            jcpb.setStrArg1(new String(cszContent, "Utf-8"));
            jcpb.setStrArg2(new String(cszSumm, "Utf-8"));

            Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_ShareToPlayer, jcpb);

            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "ShareToPlayer", e);

        }
    }

    @SuppressWarnings("unused")
    private static void ApplyFriend(byte[] cszOpenid) {
        try {
            JniCallParamBean jcpb = new JniCallParamBean();
            jcpb.setStrArg(new String(cszOpenid, "Utf-8"));

            Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_ApplyFriend, jcpb);

            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "ApplyFriend", e);
        }
    }

    /**
     * sexType is passed through unchanged as the second argument of the nearby-info task.
     */
    @SuppressWarnings("unused")
    private static void GetNearbyInfo(int sexType) {

        JniCallParamBean jcpb = new JniCallParamBean();
        jcpb.setIntArg(sexType);

        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_GetNearbyInfo, jcpb);
        msg.sendToTarget();
    }

    @SuppressWarnings("unused")
    private static void GetFriendInfo() {
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_GetFriendInfo);
        msg.sendToTarget();
    }

    /**
     * Unlike the other entry points this one is public, yet it still only posts a message and does
     * no work itself.
     */
    @SuppressWarnings("unused")
    public static void OpenMomoBar() {
        Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), MH_MSG_WHAT_OpenMomoBar);
        msg.sendToTarget();
    }

    @SuppressWarnings("unused")
    private static boolean CheckForbidden(byte[] szStr) {

        boolean forbidden = false;
        try {
            String str = new String(szStr, "Utf-8");
            forbidden = CheckForbidden.isForbidden(str);
        } catch (UnsupportedEncodingException e) {
            Log.e("JniMomo", "CheckForbidden", e);
        }
        return forbidden;
    }

    /**
     * Implemented in the native library. ReTry, OpenUpdateUrl and SetVersionInfo are called from
     * CrMainHandler through runOnGLThread; the remaining declarations serve other Java code to
     * report SDK results.
     */
    public static native void LoginSuccess(String openid, String token);

    public static native void LoginFail();

    public static native void ShareSuccess(int type);

    public static native void ShareFail(String msg);

    public static native void GetFriendInfoSuccess();

    public static native void GetFriendInfoFail(String msg);

    public static native void GetNearbyInfoSuccess();

    public static native void GetNearbyInfoFail(String msg);

    public static native void ApplyFriendSuccess();

    public static native void ApplyFriendFail(String msg);

    public static native void BuyProductResult(long moid, boolean success);

    public static native void SetVersionInfo(String version, String build);

    public static native void PutMomoUserInfo(int id, String openid, String nickname,
                                          int sex, int age, int level, String avatarUrl, boolean online);

    public static native void OpenUpdateUrl();

    public static native void PushFriend(String openid, String nickname, String avatarUrl,
                                         long sex, long level, boolean online, String extra);

    public static native void PushNearby(String openid, String nickname, String avatarUrl,
                                         long sex, long distance, String extra);

    public static native void ReTry();

    public static native void Exit();
}
