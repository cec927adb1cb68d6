/*
 * Robolectric tests of the main screen, each starting from openMain's logged-in state against the
 * test server. They check that each tab's intent opens the expected screen and URL, and that the
 * message pull stores the server's messages for DrID 2050. They also check that a later pull adds
 * only newer messages without resetting read flags, and that a failed pull is logged.
 */
package com.calvidor.mhub.netdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.mhub.netdoctor.jkq.JkqActivity;
import com.calvidor.mhub.netdoctor.lib.bean.PushMessageDs;
import com.calvidor.mhub.netdoctor.lib.manager.PushMessageManager;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.message.MessageActivity;
import com.calvidor.mhub.netdoctor.my.MySelfActivity;
import com.calvidor.mhub.netdoctor.view.PatientWebviewActivity;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The main screen: its tabs and the messages it pulls. */
public class DoctorMainActivityTest extends AppTestSupport {

    /**
     * Reads the local store for user 2050, the DrID that logIn sets up.
     */
    private List<PushMessageDs> stored() {
        return new PushMessageManager(app).getAllPushMessage(2050);
    }

    @Test
    public void tabsHostTheirScreensAndMessagesArePulled() throws Exception {
        DoctorMainActivity main = openMain();
        String base = server.baseUrl();
        assertEquals(base + "/Medical/Home/NetWorkMedicalList", openTab(main,
                NetDoctorConstants.TAB_TAG_INQUIRY, WebviewActivity.class).getIntent().getStringExtra("url"));
        assertEquals(base + "/Patients/Patient/Index", openTab(main,
                NetDoctorConstants.TAB_TAG_PATIENT, PatientWebviewActivity.class).getIntent().getStringExtra("url"));
        assertEquals(base + "/Medical/Home/NetWorkConsultList", openTab(main,
                NetDoctorConstants.TAB_TAG_CONSULT, WebviewActivity.class).getIntent().getStringExtra("url"));
        assertEquals(base + "/Home/WorkStation", openTab(main,
                NetDoctorConstants.TAB_TAG_WORK, WebviewActivity.class).getIntent().getStringExtra("url"));
        openTab(main, NetDoctorConstants.TAB_TAG_JKQ, JkqActivity.class);
        openTab(main, NetDoctorConstants.TAB_TAG_MYSELF, MySelfActivity.class);
        MessageActivity messages = openTab(main, NetDoctorConstants.TAB_TAG_MESSAGE, MessageActivity.class);
        // the pull ends with eventbus_new_push_date_msg, which reloads the open message list
        assertTrue(waitFor(() -> ((ListView) messages.findViewById(R.id.lv_message)).getCount() == 2));
        // The first stored row carries the server's message title and is filed under the logged-in
        // doctor's ID.
        assertEquals("用户咨询", stored().get(0).getMessageTitle());
        assertEquals(2050, stored().get(0).getUserId());
    }

    @Test
    public void laterPullsOnlyNewerMessagesAndKeepsReadFlags() throws Exception {
        openMain();
        // Waits for the first pull to land its two rows, so that the row marked read below exists
        // in the store.
        assertTrue(waitFor(() -> stored() != null && stored().size() == 2));
        PushMessageDs read = stored().get(0);
        read.setIsRead(1);
        new PushMessageManager(app).updateDateMessageRedPoint(read);
        // A copy of the first server message gets a new Id and a CreateTime of now, cut to whole
        // seconds (12345 ms becomes 12000). That makes it newer than the stored messages.
        JSONObject m = (JSONObject) ((JSONObject) server.store().table("messages").get(0)).clone();
        m.put("Id", 3);
        m.put("CreateTime", System.currentTimeMillis() / 1000 * 1000);
        server.store().table("messages").add(m);
        // Opening the main screen again runs a second pull.
        openMain();
        assertTrue(waitFor(() -> stored().size() == 3));
        // The new message sorts first, and the read flag set above survives on the older row, now
        // at index 1.
        assertEquals(3, stored().get(0).getId());
        assertEquals(1, stored().get(1).getIsRead());
    }

    @Test
    public void failedPullIsLogged() throws Exception {
        server.store().table("messages").add(null); // the message server fails: HTTP 500, a text body
        openMain();
        // Passes once the DoctorMainActivity tag logs the failure text together with status 500.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("DoctorMainActivity").stream()
                .anyMatch(l -> "拉取消息失败:500".equals(l.msg))));
    }
}
