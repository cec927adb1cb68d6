/*
 * Drives the web-page tabs of the main screen under Robolectric through their shadowed WebViews.
 * Each test opens the main screen, sets the login cookie and waits for the unread-message pull,
 * then opens one tab's activity. The helpers read the WebView's last loaded URL, ask its
 * WebViewClient whether it takes over a link, answer its WebChromeClient's location prompt, and
 * read view visibility and the title text. Tests call the pages' bridge methods (PageCall, the
 * count setters, ShowNetDiagnose) directly and then check the title, the tab bar, the tab labels
 * and the loaded URLs.
 */
package com.calvidor.mhub.netdoctor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.DoctorMainActivity;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.workplan.WorkPlanActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The web containers hosted by the main screen, their JavaScript interface and links. */
public class WebContainerTest extends AppTestSupport {
    /**
     * Set only by tab(String, Class). tab(String) and tabBar() read it, so a test must open a tab
     * first.
     */
    private DoctorMainActivity main;
    /**
     * Root URL of the test server. Every expected page address is built on it.
     */
    private String base;

    /** Opens the main screen, waits for its message pull (which refreshes every page's red tips), opens a tab. */
    private <T extends Activity> T tab(String tag, Class<T> type) throws Exception {
        main = openMain();
        base = server.baseUrl();
        CookieManager.getInstance().setCookie(base, "DrID=2050"); // the login page's, for the H5 pages
        // Polls until the unread count stored under key "5" reaches 1, which the seeded data gives
        // once the pull is done. A false result from waitFor fails the test here instead of
        // letting it go on with stale tips.
        assertTrue(waitFor(() -> Tools.getMessageUnreadDateOrAskPoint(app, "5") == 1));
        return openTab(main, tag, type);
    }

    /**
     * Includes javascript: URLs, as the work-tab test shows. It is null when nothing has been
     * loaded, which is what the offline test checks.
     */
    private static String loaded(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /**
     * Asks the page's own WebViewClient. True means the client handled the URL, so the WebView
     * does not load it itself.
     */
    private static boolean link(Activity a, String url) {
        return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
    }

    /** Follows a link to another site; true when it opened outside the app and the page stayed. */
    private static boolean opensOutside(Activity a) {
        // The current page is recorded first so the check can prove the link did not replace it.
        String page = loaded(a), other = "https://www.example.org/news";
        assertTrue(link(a, other));
        // Consumes the started intent, so each call sees only what this link started.
        Intent next = shadowOf(a).getNextStartedActivity();
        // All three conditions must hold: the page is unchanged, an activity was started, and it
        // is an ACTION_VIEW for exactly the followed link.
        return page.equals(loaded(a)) && next != null && Intent.ACTION_VIEW.equals(next.getAction())
                && other.equals(next.getDataString());
    }

    /** Whether the page's origin gets the device location when it asks. */
    private static boolean located(Activity a, String origin) {
        // A one-element array lets the callback lambda write the answer. It stays false if the
        // client never calls back, so a silent refusal counts as denied.
        boolean[] allowed = new boolean[1];
        shadowOf(web(a)).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> allowed[0] = allow);
        return allowed[0];
    }

    private static String started(Activity a) {
        // Consumes the next started intent and returns its name() result.
        return name(shadowOf(a).getNextStartedActivity());
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.id_main_title)).getText().toString();
    }

    private String tab(String tag) {
        return tabText(main, tag);
    }

    private int tabBar() {
        // Idles the main looper before reading, so posted UI changes have been applied. Several
        // tests call this only for the flush and ignore the value.
        ShadowLooper.idleMainLooper();
        return main.getTabWidget().getVisibility();
    }

    @Test
    public void pageCallsSetTitleTabBarAndCountsAndBackFollowsBackUrl() throws Exception {
        WebviewActivity w = tab(NetDoctorConstants.TAB_TAG_INQUIRY, WebviewActivity.class);
        String list = base + "/Medical/Home/NetWorkMedicalList";
        assertEquals(list, loaded(w));
        assertSame(w, shadowOf(web(w)).getJavascriptInterface("android"));
        // PageCall takes a title, the page URL and a back URL. A detail page hides the tab bar,
        // shows the title and shows the back button.
        w.PageCall("问诊详情", base + "/Medical/Home/NetWorkMedicalDetail?id=9001", list);
        assertEquals(View.GONE, tabBar());
        assertEquals("问诊详情", title(w));
        assertEquals(View.VISIBLE, vis(w, R.id.id_title_left));
        w.findViewById(R.id.iv_addmore).performClick(); // Back first closes the "more" panel
        w.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, vis(w, R.id.rl_bottomView));
        // The second Back loads the back URL that PageCall passed, which here is the list.
        w.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(list, loaded(w));
        // An empty back URL on the list page brings the tab bar back and hides the back button
        // once the looper runs.
        w.PageCall("网络问诊", list, "");
        runPageScript(web(w), "DiagnoseCount"); // inquiry 9001 is unanswered
        // Opens the consult tab and runs its count script under the name the page uses, as
        // spelled.
        runPageScript(web(openTab(main, NetDoctorConstants.TAB_TAG_CONSULT, WebviewActivity.class)), "CousultCount");
        assertEquals(View.VISIBLE, tabBar());
        assertEquals(View.GONE, vis(w, R.id.id_title_left));
        // A tab label carries its count in parentheses. A count of 1 shows as the name followed by
        // "(1)".
        assertEquals("问诊(1)", tab("inquiry"));
        assertEquals("会诊(1)", tab("consult"));
        // A count of -1 drops the parentheses, and the label goes back to the bare name.
        w.DiagnoseCount(-1);
        tabBar();
        assertEquals("问诊", tab("inquiry"));
        // This page has an empty back URL, yet it keeps the tab bar and still shows the back
        // button. Back then finishes the activity.
        w.PageCall("个人信息", base + "/Specialist/Me/PersonalInfo?fromapp", "");
        assertEquals(View.VISIBLE, tabBar());
        assertEquals(View.VISIBLE, vis(w, R.id.id_title_left));
        w.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(w.isFinishing());
    }

    @Test
    public void linksOpenPagesScheduleOrLoadInPlaceAndPhoneLinksAreSwallowed() throws Exception {
        WebviewActivity w = tab(NetDoctorConstants.TAB_TAG_INQUIRY, WebviewActivity.class);
        String blank = base + "/Medical/Home/NetWorkMedicalDetail?id=9001&target=_blank";
        // A target=_blank link is taken over and opened in a new activity, which receives the
        // address in the "url" extra.
        assertTrue(link(w, blank));
        assertEquals(blank, shadowOf(w).getNextStartedActivity().getStringExtra("url"));
        // The schedule page is not loaded in the WebView; WorkPlanActivity is started in its
        // place.
        link(w, base + "/SrvPlan/Schedule.html");
        assertEquals(WorkPlanActivity.class.getName(), started(w));
        // After ShowNetDiagnose, the same detail link without _blank is still taken over but
        // loaded in place through the looper, and the bottom bar is hidden.
        w.ShowNetDiagnose(9001);
        String detail = base + "/Medical/Home/NetWorkMedicalDetail?id=9001";
        assertTrue(link(w, detail));
        ShadowLooper.idleMainLooper();
        assertEquals(detail, loaded(w));
        assertEquals(View.GONE, vis(w, R.id.rl_bottom_all));
        // A tel: link is taken over. It neither loads a page nor starts an activity.
        assertTrue(link(w, "tel:10086"));
        assertEquals(detail, loaded(w));
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void linksToOtherSitesOpenOutsideTheApp() throws Exception {
        assertTrue(opensOutside(tab(NetDoctorConstants.TAB_TAG_INQUIRY, WebviewActivity.class)));
    }

    @Test
    public void onlyTheHospitalsPagesGetTheLocation() throws Exception {
        WebviewActivity w = tab(NetDoctorConstants.TAB_TAG_INQUIRY, WebviewActivity.class);
        // The test server's origin is granted the location, while another site's origin is
        // refused.
        assertTrue(located(w, base + "/"));
        assertFalse(located(w, "https://www.example.org/"));
    }

    @Test
    public void offlineShowsNoNetworkPageUntilRefreshed() throws Exception {
        // Going offline before the tab opens means the first load happens with no network.
        online(false);
        WebviewActivity w = tab(NetDoctorConstants.TAB_TAG_CONSULT, WebviewActivity.class);
        tabBar();
        assertEquals(View.VISIBLE, vis(w, R.id.linearnotnet));
        assertEquals(View.GONE, web(w).getVisibility());
        assertEquals("找不到网页", title(w));
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertNull(loaded(w));
        ShadowToast.reset();
        // The toast was reset just before, so the matching text proves a fresh toast.
        w.showIsNetworkConnected();
        tabBar();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        w.onKeyDown(KeyEvent.KEYCODE_BACK, null); // offline, Back goes to the inquiry list
        online(true);
        // Once back online, the refresh button hides the no-network panel and loads the inquiry
        // list, where the earlier Back pointed.
        w.findViewById(R.id.refresh_netpage).performClick();
        assertEquals(View.GONE, vis(w, R.id.linearnotnet));
        assertEquals(base + "/Medical/Home/NetWorkMedicalList", loaded(w));
    }

    @Test
    public void workstationRedTipsFollowUnreadMessagesAndEvents() throws Exception {
        WebviewActivity w = tab(NetDoctorConstants.TAB_TAG_WORK, WebviewActivity.class);
        w.PageCall("工作台", base + "/Home/WorkStation", "");
        tabBar();
        // The unread tip count reaches the page as a javascript: URL loaded into the WebView.
        assertEquals("javascript:AddRedTip(2)", loaded(w));
        w.removeAskRedPoint(); // marks the consultations read and refreshes the tips
        assertEquals(0, Tools.getMessageUnreadDateOrAskPoint(app, "5"));
        assertEquals("javascript:AddRedTip(0)", loaded(w));
        // Message 101 to the main screen's static handler, followed by the event string, makes the
        // tab bar visible again.
        DoctorMainActivity.stHandler.sendEmptyMessage(101);
        EventBus.getDefault().post("eventbus_display_main_tab_back_date");
        assertEquals(View.VISIBLE, tabBar());
        EventBus.getDefault().post("eventbus_refresh_webview_image");
        // The refresh-image event reloads the page after a delay, and idling 500 ms lets that
        // reload run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(base + "/Home/WorkStation", loaded(w));
    }

    @Test
    public void patientTabLoadsItsLinksInPlaceAndEatsBack() throws Exception {
        PatientWebviewActivity p = tab(NetDoctorConstants.TAB_TAG_PATIENT, PatientWebviewActivity.class);
        assertEquals("问诊", title(p));
        assertEquals(View.GONE, vis(p, R.id.id_title_left));
        String blank = base + "/Patients/Patient/Detail?id=1001&target=_blank";
        // Unlike the inquiry tab, a _blank link is loaded in place. A tel: link is taken over
        // without starting anything.
        assertTrue(link(p, blank));
        assertTrue(link(p, "tel:10086"));
        assertEquals(blank, loaded(p));
        assertNull(shadowOf(p).getNextStartedActivity());
        p.PageCall("患者详情", blank, base + "/Patients/Patient/Index");
        assertEquals(View.GONE, tabBar());
        // Back is consumed: it returns true, does not finish the activity and does not load the
        // back URL given to PageCall.
        assertTrue(p.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(p.isFinishing());
        assertEquals(blank, loaded(p));
    }

    @Test
    public void patientTabOpensLinksToOtherSitesOutsideTheApp() throws Exception {
        assertTrue(opensOutside(tab(NetDoctorConstants.TAB_TAG_PATIENT, PatientWebviewActivity.class)));
    }

    @Test
    public void patientTabGivesTheLocationOnlyToTheHospitalsPages() throws Exception {
        PatientWebviewActivity p = tab(NetDoctorConstants.TAB_TAG_PATIENT, PatientWebviewActivity.class);
        assertTrue(located(p, base + "/"));
        assertFalse(located(p, "https://www.example.org/"));
    }

    @Test
    public void patientPagesProgressCallFromTheScriptThreadShowsTheDialog() throws Exception {
        PatientWebviewActivity p = tab(NetDoctorConstants.TAB_TAG_PATIENT, PatientWebviewActivity.class);
        Throwable[] thrown = new Throwable[1];
        // Calls showProgressDialog off the main thread, as a bridge call from the page would be.
        // Any throwable is kept so that the test thread can fail on it.
        Thread script = new Thread(() -> {
            try {
                p.showProgressDialog();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        script.start();
        script.join();
        assertNull(thrown[0]);
        // Polls because the dialog may only appear once posted work runs on the main looper.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }
}
