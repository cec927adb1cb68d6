/*
 * The host's part of a start, standing in for an Android device: Robolectric creates the
 * Application named in the manifest, this class starts the replacement server (stubs/server),
 * points the app's default address (NetDoctorConstants.WEB_ADDRESS) at it, launches the
 * launcher activity as Android would, runs the main looper so that requests and their replies
 * go through, and follows each activity the app starts, printing what each screen shows, until
 * the login screen is up. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            NetDoctorConstants.WEB_ADDRESS = server.baseUrl();
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                String name = activity.getClass().getSimpleName();
                intent = null;
                for (int i = 0; i < 300 && intent == null && !name.equals("LoginActivity"); i++) { // 30 s at most
                    shadowOf(Looper.getMainLooper()).idle();
                    intent = shadowOf(app).getNextStartedActivity();
                    if (intent == null) {
                        Thread.sleep(100);
                    }
                }
                show(name, activity);
                if (name.equals("LoginActivity")) {
                    break;
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void show(String name, Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        HospitalInfo hospital = (HospitalInfo) activity.getIntent().getSerializableExtra("HospitalInfo");
        System.out.println("=== " + name + " [" + activity.getTitle() + "]"
                + (hospital == null ? "" : " hospital: " + hospital.getHospitalName()) + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
