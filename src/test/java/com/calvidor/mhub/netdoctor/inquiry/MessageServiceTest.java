/*
 * Tests the push MessageService: after a login has saved a token, the service connects over TCP to
 * the test server's push endpoint, authenticates, sends heartbeats, and turns inquiry pushes into
 * broadcasts, tab counts, notifications and a launcher badge. Some tests log in on LoginActivity
 * and start the service from the intent that login started, while others call logIn and build the
 * service directly. After each test stopService destroys the service and stops the shared
 * TcpMananger singleton, so no connection or heartbeat timer carries over into the next test. The
 * last test checks MsgParser framing on its own.
 */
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
import com.calvidor.mhub.netdoctor.LoginActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

/** The push service on the push server that the login named, with the login's token. */
public class MessageServiceTest extends AppTestSupport {
    /**
     * Set by the tests that start the service; left null otherwise, which stopService checks.
     */
    private ServiceController<MessageService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
        // The TCP manager is a singleton that outlives the service, so it is stopped separately.
        TcpMananger.getInstance().stop();
    }

    /**
     * Logs doctor1 in on the login screen, starts the service that the login started and waits for
     * its push login; returns the intent of the main screen the login opened.
     */
    private Intent logInAndStartService() throws Exception {
        LoginActivity a = login();
        enter(a, "doctor1", "123456");
        answerLoginPage(a);
        Intent main = nextStarted();
        // Uses the service intent the login screen actually started; startCommand(0, 1) passes
        // flags 0 and start id 1.
        service = Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        // The push login is counted once the server holds one push connection.
        assertTrue(waitFor(() -> server.pushConnections() == 1));
        return main;
    }

    @Test
    public void authenticatesBeatsAndCountsNewInquiriesOnMainScreen() throws Exception {
        DoctorMainActivity main = launch(DoctorMainActivity.class, logInAndStartService()).get();
        // Reporting the main screen as the top task makes the service update the tab count and
        // post no notification, unlike notifiesAndBadgesWhenAppIsNotRunning.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // The server records the push login's sender name and JSON body.
        assertEquals("PushService", server.pushAuthen()[0]);
        JSONObject authen = JSON.parseObject(server.pushAuthen()[1]);
        assertEquals(new ServiceInfoManager(app).getServiceInfo(1).getToken(), authen.getString("token"));
        assertEquals("android" + Build.VERSION.RELEASE, authen.getString("PlatformOS"));
        assertEquals("1", authen.getString("ClientAppVersion"));
        // the authen reply starts the heartbeat, the first one after 1 s
        assertTrue(waitFor(() -> server.heartbeats() > 0));
        server.newInquiry(2051); // another doctor's: no notice here
        server.newInquiry(2050);
        assertTrue(waitFor(() -> "问诊(2)".equals(
                tabText(main, NetDoctorConstants.TAB_TAG_INQUIRY))));
        // Only the doctor's own inquiry may produce a MSG_PUSH_ACTION broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> NetDoctorConstants.MSG_PUSH_ACTION.equals(i.getAction())).count());
    }

    @Test
    public void tokenNoLoginGaveIsRefused() throws Exception {
        logIn();
        ServerInfo s = new ServiceInfoManager(app).getServiceInfo(1);
        // A token that no login issued, so the push server must reject it.
        s.setToken("7");
        new ServiceInfoManager(app).saveServiceInfo(s);
        service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> server.pushAuthen() != null));
        Thread.sleep(2000); // a heartbeat would follow an accepted login after 1 s
        assertEquals(0, server.heartbeats());
        // After refusing the login the server holds no connection.
        assertEquals(0, server.pushConnections());
    }

    @Test
    public void reconnectLeavesOneHeartbeat() throws Exception {
        logIn();
        service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> server.heartbeats() == 1));
        long first = System.currentTimeMillis();
        // the network drops the link; the app connects and authenticates again 5 s later
        ((Socket) ReflectionHelpers.getField(TcpMananger.getInstance(), "mSocket")).close();
        assertTrue(waitFor(() -> server.heartbeats() == 2));
        // Sleeps until 32 s after the first beat; if the first link's timer were still running, a
        // third heartbeat would have arrived by then.
        Thread.sleep(first + 32000 - System.currentTimeMillis()); // the first link's 30 s beat is due by now
        assertEquals(2, server.heartbeats());
    }

    @Test
    public void notifiesAndBadgesWhenAppIsNotRunning() throws Exception {
        logInAndStartService();
        server.newInquiry(2050);
        // the notification comes first, then the launcher badge
        assertTrue(waitFor(() -> badge() == 2));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("网络医生提醒", n.tickerText);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DoctorMainActivity.class.getName(), name(open));
        // Tapping the notification opens the main screen for hospital 1.
        assertEquals(1, ((HospitalInfo) open.getSerializableExtra("HospitalInfo")).getHospitalID());
    }

    private int badge() {
        // Scans all broadcasts in order and keeps the badge_count of the last BADGE_COUNT_UPDATE;
        // stays -1 when none was sent.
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
        // The parser takes nothing from the buffer and does not report a complete packet.
        assertEquals(0, q.parsePacket());
        assertFalse(q.isCompletePacket());
    }
}
