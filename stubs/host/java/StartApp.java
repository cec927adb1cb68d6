/*
 * The host's part of a start, standing in for an Android device: Robolectric creates the
 * Application named in the manifest, AppTestSupport starts the replacement server (stubs/server)
 * and points the app's default address (NetDoctorConstants.WEB_ADDRESS) at it; this class launches
 * the launcher activity as Android would, runs the main looper so that requests and their replies
 * go through, and follows each activity the app starts, printing what each screen shows, until
 * the login screen is up. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;

import org.junit.Test;

public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = launch(Class.forName(name(intent)).asSubclass(Activity.class), intent).get();
            String name = activity.getClass().getSimpleName();
            intent = name.equals("LoginActivity") ? null : nextStarted();
            show(name, activity);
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
