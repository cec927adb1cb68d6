package com.calvidor.mhub.netdoctor.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.DoctorMainActivity;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.ServerInfo;
import com.calvidor.mhub.netdoctor.lib.manager.ServiceInfoManager;
import com.calvidor.mhub.netdoctor.lib.msg.MsgPacket;
import com.calvidor.mhub.netdoctor.lib.msg.MsgParser;
import com.calvidor.mhub.netdoctor.lib.tcp.TcpMananger;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;

/** J29: the push service on the hospital's push server stored in mb_push_service_info. */
public class MessageServiceTest extends AppTestSupport {
    private ServiceController<MessageService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
        TcpMananger.getInstance().stop();
    }

    /** Stores the hospital's push server as the app's tables hold it, starts the service, waits for its login. */
    private void startService() throws Exception {
        assertTrue(new ServiceInfoManager(app).saveServiceInfo(
                new ServerInfo("1", "127.0.0.1", server.pushPort(), "7", 1, "PushService")));
        service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> server.pushConnections() == 1));
    }

    @Test
    public void authenticatesBeatsAndCountsNewInquiriesOnMainScreen() throws Exception {
        DoctorMainActivity main = openMain();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        startService();
        assertEquals("PushService", server.pushAuthen()[0]);
        JSONObject authen = JSON.parseObject(server.pushAuthen()[1]);
        assertEquals("7", authen.getString("token"));
        assertEquals("android" + Build.VERSION.RELEASE, authen.getString("PlatformOS"));
        assertEquals("1", authen.getString("ClientAppVersion"));
        // the authen reply starts the heartbeat, the first one after 1 s
        assertTrue(waitFor(() -> server.heartbeats() > 0));
        server.newInquiry(2050);
        assertTrue(waitFor(() -> "问诊(2)".equals(
                tabText(main, NetDoctorConstants.TAB_TAG_INQUIRY))));
    }

    @Test
    public void notifiesAndBadgesWhenAppIsNotRunning() throws Exception {
        logIn();
        startService();
        server.newInquiry(2050);
        // the notification comes first, then the launcher badge
        assertTrue(waitFor(() -> badge() == 2));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("网络医生提醒", n.tickerText);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DoctorMainActivity.class.getName(), name(open));
        assertEquals(1, ((HospitalInfo) open.getSerializableExtra("HospitalInfo")).getHospitalID());
    }

    private int badge() {
        int count = -1;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            count = "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()) ? i.getIntExtra("badge_count", 0) : count;
        }
        return count;
    }

    @Test
    public void parserTakesNoFrameWithATrailingByteAsOne() {
        byte[] frame = new MsgPacket("//sys/authen/reply", "PushService", "{\"Description\":\"成功\"}").toByteArray();
        // a buffer holding more than one frame is not taken as one
        MsgParser q = new MsgParser(Arrays.copyOf(frame, frame.length + 1));
        assertEquals(0, q.parsePacket());
        assertFalse(q.isCompletePacket());
    }
}
