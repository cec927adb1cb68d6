package com.calvidor.mhub.netdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorUtil;
import com.calvidor.mhub.netdoctor.lib.util.ToolHelp;
import com.calvidor.mhub.netdoctor.lib.web.WebCommunication;
import com.calvidor.mhub.netdoctor.util.GetVerSingleton;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.zzq.hxsdkhelperlib.HXLoginStateManager;
import com.calvidor.zzq.hxsdkhelperlib.SingletonApplication;
import com.calvidor.zzq.hxsdkhelperlib.TokenManager;
import com.easemob.applib.controller.LoginHx;
import com.easemob.applib.controller.LoginListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Base of the app's tests: a fresh replacement server per test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** Doctor 2050's IM groups in the server's seed: a VIP group (members 1001, 1002) and a consult group (1001). */
    public static final String VIP = "148000000000001", CONSULT = "148000000000002";

    protected StubServer server;
    protected Application app;
    private NetworkInfo network;

    @Before
    public void startServer() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the doctors' zone, not this machine's
        server = StubServer.start(0);
        NetDoctorConstants.WEB_ADDRESS = server.baseUrl();
        EMChat.serverUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // singletons outlive a test in this JVM: each test finds them as a new process would
        ReflectionHelpers.setStaticField(ToolHelp.class, "instance", null);
        ReflectionHelpers.setStaticField(GetVerSingleton.class, "versionManager", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        WebCommunication.sctx = null;
        PushManager.apiKey = null;
    }

    @After
    public void stopServer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss(); // a progress dialog left up would time out in a later test
        }
        server.stop();
        // the IM client anew before the next test's Application registers its listener; the old
        // one, signed out, stops receiving
        ReflectionHelpers.setField(EMChatManager.getInstance(), "currentUser", null);
        ReflectionHelpers.setStaticField(EMChatManager.class, "instance", ReflectionHelpers.callConstructor(EMChatManager.class));
        ReflectionHelpers.setStaticField(EMGroupManager.class, "instance", ReflectionHelpers.callConstructor(EMGroupManager.class));
    }

    /**
     * What login leaves behind for doctor1 (DrID 2050, ExpertID 301) of hospital 1 on this server:
     * the web config and login preferences, the push server and token of a login, the expert and
     * hospital rows, the IM login state.
     */
    protected void logIn() {
        String base = server.baseUrl();
        try {
            NetDoctorUtil.parseJosnServerInfoSso((String) pageCall(base + "/Home/Login?account=doctor1&password=123456",
                    "", "LoginJsNotify"), 1, app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (String k : new String[] {"UserWebApi", "IMAPI", "SrvPlanWebApi", "OAuthAPI"}) {
            SharedPreferencesUtils.put(app, k, base);
        }
        TokenManager.saveTokenUrl(app, base + "/Issuer");
        SharedPreferencesUtils.put(app, "get_doc_id", 2050);
        app.getSharedPreferences("UserLoginInfo", 0).edit().putInt("ExpertID", 301).putInt("HospitalID", 1).commit();
        ExpertInfo e = new ExpertInfo();
        e.setExpertID(301);
        e.setDrID(2050);
        new ExpertInfoManager(app).saveExpertInfo(e);
        HospitalInfo h = new HospitalInfo();
        h.setHospitalID(1);
        h.setDoctorAppUrl(base);
        new HospitalInfoManager(app).saveHospitalInfo(h);
        ToolHelp.getInstance().setExpertID(301);
        SingletonApplication.getInstance().setSearchUrl(base);
        new HXLoginStateManager(app).setLoginState(true, "hxlogin success");
    }

    /** The doctor's IM sign-in as login does it (LoginHx), which loads the doctor's IM groups. */
    protected void signInIm() throws Exception {
        final boolean[] in = new boolean[1];
        new LoginHx(app, "doc_", 2050).initLogin(new LoginListener() {
            public void loginSucceed(boolean state) {
                in[0] = true;
            }

            public void loginFail(String msg) {
            }
        });
        assertTrue(waitFor(() -> in[0]));
    }

    /** Patient 1001 sends text to the group through the IM service; returns once the app's IM client has it. */
    protected void receive(String groupId, String text) throws Exception {
        URLConnection c = new URL(server.baseUrl() + "/imserver/messages").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("from=1001&to=" + groupId + "&text=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        }
        c.getInputStream().close();
        assertTrue(waitFor(() -> {
            EMMessage last = EMChatManager.getInstance().getConversation(groupId).getLastMessage();
            return last != null && text.equals(last.getText());
        }));
    }

    /** The login screen as the splash opens it, once the web config has arrived (OAuthAPI is its last pair). */
    protected LoginActivity login() throws Exception {
        launch(LoadingActivity.class, null);
        LoginActivity a = launch(LoginActivity.class, nextStarted()).get();
        assertTrue(waitFor(() -> !"".equals(SharedPreferencesUtils.get(app, "OAuthAPI", ""))));
        return a;
    }

    protected static EditText field(LoginActivity a, int id) {
        return (EditText) a.findViewById(id);
    }

    protected static void enter(LoginActivity a, String account, String password) {
        field(a, R.id.healthcareload_edit_account).setText(account);
        field(a, R.id.healthcareload_edit_password).setText(password);
        a.findViewById(R.id.healthcareload_page_load).performClick();
    }

    /** Does the hidden WebView's part: the login page's script answers LoginJsNotify. */
    protected static void answerLoginPage(LoginActivity a) throws Exception {
        assertTrue(waitFor(() -> shadowOf((WebView) ReflectionHelpers.getField(a, "mWebView")).getLastLoadedUrl() != null));
        runPageScript(ReflectionHelpers.getField(a, "mWebView"), "LoginJsNotify");
    }

    /** The main screen as login opens it, after logIn(). */
    protected DoctorMainActivity openMain() {
        logIn();
        return launch(DoctorMainActivity.class, new Intent(app, DoctorMainActivity.class)
                .putExtra("HospitalInfo", Tools.getHospitalInfoInfo(app)).putExtra("DocId", 2050)).get();
    }

    /** Starts a tab's screen from its intent, as the tab host would. */
    public static <T extends Activity> T openTab(DoctorMainActivity main, String tag, Class<T> type) {
        Intent i = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        assertEquals(type.getName(), name(i));
        return Robolectric.buildActivity(type, i).setup().get();
    }

    public static String tabText(DoctorMainActivity main, String tag) {
        return ((TextView) shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorAsView())
                .getText().toString();
    }

    /** The server's record of table whose key is value. */
    protected JSONObject find(String table, String key, int value) {
        for (Object o : server.store().table(table)) {
            if (((JSONObject) o).getIntValue(key) == value) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Takes the device's network down, or brings it back. */
    protected void online(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = up ? network : cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(up ? network : null);
    }

    /** Runs the main looper, its clock moving as time passes, until the condition holds; false after 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next activity the app started, waiting for it; null after 10 s. */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    public static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Starts the activity the intent names, as Android would. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of the activity started by request back to caller, as Android would. */
    public static void returnResult(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Taps the visible button of the dialog that shows this text. */
    public static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    public static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    /** The bytes the URL serves. */
    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Does the WebView's part of a page that answers through the JavaScript interface "android":
     * fetches the last URL the app loaded into the view (with the WebView's cookies) and makes the
     * page's android.method('...'), android.method(number) or android.method() call on the object
     * the app registered as "android".
     */
    public static void runPageScript(WebView view, String method) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        Object arg = pageCall(url, String.valueOf(CookieManager.getInstance().getCookie(url)), method);
        Object target = shadowOf(view).getJavascriptInterface("android");
        if (arg == null) {
            target.getClass().getMethod(method).invoke(target);
        } else {
            target.getClass().getMethod(method, arg instanceof String ? String.class : int.class).invoke(target, arg);
        }
    }

    /** The argument of the android.method(...) call of the page at url: a text, a number, or null for none. */
    private static Object pageCall(String url, String cookie, String method) throws Exception {
        URLConnection page = new URL(url).openConnection();
        page.setRequestProperty("Cookie", cookie);
        Matcher m = Pattern.compile("android\\." + method + "\\(('(.*?)'|(-?\\d*))\\)", Pattern.DOTALL)
                .matcher(new String(page.getInputStream().readAllBytes(), "UTF-8"));
        if (!m.find()) {
            throw new AssertionError("no android." + method + " call in " + url);
        }
        if (m.group(2) != null) {
            return m.group(2).replace("\\'", "'").replace("\\\\", "\\");
        }
        return m.group(3).isEmpty() ? null : Integer.valueOf(m.group(3));
    }
}
