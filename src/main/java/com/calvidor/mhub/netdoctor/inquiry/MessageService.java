/*
 * Keeps a background TCP push connection open to the current hospital's server and turns incoming
 * push packets into broadcasts, notifications, sound and vibration, or a refreshed launcher
 * shortcut. Each start command reads the stored hospital ID, loads the hospital and server
 * records, drops any existing connection and reconnects through the shared TcpMananger instance.
 * The inner callback sends an authentication request once connected. A successful reply then
 * schedules a heartbeat task on the service's single Timer. StopMessageServic and the heartbeat
 * task both use the tcpManager and sendheartTask fields, and either of them cancels the task when
 * the link is gone.
 */
package com.calvidor.mhub.netdoctor.inquiry;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;

import com.calvidor.mhub.netdoctor.DoctorMainActivity;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.MsgSummary;
import com.calvidor.mhub.netdoctor.lib.bean.ServerInfo;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.ServiceInfoManager;
import com.calvidor.mhub.netdoctor.lib.msg.MsgPacket;
import com.calvidor.mhub.netdoctor.lib.msg.MsgParser;
import com.calvidor.mhub.netdoctor.lib.tcp.ITcpCallback;
import com.calvidor.mhub.netdoctor.lib.tcp.TcpMananger;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorUtil;
import com.calvidor.mhub.netdoctor.lib.util.ToolHelp;
import com.calvidor.mhub.netdoctor.util.ShortCutUtils2;
import com.calvidor.mhub.netdoctor.util.Tools;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
    private static final String TAG = "MessageService";
    public TcpMananger tcpManager = null;

    /**
     * Static, so the ID keeps rising across service instances in the same process. For example,
     * the first call posts 1000, cancels 999 and moves the counter to 1001.
     */
    private static int messageNotificationID = 1000;
    private Vibrator vibrator = null;
    private static NotificationManager messageNotificatioManager = null;
    private PendingIntent messagePendingIntent = null;
    /**
     * One Notification object is reused and changed on every call. Its defaults and flags are
     * OR'ed in each time, but the same bits are set on every call.
     */
    private Notification messageNotification = null;
    private SharedPreferences sharedPreferences = null;
    private ServiceInfoManager serviceInfoManager = null;
    private HospitalInfoManager hospitalInfoManager = null;
    /**
     * Null when no heartbeat is active. It is replaced on each successful authentication and
     * cleared by StopMessageServic or by the task itself.
     */
    private sendHeartTimerTask sendheartTask;
    HospitalInfo hospitalInfo = null;
    ServerInfo serverInfo = null;
    int HospitalID;
    /**
     * Created once per service instance and shared by every heartbeat task. It is cancelled only
     * in onDestroy.
     */
    private Timer msendHeartTimer = new Timer();
    private MsgTcpCallback callback;// TCP回调接口

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound and is only driven by start commands.
        return null;
    }

    /**
     * Android runs onCreate before onStartCommand, so the preferences and both managers are ready
     * when onStartCommand first reads them.
     */
    public void onCreate() {
        Logcat.i(TAG, "服务的初始化工作！......");
        messageNotificatioManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        messageNotification = new Notification();
        sharedPreferences = getSharedPreferences(
                "UserLoginInfo", Context.MODE_PRIVATE);
        serviceInfoManager = new ServiceInfoManager(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        hospitalInfoManager = new HospitalInfoManager(this);
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logcat.i(TAG, "onStartCommand  方法执行    .........");
        // 需要从本地获取医院id
        HospitalID = sharedPreferences
                .getInt("HospitalID", 0);
        Logcat.i(TAG, "从本地获取医院id:" + HospitalID + ",查询数据库获取医院信息");
        // 通过ID 查询数据库获得服务器信息，端口，远端账号
        if (HospitalID == 0) {
            // 表示未登录
            StopMessageServic();
        } else {
            hospitalInfo = hospitalInfoManager.getHospiatlInfo(HospitalID);
            serverInfo = serviceInfoManager.getServiceInfo(HospitalID);
            // 连接tcp 服务器
            StopMessageServic();
            StartMessageServic();
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * 当收到推送消息通知的时候调用
     *
     * @param Count       未读消息数
     * @param tickerText
     * @param Description
     */
    private void CallNotification(int Count, String tickerText, String Description) {
        Logcat.i(TAG, "发送通知" + messageNotificationID);
        messageNotification.icon = R.drawable.xys_ico;
        messageNotification.tickerText = tickerText;
        messageNotification.defaults = messageNotification.defaults
                | Notification.DEFAULT_VIBRATE;
        messageNotification.defaults = messageNotification.defaults
                | Notification.DEFAULT_SOUND;
        // In Android's vibrate pattern the first value is a delay: wait 100 ms, vibrate 550, pause
        // 100, vibrate 500.
        messageNotification.vibrate = new long[]{100, 550, 100, 500};
        messageNotification.when = System.currentTimeMillis();
        messageNotification.ledARGB = Color.GREEN;
        messageNotification.ledOffMS = 1000;
        messageNotification.ledOnMS = 300;
        messageNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent messageIntent = new Intent(MessageService.this,
                DoctorMainActivity.class);
        // The field can be null, for example when the stored ID was 0. In that case the singleton
        // copy is tried, and if that is also null the extra is put as null.
        if (hospitalInfo == null) {
            Logcat.i(TAG, " 通知栏显示hospitalInfo is null");
            // 从单例中获取医院信息
            hospitalInfo = ToolHelp.getInstance().getStHospital();
            if (hospitalInfo == null) {
                Logcat.i(TAG, " 单例里拿到的  hospitalInfo is null！....");
            }
        }
        messageIntent.putExtra("HospitalInfo", hospitalInfo);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so only the
        // newest extras reach the activity.
        messagePendingIntent = PendingIntent.getActivity(MessageService.this,
                0, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        messageNotification.contentIntent = messagePendingIntent;
        messageNotification.setLatestEventInfo(MessageService.this, tickerText,
                Description, messagePendingIntent);
        messageNotificatioManager.notify(messageNotificationID,
                messageNotification);
        // Removing the previous ID keeps only the newest push notification in the bar.
        messageNotificatioManager.cancel(messageNotificationID - 1);
        messageNotificationID = messageNotificationID + 1;

        // 小米
        if (ShortCutUtils2.isXiaomiUI6()) {
            try {
                Class miuiNotificationClass = Class
                        .forName("android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Field field = miuiNotification.getClass().getDeclaredField(
                        "messageCount");
                field.setAccessible(true);
                if (Count < 1) {
                    Count = 0;
                } else if (Count > 99) {
                    Count = 99;
                }
                field.set(miuiNotification, Count);
                field = messageNotification.getClass().getField(
                        "extraNotification");
                field.setAccessible(true);
                field.set(messageNotification, miuiNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the serverInfo loaded by onStartCommand. The callback is created once and reused on
     * later restarts. The constant passed to init is the same one onMessage checks before
     * authenticating. If serverInfo is null, the method only logs and tcpManager keeps its
     * previous value.
     */
    public void StartMessageServic() {
        if (serverInfo != null) {
            String logData = "StartMessageServic ip = "
                    + serverInfo.getIpAddress() + ",port ="
                    + serverInfo.getPort();
            tcpManager = TcpMananger.getInstance(); // 打开单例
            if (callback == null) {
                callback = new MsgTcpCallback();// 创建TCP 回调
            }
            tcpManager.init(serverInfo.getIpAddress(), serverInfo.getPort(),
                    NetDoctorConstants.TCP_CONNECT_SUCCESS, callback);
            Logcat.i(TAG, "tcp服务信息:" + serverInfo.toString());
            Logcat.i(TAG, "开启tcp服务:" + logData);
        } else {
            Logcat.i(TAG, "开启tcp服务失败...获取推送服务ServerInfo 信息为null.......");

        }
    }

    /**
     * Does nothing unless a manager is held. The heartbeat task is cancelled only inside that
     * branch, while the Timer itself stays usable for later scheduling.
     */
    public void StopMessageServic() {
        if (tcpManager != null) {
            tcpManager.stop();
            tcpManager = null;
            if (msendHeartTimer != null && sendheartTask != null) {
                sendheartTask.cancel();
                sendheartTask = null;
                Logcat.i(TAG, "连接不上；将原任务从队列中移除,不发送心跳包");
            }
        }
    }

    /**
     * Used when the app is in the foreground: a short vibration, then an otherwise empty
     * notification with ID 1 that only plays the default sound. ID 1 stays below the counter that
     * starts at 1000.
     */
    private void callSoundAndVibrate() {
        vibrator.vibrate(new long[]{1000, 50, 50, 100, 50}, -1);

        NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.defaults = Notification.DEFAULT_SOUND;
        manger.notify(1, notification);
    }

    @Override
    public void onDestroy() {
        Logcat.i(TAG, "消息服务被干掉了 ......");
        // The connection and timer are shut down, then the service asks to be started again.
        StopMessageServic();
        msendHeartTimer.cancel();
        Intent sevice = new Intent(this, MessageService.class);
        startService(sevice);
        super.onDestroy();
    }

    public class MsgTcpCallback implements ITcpCallback {
        @Override
        public void onError(Exception e) {

        }

        /**
         * 当接收到消息
         *
         * @param data  byte[]推送消息内容
         * @param isEnd boolean 发送是否已经完成
         */

        @Override
        public void onReceived(byte[] data, boolean isEnd) {
            // Dispatches on the parsed message type. Types other than the two handled here are
            // ignored.
            MsgParser msg = new MsgParser(data);
            msg.parsePacket();
            if (msg.getmMsgType().equals("//sys/authen/reply")) {
                // 认证回复 消息解析 返回消息与心跳间隔
                String jsonData = msg.getmData();
                try {
                    JSONObject reply = new JSONObject(jsonData);
                    int ResultCode = reply.getInt("ResultCode");
                    String returnmessage = reply.getString("Description");
                    int HeartbeatInterval = 0;
                    // A missing or null interval gives 0. The task is then created but never
                    // scheduled. With 30, the first beat comes after 1 s and then every 30000 ms.
                    // A non-zero ResultCode schedules nothing.
                    if (reply.isNull("HeartbeatInterval")) {
                        HeartbeatInterval = 0;
                    } else {
                        HeartbeatInterval = reply.getInt("HeartbeatInterval");
                    }
                    Logcat.i(TAG, "push message recevie codemsg="
                            + returnmessage);
                    if (ResultCode == 0) {
                        // 执行循环任务更新推送服务心跳
                        Logcat.i(TAG, "心跳包的间隔 " + HeartbeatInterval);
                        // The task reference is kept even when it is not scheduled, so
                        // StopMessageServic and the task itself can cancel it. The task of an
                        // earlier authentication (before a reconnect) is cancelled first.
                        if (sendheartTask != null) {
                            sendheartTask.cancel();
                        }
                        sendheartTask = new sendHeartTimerTask();
                        if (HeartbeatInterval != 0) {
                            msendHeartTimer.schedule(sendheartTask, 1000,
                                    HeartbeatInterval * 1000);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.getmMsgType().equals(
                    "//app/doctor/NewNetDianoseNotify")) {
                // 推送消息解析
                MsgSummary stMsgSummary = NetDoctorUtil
                        .parseJosnPushMessage(msg.getmData());
                // 推送消息数据
                Logcat.i(TAG, String.valueOf(stMsgSummary));
                String pkName = MessageService.this.getPackageName();

                // A null summary from the parser only logs, and no broadcast or notification is
                // sent.
                if (stMsgSummary != null) {
                    int Count = stMsgSummary.getNewNetDiagnoseNum();
                    String ViewUrl = stMsgSummary.getUrl();
                    // There are three cases. Background or locked screen: broadcast plus a
                    // notification. Running in the foreground: broadcast plus sound and vibration.
                    // Otherwise: notification plus a shortcut count refresh. setPackage limits
                    // each broadcast to this app.
                    if (Tools.isBackground(getApplicationContext())
                            || Tools.isScreenLock(getApplicationContext())) {
                        // 应用在后台 或者屏幕锁屏
                        Intent msgIntent = new Intent("message.action.push.service.broadcast");
                        msgIntent.setPackage(pkName);
                        msgIntent.putExtra("NewNetDiagnoseNum", Count);
                        msgIntent.putExtra("ViewUrl", ViewUrl);
                        sendBroadcast(msgIntent);
                        CallNotification(Count, "网络医生提醒", stMsgSummary.getMsg());
                    } else if (Tools.isRuningApplication(
                            getApplicationContext(), pkName)) {
                        Intent msgIntent = new Intent("message.action.push.service.broadcast");
                        msgIntent.setPackage(pkName);
                        msgIntent.putExtra("NewNetDiagnoseNum", Count);
                        msgIntent.putExtra("ViewUrl", ViewUrl);
                        sendBroadcast(msgIntent);
                        callSoundAndVibrate();
                    } else {
                        Logcat.i(TAG, "应用已经退出；不在运行.... ");
                        CallNotification(Count, "网络医生提醒", stMsgSummary.getMsg());
                        // 刷新应用图标
                        Tools.refreshShortCout(MessageService.this, Count, true);
                    }
                    Logcat.i(TAG, "...........推送了" + Count + "条消息过来.......!");
                } else {
                    Logcat.i(TAG, "...........推送空消息！..............!");
                }
            }

        }

        @Override
        public void onMessage(int messageType) {
            // Only the connect-success type is handled. The request carries the token, an OS name
            // such as "android" plus the release, and the version name without its last segment,
            // so "2.3.1" is sent as "2.3".
            if (messageType == NetDoctorConstants.TCP_CONNECT_SUCCESS) {
                // TCP 连接上
                if (serverInfo == null) {
                    Logcat.i(TAG, "----------ToolHelp 获得 ServerInfo is null------------------");
                } else {
                    String osname = "android" + Build.VERSION.RELEASE;
                    String version = Tools.getVersionName(MessageService.this);
                    int index = version.lastIndexOf(".");
                    version = version.substring(0, index);
                    MsgPacket packet = new MsgPacket(
                            "//sys/authen/request",
                            serverInfo.getServername(),
                            NetDoctorUtil.jsonConnectAuthen(
                                    serverInfo.getToken(), osname,
                                    getResources().getString(R.string.app_name1), version));
                    // The packet is queued on the manager. The server's answer comes back through
                    // onReceived as "//sys/authen/reply".
                    tcpManager.addCommand(packet);
                    Logcat.i(TAG, "MessageService 消息推送TCP连接成功!");

                }
            }
        }
    }

    /**
     * Runs on the Timer's thread and sends an empty packet on each beat while the manager reports
     * a connection.
     */
    class sendHeartTimerTask extends TimerTask {
        @Override
        public void run() {
            // StopMessageServic may clear tcpManager on another thread while this runs.
            TcpMananger manager = tcpManager;
            if (manager != null && manager.isMbConnect()) {
                manager.addCommand(new MsgPacket());
            } else {
                // When the link is down, the task cancels itself and clears the shared field, so
                // the next successful authentication creates a new task.
                if (msendHeartTimer != null && sendheartTask != null) {
                    sendheartTask.cancel();
                    sendheartTask = null;
                    Logcat.i(TAG, "连接不上；将原任务从队列中移除,不发送心跳包");
                }
            }
        }
    }

}
