/*
 * Drives the IM screens against the test server: the health circle tab's unread badge and its two
 * entries, the web page activity that shows chat history, plays voice clips and routes links, and
 * the IM test login. Each test starts logged in through setUp. Intents a screen starts are read
 * back with nextStarted and then launched by hand, so each test checks one screen after another.
 * The tab tests sign into IM before the tab opens, since the badge and the VIP chat count come
 * from groups the IM SDK holds.
 */
package com.calvidor.mhub.netdoctor.jkq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.hxlogin;
import com.calvidor.mhub.netdoctor.inquiry.InquiryTest;
import com.calvidor.zzq.hxsdkhelperlib.WebViewActivity;
import com.easemob.applib.utils.Tools;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.GroupsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The IM entries: the health circle tab, its circle page, the IM test login. */
public class JkqActivityTest extends AppTestSupport {

    /**
     * logIn runs before every test, so each screen opens with the session it sets up.
     */
    @Before
    public void setUp() {
        logIn();
    }

    /**
     * The assertion fails if the latest dialog is still showing when waitFor gives up, so callers
     * only click rows after that dialog has closed.
     */
    private JkqActivity openTabAndWaitForGroups() throws Exception {
        JkqActivity a = launch(JkqActivity.class, new Intent(app, JkqActivity.class)).get();
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return a;
    }

    @Test
    public void circleTabShowsUnreadOpensVipChatAndCirclePage() throws Exception {
        // Signs into IM before the tab opens; the next test shows that a VIP group the SDK does
        // not hold is left out of the count.
        signInIm();
        JkqActivity a = openTabAndWaitForGroups();
        final TextView badge = a.findViewById(R.id.tvs_unread_groups);
        // With nothing received yet the badge is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // One incoming message in the VIP group raises the badge to exactly "1".
        receive(VIP, "医生您好");
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("1", badge.getText().toString());
        // The forum row goes straight to the VIP chat; its extras carry the group id, the VIP flag
        // and a member count of 2.
        a.findViewById(R.id.rlyt_exchange_forum).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), name(chat));
        assertEquals(VIP, chat.getStringExtra("groupId"));
        assertTrue(chat.getBooleanExtra("GroupVip", false));
        assertEquals(2, chat.getIntExtra("GroupCount", 0));
        ChatActivity c = launch(ChatActivity.class, chat).get();
        assertEquals("张医生VIP群", ((TextView) c.findViewById(R.id.tv_chat_title)).getText().toString());
        // Opening the chat marks the message read, and the tab's badge hides again without the tab
        // being reopened.
        assertTrue(waitFor(() -> badge.getVisibility() == View.INVISIBLE));

        // The group chat row opens the circle login page with "?fromapp" on the server's base URL,
        // and the web view loads exactly that URL.
        a.findViewById(R.id.rlyt_exchange_groupchat).performClick();
        Intent web = nextStarted();
        String url = server.baseUrl() + "/Medical/Circle/CycleLogin?fromapp";
        assertEquals(url, web.getStringExtra("url"));
        WebViewActivity page = launch(WebViewActivity.class, web).get();
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void aVipGroupTheImSdkDoesNotHoldIsNotCounted() throws Exception {
        signInIm();
        // Both edits are made while holding the store's monitor, so they land together for any
        // code that also synchronizes on the store.
        synchronized (server.store()) { // the server's only VIP group of the doctor: 李医生VIP群
            // Row 0's GroupType becomes "0" and doc_2050 joins row 2; the doctor's one remaining
            // VIP group is then not held by the SDK, so the forum row falls back to
            // GroupsActivity.
            server.store().table("groups").getJSONObject(0).put("GroupType", "0");
            server.store().table("groups").getJSONObject(2).getJSONArray("Members").add("doc_2050");
        }
        openTabAndWaitForGroups().findViewById(R.id.rlyt_exchange_forum).performClick();
        assertEquals(GroupsActivity.class.getName(), name(nextStarted()));
    }

    @Test
    public void chatHistoryLinksOpenInANewPageAndItsVoicesAreDownloadedThenPlayed() throws Exception {
        // InquiryTest.players collects the MediaPlayers created from here on, for assertPlaysToEnd
        // to check later.
        List<MediaPlayer> players = InquiryTest.players();
        String history = server.baseUrl() + "/Medical/IM/HistoryList?fromapp&hxGroupId=" + VIP;
        WebViewActivity page = launch(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", history)).get();
        WebView view = web(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // onPageStarted is fed the history URL before the link check, as a real load would; the
        // detail link is then intercepted (returns true) and sent to a new WebViewActivity with
        // that URL.
        client.onPageStarted(view, history, null);
        String link = server.baseUrl() + "/Medical/IM/HistoryDetail?id=1";
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        Intent next = nextStarted();
        assertEquals(WebViewActivity.class.getName(), name(next));
        assertEquals(link, next.getStringExtra("url"));

        // The local name is the text after the last '/', so here it is the whole
        // "files.ashx?file=…" part, query included.
        String voice = server.baseUrl() + "/files.ashx?file=%5CNetDiagnose%5CVoice%5C20240102100500_0.amr";
        File local = new File(Tools.getAmrPath(app, voice.substring(voice.lastIndexOf('/') + 1)));
        // Deleting any cached copy makes playArm download first; mounted external storage gives it
        // a place to write.
        local.delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page.playArm("{\"AudioUrl\":\"" + voice + "\"}");
        InquiryTest.assertPlaysToEnd(players, local);
        // The cached file must hold the same bytes the server serves for that URL.
        assertArrayEquals(fetch(voice), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void aSecondPagePlaysACachedVoiceWhileTheFirstPlays() throws Exception {
        List<MediaPlayer> players = InquiryTest.players();
        String voice = server.baseUrl() + "/files.ashx?file=%5CNetDiagnose%5CVoice%5C20240102100500_0.amr";
        File local = new File(Tools.getAmrPath(app, voice.substring(voice.lastIndexOf('/') + 1)));
        // mkdirs because the voice directory may not exist yet in a fresh run.
        local.getParentFile().mkdirs();
        // A 3-byte file counts as cached, so neither page downloads.
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        Intent history = new Intent(app, WebViewActivity.class).putExtra("url", server.baseUrl() + "/Medical/IM/HistoryList?fromapp&hxGroupId=" + VIP);
        // Two separate activities from the same intent each call playArm; only the count of
        // players and the state of the second one are checked.
        launch(WebViewActivity.class, history).get().playArm("{\"AudioUrl\":\"" + voice + "\"}");
        launch(WebViewActivity.class, history).get().playArm("{\"AudioUrl\":\"" + voice + "\"}");
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void aPageOpenedWithoutAnAddressCloses() {
        // With no "url" extra the activity finishes during launch.
        assertTrue(launch(WebViewActivity.class, new Intent(app, WebViewActivity.class)).get().isFinishing());
    }

    @Test
    public void aLinkOpensTheHospitalsPagesInTheAppAndOtherSitesInTheBrowser() throws Exception {
        String own = server.baseUrl() + "/Medical/Circle/Index";
        // A deep link whose url is on the server's base address loads inside the app's web view.
        WebViewActivity page = launch(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("netdoctor://chat.huanxin?url=" + own))).get();
        assertEquals(own, shadowOf(web(page)).getLastLoadedUrl());
        WebViewActivity other = launch(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("netdoctor://chat.huanxin?url=www.example.com/news"))).get();
        assertTrue(other.isFinishing());
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/news", browser.getDataString());
    }

    @Test
    public void imLoginOpensTheGroupsAndNeedsTheNetwork() throws Exception {
        hxlogin a = launch(hxlogin.class, new Intent(app, hxlogin.class)).get();
        // Offline, the click only shows the network toast and leaves no current IM user.
        online(false);
        a.findViewById(R.id.btn_hxlogin).performClick();
        assertEquals(app.getString(R.string.network_isnot_available), ShadowToast.getTextOfLatestToast());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        // Online, login opens GroupsActivity and finishes the login screen; the groups list then
        // holds 2 entries.
        online(true);
        a.findViewById(R.id.btn_hxlogin).performClick();
        Intent groups = nextStarted();
        assertEquals(GroupsActivity.class.getName(), name(groups));
        assertTrue(a.isFinishing());
        assertEquals(2, ((ListView) launch(GroupsActivity.class, groups).get().findViewById(R.id.list)).getCount());
    }
}
