package com.calvidor.mhub.netdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Base of the app's tests: a fresh replacement server per test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        NetDoctorConstants.WEB_ADDRESS = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Starts the activity the intent names, as Android would. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Does the WebView's part of a page that answers through the JavaScript interface "android":
     * fetches the last URL the app loaded into the view and passes the argument of the page's
     * android.method('...') call to the object the app registered as "android".
     */
    public static void runPageScript(WebView view, String method) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            page.write(buf, 0, n);
        }
        in.close();
        Matcher m = Pattern.compile("android\\." + method + "\\('(.*?)'\\)", Pattern.DOTALL)
                .matcher(page.toString("UTF-8"));
        if (!m.find()) {
            throw new AssertionError("no android." + method + " call in " + url);
        }
        Object target = shadowOf(view).getJavascriptInterface("android");
        Method call = target.getClass().getMethod(method, String.class);
        call.invoke(target, m.group(1).replace("\\'", "'").replace("\\\\", "\\"));
    }
}
