package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.hxsdkhelperlib.HXLoginStateManager;
import com.calvidor.zzq.hxsdkhelperlib.R;
import com.calvidor.zzq.hxsdkhelperlib.SingletonApplication;
import com.calvidor.zzq.hxsdkhelperlib.TokenManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.domain.PatientInfo;
import com.easemob.chatuidemo.widget.LetterSidebar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/** The IM screens: groups, group chat, the member list with its service-pack filter, member search. */
public class ChatTest extends AppTestSupport {
    /** Doctor 2050's groups in the server's seed: a VIP group (members 1001, 1002) and a consult group (1001). */
    public static final String VIP = "148000000000001", CONSULT = "148000000000002";

    @Before
    public void logIn() throws Exception {
        logIn(app, server);
    }

    /**
     * What login leaves for doctor 2050 (expert 301, hospital 1): the prefs, the expert and hospital
     * rows, the IM sign-in and the doctor's IM groups (fresh IM state for each test).
     */
    public static void logIn(Application app, StubServer server) throws Exception {
        for (Class<?> c : new Class<?>[] {EMChatManager.class, EMGroupManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            f.set(null, k.newInstance());
        }
        String base = server.baseUrl();
        SharedPreferencesUtils.put(app, "get_doc_id", 2050);
        SharedPreferencesUtils.put(app, "IMAPI", base);
        SharedPreferencesUtils.put(app, "UserWebApi", base);
        TokenManager.saveTokenUrl(app, base + "/Issuer");
        app.getSharedPreferences("UserLoginInfo", 0).edit().putInt("ExpertID", 301).putInt("HospitalID", 1).commit();
        ExpertInfo expert = new ExpertInfo();
        expert.setExpertID(301);
        expert.setDrID(2050);
        new ExpertInfoManager(app).saveExpertInfo(expert);
        new HospitalInfoManager(app).saveHospitalInfo(
                new HospitalInfo(1, "示范人民医院", "", "", "", "", "", "netdoctor", "", "", 0, 1, 1, base));
        SingletonApplication.getInstance().setSearchUrl(base);
        new HXLoginStateManager(app).setLoginState(true, "hxlogin success");
        EMChatManager.getInstance().login("doc_2050", "", new EMChatManager.EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }
        });
        for (String[] g : new String[][] {{VIP, "张医生VIP群"}, {CONSULT, "张医生咨询群"}}) {
            EMGroup group = new EMGroup(g[0]);
            group.setGroupName(g[1]);
            EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
        }
    }

    /** An unread message from patient 1001 arrives in the group. */
    public static void receive(String groupId, String text) {
        EMMessage m = EMMessage.createTxtSendMessage(text, groupId);
        m.setFrom("1001");
        m.setUnread(true);
        EMChatManager.getInstance().getConversation(groupId).addMessage(m);
    }

    /** Adds n members named prefix+i, in no IM group, to the doctor's first service pack. */
    private void addPatients(String prefix, int n) {
        synchronized (server.store()) {
            for (int i = 0; i < n; i++) {
                JSONObject p = new JSONObject();
                p.put("PatientID", 2000 + i);
                p.put("PatientName", prefix + i);
                p.put("Account", "p" + i);
                p.put("ImgUrl", "");
                server.store().table("patients").add(p);
                server.store().table("srvpacks").getJSONObject(0).getJSONArray("Patients").add(2000 + i);
            }
        }
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void returnResult(Activity caller, IntentForResult request, Activity callee) {
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void groupsListNewestConversationFirstAndOpensChatAndContacts() throws Exception {
        receive(CONSULT, "医生您好");
        GroupsActivity a = launch(GroupsActivity.class, new Intent(app, GroupsActivity.class)).get();
        ListView list = a.findViewById(R.id.list);
        assertEquals(CONSULT, ((EMGroup) list.getItemAtPosition(0)).getGroupId());
        list.performItemClick(null, 0, 0);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), started(chat));
        assertEquals(CONSULT, chat.getStringExtra("groupId"));
        assertEquals(2, chat.getIntExtra("GroupCount", 0));
        a.findViewById(R.id.ib_contacts).performClick();
        assertEquals(PatientListActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void chatShowsConversationSendsAndArchives() throws Exception {
        receive(VIP, "头痛三天");
        ChatActivity a = launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("groupId", VIP)).get();
        ListView list = a.findViewById(R.id.lv_messages);
        assertEquals("1001: 头痛三天", list.getItemAtPosition(0));
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
        ((EditText) a.findViewById(R.id.et_message)).setText("请按时服药");
        a.sendMessage(null);
        assertEquals("doc_2050: 请按时服药", list.getItemAtPosition(1));
        assertEquals("请按时服药", EMChatManager.getInstance().getConversation(VIP).getLastMessage().getText());
        assertTrue(waitFor(() -> server.store().table("chatrecords").size() == 1));
        JSONObject r = server.store().table("chatrecords").getJSONObject(0);
        assertEquals(VIP, r.getString("GroupId"));
        assertEquals("doc_2050", r.getString("SendUser"));
        assertEquals("请按时服药", r.getString("MsgContent"));
    }

    @Test
    public void chatTakesAPhraseAndOpensMemberSearch() throws Exception {
        ChatActivity a = launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("groupId", VIP)).get();
        a.choosePhrase(null);
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        ChooseCommonLanguageActivity c = launch(ChooseCommonLanguageActivity.class, request.intent).get();
        final ListView phrases = c.findViewById(R.id.list_language);
        assertTrue(waitFor(() -> phrases.getCount() == 2));
        phrases.performItemClick(null, 1, 1);
        returnResult(a, request, c);
        assertEquals("请按时服药，注意休息。", ((EditText) a.findViewById(R.id.et_message)).getText().toString());
        a.addMember(null);
        Intent search = nextStarted();
        assertEquals(SearchUserInfo.class.getName(), started(search));
        assertEquals(VIP, search.getStringExtra("groupId"));
    }

    @Test
    public void patientRowOpensItsChatItsGroupsOrAToast() throws Exception {
        addPatients("Amy", 1);
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 3));
        list.performItemClick(null, 1, 1); // 赵丽: the VIP group only
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), started(chat));
        assertEquals(VIP, chat.getStringExtra("groupId"));
        list.performItemClick(null, 2, 2); // no group
        assertEquals("该会员没有加入任何群组", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0); // 王小明: two groups
        Intent groups = nextStarted();
        assertEquals(GroupListActivity.class.getName(), started(groups));

        GroupListActivity g = launch(GroupListActivity.class, groups).get();
        assertEquals("王小明群列表", ((TextView) g.findViewById(R.id.group_title).findViewById(R.id.id_main_title)).getText().toString());
        final ListView groupList = g.findViewById(R.id.list);
        assertEquals(2, groupList.getCount());
        ((EditText) g.findViewById(R.id.query)).setText("张医生咨");
        assertTrue(waitFor(() -> groupList.getCount() == 1));
        groupList.performItemClick(null, 0, 0);
        chat = nextStarted();
        assertEquals(CONSULT, chat.getStringExtra("groupId"));
        assertEquals(2, chat.getIntExtra("GroupCount", 0));
    }

    @Test
    public void searchBoxFiltersByNamePrefix() throws Exception {
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        EditText query = a.findViewById(R.id.query);
        query.setText("赵");
        assertEquals(1, list.getCount());
        assertEquals("赵丽", ((PatientInfo) list.getItemAtPosition(0)).getPatientName());
        query.setText("");
        assertEquals(2, list.getCount());
    }

    @Test
    public void letterSidebarScrollsToFirstPatientOfThatLetter() throws Exception {
        addPatients("Amy", 20);
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 22));
        LetterSidebar bar = a.findViewById(R.id.cityLetterListView);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bar.getHeight() * 1.5f / 27, 0)); // 'A'
        TextView tip = a.findViewById(R.id.sidebar_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("A", tip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, list.getFirstVisiblePosition());
    }

    @Test
    public void servicePackFilterAndItsReset() throws Exception {
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        a.findViewById(R.id.ib_tariff).performClick();
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        TariffActivity t = launch(TariffActivity.class, request.intent).get();
        final ListView packs = t.findViewById(R.id.lv_tariff_category);
        assertTrue(waitFor(() -> packs.getCount() == 2));
        packs.performItemClick(null, 1, 1); // 高血压随访套餐: 王小明 only
        returnResult(a, request, t);
        final TextView title = a.findViewById(R.id.contactlist_title).findViewById(R.id.id_main_title);
        assertTrue(waitFor(() -> "高血压随访套餐的会员".equals(title.getText().toString())));
        assertEquals(1, list.getCount());

        t = launch(TariffActivity.class, new Intent(app, TariffActivity.class)).get();
        t.findViewById(R.id.tv_all_tariff).performClick();
        returnResult(a, request, t);
        assertEquals("我的会员", title.getText().toString());
        assertEquals(2, list.getCount());
        a.finish();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchFindsAMemberAndAddsHimToTheGroup() throws Exception {
        SearchUserInfo a = launch(SearchUserInfo.class, new Intent(app, SearchUserInfo.class).putExtra("groupId", CONSULT)).get();
        ((EditText) a.findViewById(R.id.query)).setText("chengang"); // an account (the request carries one byte a character)
        a.findViewById(R.id.btn_searchUserinfo).performClick();
        final ListView list = a.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getCount() == 1));
        list.performItemClick(null, 0, 0);
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        AlertDialog confirm = launch(AlertDialog.class, request.intent).get();
        assertEquals("确定是否将此人添加到群里？", ((TextView) confirm.findViewById(R.id.tv_alert_msg)).getText().toString());
        confirm.ok(null);
        returnResult(a, request, confirm);
        assertTrue(waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (server.store()) {
            JSONArray members = server.store().table("groups").getJSONObject(1).getJSONArray("Members");
            assertTrue(members.contains("1003"));
        }
    }

    @Test
    public void searchForAnUnknownAccount() throws Exception {
        SearchUserInfo a = launch(SearchUserInfo.class, new Intent(app, SearchUserInfo.class).putExtra("groupId", VIP)).get();
        ((EditText) a.findViewById(R.id.query)).setText("nobody");
        a.findViewById(R.id.btn_searchUserinfo).performClick();
        assertTrue(waitFor(() -> "帐号不存在！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(((ListView) a.findViewById(R.id.list)).getCount() > 0);
    }
}
