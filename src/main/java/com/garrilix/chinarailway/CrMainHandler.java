/*
 * Runs on the handler's own thread and is the receiving end of the messages that JniMomo posts,
 * switching on msg.what to decide what to do. Negative and zero codes show modal alert dialogs
 * whose text arrives as a plain String in msg.obj. Positive codes carry a JniCallParamBean with
 * the arguments that the native side decoded. These either start SDK task objects, call into the
 * chinarailway activity, or reach the trade and local-push singletons. Results that must go back
 * to native code (retry, update URL, version info) are wrapped in Runnables and handed to
 * runOnGLThread rather than called from here. The what values must stay equal to the private
 * copies in JniMomo, or requests fall through to the empty default case.
 */
package com.garrilix.chinarailway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.garrilix.chinarailway.momobiz.JniCallParamBean;
import com.garrilix.chinarailway.momobiz.MyMDKInfoPeopleTask;
import com.garrilix.chinarailway.momobiz.MyMDKInfoTask;
import com.garrilix.chinarailway.momobiz.MyMDKOperateApplyFriendTask;
import com.garrilix.chinarailway.momobiz.MyMDKOperateShareTask;
import com.garrilix.chinarailway.momobiz.MyMDKTrade;

public class CrMainHandler extends Handler {
    /**
     * JniMomo.OpenMsgBox uses its type argument directly as msg.what, so these four codes pick the
     * dialog variant: 0 is OK only, -1 is exit or retry, -2 is exit, -3 is update.
     */
    public static final int MH_MSG_WHAT_DLG0 = 0;
    public static final int MH_MSG_WHAT_DLG_3 = -3;
    public static final int MH_MSG_WHAT_DLG_2 = -2;
    public static final int MH_MSG_WHAT_DLG_1 = -1;
    public static final int MH_MSG_WHAT_ApplyFriend = 94;
    public static final int MH_MSG_WHAT_GetFriendInfo = 95;
    public static final int MH_MSG_WHAT_GetNearbyInfo = 96;
    public static final int MH_MSG_WHAT_ShareToFeed = 97;
    public static final int MH_MSG_WHAT_ShareToFriend = 98;
    public static final int MH_MSG_WHAT_OpenMomoBar = 99;
    public static final int MH_MSG_WHAT_SetHaveLogin = 100;
    public static final int MH_MSG_WHAT_OpenMomo = 101;
    public static final int MH_MSG_WHAT_OpenMomoCenter = 102;
    public static final int MH_MSG_WHAT_ShareToPlayer = 103;
    public static final int MH_MSG_WHAT_CreatRole = 104;
    public static final int MH_MSG_WHAT_EnterServer = 105;
    public static final int MH_MSG_WHAT_LevelUp = 106;
    public static final int MH_MSG_WHAT_GetUserInfo = 110;
    public static final int MH_MSG_WHAT_Buy = 120;
    public static final int MH_MSG_WHAT_GetVersionInfo = 130;
    public static final int MH_MSG_WHAT_OpenUrl = 150;
    public static final int MH_MSG_WHAT_Cocos2dXTerminateProcess = 200;
    public static final int MH_MSG_WHAT_OptLocalPush = 210;

    /**
     * Each field keeps the most recent task of its kind; a repeated request builds a new task and
     * replaces the earlier reference.
     */
    MyMDKInfoTask m_InfoTask = null;
    MyMDKInfoPeopleTask m_InfoPeopleTask_friend = null;
    MyMDKInfoPeopleTask m_InfoPeopleTask_nearby = null;
    MyMDKOperateApplyFriendTask m_OperateApplyFriendTask = null;
    MyMDKOperateShareTask m_OperateShareTask_feed = null;
    MyMDKOperateShareTask m_OperateShareTask_friend = null;
    MyMDKOperateShareTask m_OperateShareTask_player = null;

    @Override
    public void handleMessage(Message msg) {
        // jcpb stays null for the dialog codes, whose obj is a String, and for codes sent with no
        // obj; every case that reads jcpb relies on the sender having attached a bean.
        JniCallParamBean jcpb = null;
        if (msg.obj != null
                && msg.obj instanceof JniCallParamBean) {
            jcpb = (JniCallParamBean) msg.obj;
        }
        Dialog alertDialog;
        switch (msg.what) {
            case MH_MSG_WHAT_DLG0:
                alertDialog = new AlertDialog.Builder(chinarailway.getContext())
                        .setMessage((String) msg.obj)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                alertDialog.show();
                // Making the dialog non-cancelable means the back key cannot close it, so the user
                // has to press one of its buttons.
                alertDialog.setCancelable(false);
                break;
            case MH_MSG_WHAT_DLG_1:
                alertDialog = new AlertDialog.Builder(chinarailway.getContext())
                        .setMessage((String) msg.obj)
                        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                chinarailway.getThis().doExit();

                            }
                        })
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ReTry is a native method and is passed to runOnGLThread instead
                                // of being called on this thread.
                                chinarailway.getThis().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JniMomo.ReTry();
                                    }
                                });
                                dialog.dismiss();
                            }
                        })
                        .create();

                alertDialog.show();
                alertDialog.setCancelable(false);
                break;
            case MH_MSG_WHAT_DLG_2:
                alertDialog = new AlertDialog.Builder(chinarailway.getContext())
                        .setMessage((String) msg.obj)
                        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Exit only happens when the login flag set by
                                // MH_MSG_WHAT_SetHaveLogin is true; otherwise the button just
                                // closes the dialog.
                                if (chinarailway.getThis().isMbHaveLogin()) {
                                    chinarailway.getThis().doExit();
                                }
                            }
                        })
                        .create();

                alertDialog.show();
                alertDialog.setCancelable(false);
                break;
            case MH_MSG_WHAT_DLG_3:
                alertDialog = new AlertDialog.Builder(chinarailway.getContext())
                        .setMessage((String) msg.obj)
                        .setNegativeButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                chinarailway.getThis().runOnGLThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        JniMomo.OpenUpdateUrl();
                                    }
                                });
                            }
                        })
                        .create();

                alertDialog.show();
                alertDialog.setCancelable(false);
                break;

            case MH_MSG_WHAT_ApplyFriend:
                m_OperateApplyFriendTask = new MyMDKOperateApplyFriendTask(jcpb.getStrArg());
                break;
            case MH_MSG_WHAT_GetFriendInfo:
                // The friend query always passes 2 as its second argument, while the nearby query
                // passes the int supplied by the native caller.
                m_InfoPeopleTask_friend = new MyMDKInfoPeopleTask(MyMDKInfoPeopleTask.Get_friend_info, 2);
                break;
            case MH_MSG_WHAT_GetNearbyInfo:
                m_InfoPeopleTask_nearby = new MyMDKInfoPeopleTask(MyMDKInfoPeopleTask.Get_nearby_info, jcpb.getIntArg());
                break;
            case MH_MSG_WHAT_ShareToFeed:
                // Sharing to the feed sends no target or text, only empty strings.
                m_OperateShareTask_feed = new MyMDKOperateShareTask(MyMDKOperateShareTask.SHARE_to_feed, "", "", "");
                break;

            case MH_MSG_WHAT_ShareToFriend:
                m_OperateShareTask_friend = new MyMDKOperateShareTask(MyMDKOperateShareTask.SHARE_to_friend, jcpb.getStrArg(), "", "");
                break;

            case MH_MSG_WHAT_OpenMomoBar:
                chinarailway.getThis().OpenMomoBar();
                break;
            case MH_MSG_WHAT_SetHaveLogin:
                chinarailway.getThis().setMbHaveLogin(jcpb.isBoolArg());
                break;
            case MH_MSG_WHAT_OpenMomo:
                chinarailway.getThis().OpenMomo(jcpb.getIntArg());
                break;

            case MH_MSG_WHAT_OpenMomoCenter:
                chinarailway.getThis().OpenMomoCenter();
                break;
            case MH_MSG_WHAT_ShareToPlayer:
                // Player sharing uses all three string slots of the bean: strArg, strArg1 and
                // strArg2, in that order.
                m_OperateShareTask_player = new MyMDKOperateShareTask(MyMDKOperateShareTask.SHARE_to_player, jcpb.getStrArg(), jcpb.getStrArg1(), jcpb.getStrArg2());
                break;
            case MH_MSG_WHAT_CreatRole:
                chinarailway.getThis().SetExtCreateRole(jcpb.getIntArg());
                break;
            case MH_MSG_WHAT_EnterServer:
                // The three ints arrive from JniMomo.onLjEnterServer as roleId, lv and gem, in
                // that order; MH_MSG_WHAT_LevelUp uses the same layout.
                chinarailway.getThis().SetExtEnterServer(jcpb.getIntArg(), jcpb.getIntArg1(), jcpb.getIntArg2());
                break;
            case MH_MSG_WHAT_LevelUp:
                chinarailway.getThis().SetExtLevelUp(jcpb.getIntArg(), jcpb.getIntArg1(), jcpb.getIntArg2());
                break;
            case MH_MSG_WHAT_GetUserInfo:
                m_InfoTask = new MyMDKInfoTask(jcpb.getStrArg(), jcpb.getIntArg());
                break;
            case MH_MSG_WHAT_Buy:
                // The product id string and the long from JniMomo.Buy go straight to the
                // MyMDKTrade singleton.
                MyMDKTrade.shared().buy(jcpb.getStrArg(), jcpb.getLongArg());
                break;
            case MH_MSG_WHAT_GetVersionInfo:
                PackageManager packageManager = chinarailway.getThis().getPackageManager();
                PackageInfo packInfo = null;
                try {
                    packInfo = packageManager.getPackageInfo(chinarailway.getThis().getPackageName(), 0);
                    // versionCode is turned into a string by concatenation, so code 12 is sent as
                    // "12" together with the versionName.
                    chinarailway.getThis().runOnGLThread(new VersionInfoRunable(packInfo.versionName, packInfo.versionCode + ""));

                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, only a stack trace is printed and the native
                    // side never gets SetVersionInfo.
                    e.printStackTrace();
                }
                break;
            case MH_MSG_WHAT_OpenUrl:
                // An opTag of -1 defers the URL: it is stored and the app exits. The stored URL is
                // opened later, when MH_MSG_WHAT_Cocos2dXTerminateProcess is handled. Any other
                // opTag opens the URL in a viewer at once.
                if (jcpb.getIntArg() == -1) {
                    chinarailway.getThis().setmFinishedOpenUrl(jcpb.getStrArg());
                    chinarailway.getThis().doExit();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(android.net.Uri.parse(jcpb.getStrArg()));
                    chinarailway.getContext().startActivity(i);
                }
                break;
            case MH_MSG_WHAT_Cocos2dXTerminateProcess: {
                // A URL stored by the deferred OpenUrl path is sent out as a view intent before
                // this process kills itself.
                if (chinarailway.getThis().getmFinishedOpenUrl() != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(android.net.Uri.parse(chinarailway.getThis().getmFinishedOpenUrl()));
                    chinarailway.getContext().startActivity(i);
                }
                // Killing its own pid ends the process, so nothing after this point in the app
                // runs.
                android.os.Process.killProcess(android.os.Process.myPid());

                break;
            }
            case MH_MSG_WHAT_OptLocalPush:
                // flag, time and message text are passed in the order that JniMomo.OptLocalPush
                // packed them.
                TrainLocalPushOpter.shared().operate(jcpb.getIntArg(),jcpb.getLongArg(),jcpb.getStrArg());
                break;
            default:
                break;
        }



    }

    /**
     * Carries the version name and the build string to the GL thread, where they are passed to the
     * native SetVersionInfo.
     */
    private class VersionInfoRunable implements Runnable {
        protected String m_sVersion = "";
        protected String m_sBuild = "";

        public VersionInfoRunable(String _sVersion, String _sBuild) {
            m_sVersion = _sVersion;
            m_sBuild = _sBuild;
        }

        @Override
        public void run() {
            JniMomo.SetVersionInfo(m_sVersion, m_sBuild);
        }
    }


}
