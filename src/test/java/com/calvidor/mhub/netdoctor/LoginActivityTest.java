/*
 * Robolectric tests of LoginActivity. Most reach the screen through login(), which runs the splash
 * first so the web config is stored, fill the fields with enter() and play the login page's script
 * with answerLoginPage(). They check what a successful login leaves behind: the main screen
 * intent, the stored expert and account, the message service, the IM user and groups, and the push
 * channel sent to the server. They also cover refusals for a wrong password, an empty field and a
 * missing hospital, plus special password characters, stored accounts, the five-tap mode switch,
 * the hospital chooser and the forgot-password page.
 */
package com.calvidor.mhub.netdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.inquiry.MessageService;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.LoginAccount;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.LoginAccountManager;
import com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.TokenManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zentalia.ChangeModeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Login, the web config it fetches, the hidden mode switch and hospital chooser. */
public class LoginActivityTest extends AppTestSupport {

    @Test
    public void rightPasswordOpensTheMainScreen() throws Exception {
        LoginActivity a = login();
        // the 21004 pairs, written through the IM side's SharedPreferencesUtils, read back here
        assertEquals(server.baseUrl(), ClientConfig.getInstance(app).getWebpaiAddress());
        assertEquals(server.baseUrl() + "/Issuer", SharedPreferencesUtils.get(app, "OAuthAPI", ""));
        // A token can be obtained once the issuer address is stored.
        assertNotNull(TokenManager.newInstance(app).getToken());
        enter(a, "doctor1", "123456");
        answerLoginPage(a);
        // Login ends by starting the main screen with the doctor's ID and hospital.
        Intent main = nextStarted();
        assertEquals(DoctorMainActivity.class.getName(), name(main));
        assertEquals(2050, main.getIntExtra("DocId", 0));
        assertEquals(1, ((HospitalInfo) main.getSerializableExtra("HospitalInfo")).getHospitalID());
        assertEquals(2050, new ExpertInfoManager(app).getExpertInfo(301).getDrID());
        // The saved account keeps the password that was typed.
        assertEquals("123456", new LoginAccountManager(app, 2, 1).getLoginAccountByUsername("doctor1").getPassword());
        assertEquals(MessageService.class.getName(), name(shadowOf(app).getNextStartedService()));
        // The IM user name is the "doc_" prefix plus DrID 2050.
        assertEquals("doc_2050", EMChatManager.getInstance().getCurrentUser());
        // Both of the server's IM groups for the doctor, VIP and CONSULT, are loaded.
        assertEquals(2, EMGroupManager.getInstance().getAllGroups().size());
        // the channel id the push service's bind result gave, sent with the login
        String channel = (String) SharedPreferencesUtils.get(app, "channelId", "");
        assertFalse(channel.isEmpty());
        assertEquals(channel, find("doctors", "DrID", 2050).getString("BaiduChannelId"));
        // LoginActivity finishes itself after handing over to the main screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception { // an unknown account takes the same path
        LoginActivity a = login();
        enter(a, "doctor1", "000000");
        answerLoginPage(a);
        // The refusal shows as a toast, and no screen starts.
        assertEquals(app.getString(R.string.login_fail_2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void passwordWithPlusAndAmpersandLogsIn() throws Exception {
        synchronized (server.store()) {
            // Changed under the store's lock, which the server threads share.
            find("doctors", "DrID", 2050).put("Password", "12+34&56");
        }
        LoginActivity a = login();
        // A '+' and an '&' must be encoded in a form body; reaching the main screen shows the
        // password arrived intact.
        enter(a, "doctor1", "12+34&56");
        answerLoginPage(a);
        Intent main = nextStarted();
        assertNotNull(main);
        assertEquals(DoctorMainActivity.class.getName(), name(main));
    }

    @Test
    public void loginWithoutAHospitalAsksToStartAgain() throws Exception {
        // Launched without a HospitalInfo extra, unlike login(), so the activity has no hospital.
        LoginActivity a = launch(LoginActivity.class, new Intent(app, LoginActivity.class)).get();
        enter(a, "doctor1", "123456");
        assertEquals("获取不到医院相关信息,请重新退出登录获取!", ShadowToast.getTextOfLatestToast());
        // No web view was created, so no login request went out.
        assertNull(ReflectionHelpers.getField(a, "mWebView"));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity a = login();
        enter(a, "", "111"); // official mode: "111" is only a password
        // Each empty field is refused by a toast, and the account is checked before the password.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        enter(a, "doctor1", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(a, "mWebView"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedAccountsFillTheirPasswords() throws Exception {
        // Six accounts are saved a few milliseconds apart, so their order is unambiguous.
        for (int i = 1; i <= 6; i++) {
            new LoginAccountManager(app, 2, 1).saveLoginAccount(new LoginAccount("doctor" + i, "pw" + i));
            Thread.sleep(2);
        }
        LoginActivity a = login();
        EditText account = field(a, R.id.healthcareload_edit_account), password = field(a, R.id.healthcareload_edit_password);
        assertEquals("doctor6", account.getText().toString()); // the latest
        assertEquals("pw6", password.getText().toString());
        // With focus and a key event, the field counts as typed by the user, so text changes look
        // up the password.
        shadowOf(a).setCurrentFocus(account); // typing
        account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        // An unknown account clears the password field, while a stored one fills it.
        account.setText("doctor9");
        assertEquals("", password.getText().toString());
        account.setText("doctor2");
        assertEquals("pw2", password.getText().toString());
        a.findViewById(R.id.iv_login_more_account).performClick();
        // Lets the account popup open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListPopupWindow list = ReflectionHelpers.getField(a, "accountListView");
        assertEquals(5, list.getListView().getCount()); // the last five
        // In the five latest accounts, newest first (doctor6, doctor5, ...), position 1 is
        // doctor5.
        list.performItemClick(1);
        assertEquals("doctor5", account.getText().toString());
        assertEquals("pw5", password.getText().toString());
    }

    @Test
    public void logoOpensTheModeSwitchAfterFiveQuickTaps() throws Exception {
        LoginActivity a = login();
        View logo = a.findViewById(R.id.iv_logo);
        // Four taps stay below the threshold, and the timer then resets the count.
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertTrue(waitFor(() -> ReflectionHelpers.getField(a, "count").equals(0))); // the 500 ms timer ran
        assertNull(shadowOf(app).getNextStartedActivity());
        // Five taps inside the window open the mode switch.
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        assertEquals(ChangeModeActivity.class.getName(), name(nextStarted()));
    }

    @Test
    public void chosenModeIsStored() throws Exception {
        ChangeModeActivity m = launch(ChangeModeActivity.class, null).get();
        // Picks mode 3; the OK tap below confirms it.
        m.findViewById(R.id.id_Mode_3).performClick();
        // Confirming saves ChangeMode and then ends the process (System.exit): a preferences
        // listener breaks off the click right after the save, so this JVM lives on.
        SharedPreferences prefs = app.getSharedPreferences("share_data", 0);
        SharedPreferences.OnSharedPreferenceChangeListener stop = (p, key) -> {
            throw new IllegalStateException(key);
        };
        prefs.registerOnSharedPreferenceChangeListener(stop);
        try {
            // The listener's exception stops the click right after ChangeMode is written, so
            // fail() runs only if nothing was saved.
            click(ShadowDialog.getLatestDialog(), app.getString(android.R.string.ok));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("ChangeMode", e.getMessage());
        }
        // The default 2 comes back when the key is absent, so 3 shows the save happened.
        assertEquals(3, SharedPreferencesUtils.get(app, "ChangeMode", 2));
    }

    @Test
    public void hospitalChooserOpensOutsideTheOfficialModeAndLoginShowsTheChosenHospital() throws Exception {
        // Mode 3 is outside the official mode, where "111" in the password field opens the
        // hospital chooser.
        SharedPreferencesUtils.put(app, "ChangeMode", 3);
        LoginActivity a = login();
        enter(a, "", "111");
        Intent chooser = nextStarted();
        assertEquals(ChooseHospitalInfoActivity.class.getName(), name(chooser));
        ListView list = (ListView) launch(ChooseHospitalInfoActivity.class, chooser).get()
                .findViewById(R.id.list_choosehospitalinfo);
        // Position 1 is the second hospital, ID 2.
        list.performItemClick(null, 1, 1);
        Intent back = nextStarted();
        assertEquals(LoginActivity.class.getName(), name(back));
        assertEquals(2, ((HospitalInfo) back.getSerializableExtra("HospitalInfo")).getHospitalID());
        // The login screen that comes back shows the chosen hospital's name.
        TextView hospital = launch(LoginActivity.class, back).get().findViewById(R.id.healthcareload_text_one);
        assertEquals(View.VISIBLE, hospital.getVisibility());
        assertEquals("示范中医院", hospital.getText().toString());
    }

    @Test
    public void forgotPasswordShowsTheHospitalsPage() throws Exception {
        // The forgot-password link starts ForgetPasswordActivity, whose content view holds the web
        // view as its first child.
        login().findViewById(R.id.tv_forgetPass).performClick();
        ViewGroup content = (ViewGroup) launch(ForgetPasswordActivity.class, nextStarted()).get()
                .findViewById(android.R.id.content);
        assertEquals(server.baseUrl() + "/Home/ForgetPassWord?fromapp",
                shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
