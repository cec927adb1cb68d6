/*
 * Exercises the IM screens against the test server and a signed-in IM session. Covered are the
 * group list, chat, phrase picking, the member list with its search, letter sidebar and
 * service-pack filter, and the member search that adds someone to a group. Each test launches an
 * activity and waits on ListView counts for the loads that finish later. It follows started
 * intents with launch, and results with returnResult. Server tables are changed and read while
 * holding the store's lock.
 */
package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.calvidor.zzq.hxsdkhelperlib.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chatuidemo.domain.PatientInfo;
import com.easemob.chatuidemo.widget.LetterSidebar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The IM screens: groups, group chat, the member list with its service-pack filter, member search. */
public class ChatTest extends AppTestSupport {
    @Before
    public void setUp() throws Exception {
        // Runs before every test: the app login first, then the IM sign-in.
        logIn();
        signInIm();
    }

    /** Adds n members named prefix+i, in no IM group, to the doctor's first service pack. */
    private void addPatients(String prefix, int n) {
        // Holding the store's lock keeps each new patient row and its pack membership added
        // together.
        synchronized (server.store()) {
            for (int i = 0; i < n; i++) {
                JSONObject p = new JSONObject();
                // IDs count up from 2000. For example, n=3 gives 2000, 2001 and 2002, each also
                // appended to the first pack's Patients list.
                p.put("PatientID", 2000 + i);
                p.put("PatientName", prefix + i);
                p.put("Account", "p" + i);
                p.put("ImgUrl", "");
                server.store().table("patients").add(p);
                server.store().table("srvpacks").getJSONObject(0).getJSONArray("Patients").add(2000 + i);
            }
        }
    }

    /** Picks 高血压随访套餐 (王小明 only) on the member list's service-pack screen; returns the request. */
    private IntentForResult pickHypertensionPack(PatientListActivity a) throws Exception {
        a.findViewById(R.id.ib_tariff).performClick();
        // The tariff button starts the pack screen for a result. That request is what gets
        // launched and answered below.
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        TariffActivity t = launch(TariffActivity.class, request.intent).get();
        final ListView packs = t.findViewById(R.id.lv_tariff_category);
        // Two packs are listed, and position 1 is the one picked.
        assertTrue(waitFor(() -> packs.getCount() == 2));
        packs.performItemClick(null, 1, 1);
        // Delivers the pack screen's result to the member list, as the system would on return.
        returnResult(a, request.intent, t);
        return request;
    }

    @Test
    public void groupsListNewestConversationFirstAndOpensChatAndContacts() throws Exception {
        // Received before launch, so this group holds the newest conversation and sorts first.
        receive(CONSULT, "医生您好");
        GroupsActivity a = launch(GroupsActivity.class, new Intent(app, GroupsActivity.class)).get();
        ListView list = a.findViewById(R.id.list);
        assertEquals(CONSULT, ((EMGroup) list.getItemAtPosition(0)).getGroupId());
        list.performItemClick(null, 0, 0);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), name(chat));
        assertEquals(CONSULT, chat.getStringExtra("groupId"));
        // The chat intent carries a GroupCount extra, which is 2 for this group.
        assertEquals(2, chat.getIntExtra("GroupCount", 0));
        a.findViewById(R.id.ib_contacts).performClick();
        assertEquals(PatientListActivity.class.getName(), name(nextStarted()));
    }

    @Test
    public void chatShowsConversationSendsAndArchives() throws Exception {
        receive(VIP, "头痛三天");
        ChatActivity a = launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("groupId", VIP)).get();
        assertEquals("张医生VIP群", ((TextView) a.findViewById(R.id.tv_chat_title)).getText().toString());
        final ListView list = a.findViewById(R.id.lv_messages);
        // Each row is the sender and the text joined as "sender: text".
        assertEquals("1001: 头痛三天", list.getItemAtPosition(0));
        // Opening the chat marks its messages read, leaving the unread count at 0.
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
        ((EditText) a.findViewById(R.id.et_message)).setText("请按时服药");
        a.sendMessage(null);
        assertEquals("doc_2050: 请按时服药", list.getItemAtPosition(1));
        // The sent text is stored as the second row of immessages, after the received one.
        assertEquals("请按时服药", server.store().table("immessages").getJSONObject(1).getString("Text"));
        receive(VIP, "好的");
        assertTrue(waitFor(() -> list.getCount() == 3));
        assertEquals("1001: 好的", list.getItemAtPosition(2));
        // A message that arrives while the chat is open is counted as read at once.
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
        // The archive record arrives later, so the test polls for exactly one record carrying the
        // doctor's message.
        assertTrue(waitFor(() -> server.store().table("chatrecords").size() == 1));
        JSONObject r = server.store().table("chatrecords").getJSONObject(0);
        assertEquals(VIP, r.getString("GroupId"));
        assertEquals("doc_2050", r.getString("SendUser"));
        assertEquals("请按时服药", r.getString("MsgContent"));
    }

    @Test
    public void chatTakesAPhraseAndOpensMemberSearch() throws Exception {
        ChatActivity a = launch(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("groupId", VIP)).get();
        // Opens the phrase list for a result. The second phrase is picked and returned into the
        // message box.
        a.choosePhrase(null);
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        ChooseCommonLanguageActivity c = launch(ChooseCommonLanguageActivity.class, request.intent).get();
        final ListView phrases = c.findViewById(R.id.list_language);
        assertTrue(waitFor(() -> phrases.getCount() == 2));
        phrases.performItemClick(null, 1, 1);
        returnResult(a, request.intent, c);
        assertEquals("请按时服药，注意休息。", ((EditText) a.findViewById(R.id.et_message)).getText().toString());
        // addMember starts the member search for this chat's group id.
        a.addMember(null);
        Intent search = nextStarted();
        assertEquals(SearchUserInfo.class.getName(), name(search));
        assertEquals(VIP, search.getStringExtra("groupId"));
    }

    @Test
    public void patientRowOpensItsChatItsGroupsOrAToast() throws Exception {
        // One extra patient with no group makes three rows: two seeded, one added.
        addPatients("Amy", 1);
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 3));
        list.performItemClick(null, 1, 1); // 赵丽: the VIP group only
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), name(chat));
        assertEquals(VIP, chat.getStringExtra("groupId"));
        list.performItemClick(null, 2, 2); // no group
        assertEquals("该会员没有加入任何群组", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0); // 王小明: two groups
        Intent groups = nextStarted();
        assertEquals(GroupListActivity.class.getName(), name(groups));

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
        // Clearing the query restores both groups and hides the clear button.
        g.findViewById(R.id.search_clear).performClick();
        assertTrue(waitFor(() -> groupList.getCount() == 2));
        assertEquals(View.INVISIBLE, g.findViewById(R.id.search_clear).getVisibility());
    }

    @Test
    public void searchBoxFiltersByNamePrefix() throws Exception {
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        EditText query = a.findViewById(R.id.query);
        // This search filter applies at once, so the count is checked without waiting. It matches
        // on the start of the name.
        query.setText("赵");
        assertEquals(1, list.getCount());
        assertEquals("赵丽", ((PatientInfo) list.getItemAtPosition(0)).getPatientName());
        // An empty query restores every member.
        query.setText("");
        assertEquals(2, list.getCount());
    }

    @Test
    public void letterSidebarScrollsToFirstPatientOfThatLetter() throws Exception {
        // Twenty patients named Amy0 to Amy19 bring the list to 22 rows.
        addPatients("Amy", 20);
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 22));
        LetterSidebar bar = a.findViewById(R.id.cityLetterListView);
        // With 27 equal slots, y = 1.5/27 of the height is the middle of the second slot. For a
        // 270 px bar that is 15 px, inside the 10–20 px slot marked 'A'.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bar.getHeight() * 1.5f / 27, 0)); // 'A'
        TextView tip = a.findViewById(R.id.sidebar_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("A", tip.getText().toString());
        // Idling two seconds lets the posted scroll run. Position 2 is the first row under A in
        // this list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, list.getFirstVisiblePosition());
    }

    @Test
    public void servicePackFilterAndItsReset() throws Exception {
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        IntentForResult request = pickHypertensionPack(a);
        final TextView title = a.findViewById(R.id.contactlist_title).findViewById(R.id.id_main_title);
        // The title switches to the pack's name and the list keeps only that pack's single member.
        assertTrue(waitFor(() -> "高血压随访套餐的会员".equals(title.getText().toString())));
        assertEquals(1, list.getCount());

        // A fresh pack screen answers the same request with "all", which resets the title and the
        // full list.
        TariffActivity t = launch(TariffActivity.class, new Intent(app, TariffActivity.class)).get();
        t.findViewById(R.id.tv_all_tariff).performClick();
        returnResult(a, request.intent, t);
        assertEquals("我的会员", title.getText().toString());
        assertEquals(2, list.getCount());
        EditText query = a.findViewById(R.id.query);
        query.setText("赵"); // searches everyone again
        assertEquals(1, list.getCount());
    }

    @Test
    public void backFromAServicePackSearchesEveryoneAgain() throws Exception {
        PatientListActivity a = launch(PatientListActivity.class, new Intent(app, PatientListActivity.class)).get();
        final ListView list = a.findViewById(R.id.contact_list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        pickHypertensionPack(a);
        assertTrue(waitFor(() -> list.getCount() == 1));
        // Finishing the screen while a pack is picked drops the filter at once. Later searches
        // then cover every member.
        a.finish();
        assertEquals(2, list.getCount());
        ((EditText) a.findViewById(R.id.query)).setText("赵");
        assertEquals(1, list.getCount());
    }

    @Test
    public void searchFindsAMemberAndAddsHimToTheGroup() throws Exception {
        SearchUserInfo a = launch(SearchUserInfo.class, new Intent(app, SearchUserInfo.class).putExtra("groupId", CONSULT)).get();
        ((EditText) a.findViewById(R.id.query)).setText("chengang"); // an account
        a.findViewById(R.id.btn_searchUserinfo).performClick();
        final ListView list = a.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getCount() == 1));
        list.performItemClick(null, 0, 0);
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The confirmation is an activity started for a result and launched from that request.
        AlertDialog confirm = launch(AlertDialog.class, request.intent).get();
        assertEquals("确定是否将此人添加到群里？", ((TextView) confirm.findViewById(R.id.tv_alert_msg)).getText().toString());
        confirm.ok(null);
        // The result goes back only after ok, and only then does the add request run.
        returnResult(a, request.intent, confirm);
        assertTrue(waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (server.store()) {
            // Group 1 on the server now holds member 1003, read while holding the store's lock.
            JSONArray members = server.store().table("groups").getJSONObject(1).getJSONArray("Members");
            assertTrue(members.contains("1003"));
        }
    }

    @Test
    public void searchByAChineseName() throws Exception {
        SearchUserInfo a = launch(SearchUserInfo.class, new Intent(app, SearchUserInfo.class).putExtra("groupId", VIP)).get();
        ((EditText) a.findViewById(R.id.query)).setText("陈刚");
        a.findViewById(R.id.btn_searchUserinfo).performClick();
        final ListView list = a.findViewById(R.id.list);
        // A search by name also returns exactly one match.
        assertTrue(waitFor(() -> list.getCount() == 1));
    }

    @Test
    public void searchForAnUnknownAccount() throws Exception {
        SearchUserInfo a = launch(SearchUserInfo.class, new Intent(app, SearchUserInfo.class).putExtra("groupId", VIP)).get();
        ((EditText) a.findViewById(R.id.query)).setText("nobody");
        a.findViewById(R.id.btn_searchUserinfo).performClick();
        // An unknown account gives this toast and leaves the list empty.
        assertTrue(waitFor(() -> "帐号不存在！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(((ListView) a.findViewById(R.id.list)).getCount() > 0);
    }
}
