/*
 * Covers the Me tab and what it reaches: the expert profile on the tab, the rows that open info,
 * phrases and More, the More screen's password, about and exit entries, the password form's checks
 * and reply codes, and the nickname editor. The helpers click a view and return the intent that
 * click started, read a TextView's text, and read a field of doctor 2050's row in the server's
 * "doctors" table, so tests compare the screen with what the server stored. Tests that need the
 * main screen open it first with openMain.
 */
package com.calvidor.mhub.netdoctor.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.DoctorMainActivity;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.inquiry.MessageService;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.lib.util.Preferenceutil;
import com.calvidor.mhub.netdoctor.view.ChooseImageActivity;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;
import com.calvidor.zzq.hxsdkhelperlib.TokenManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The Me tab, More, changing the password and the nickname. */
public class MySelfTest extends AppTestSupport {
    /**
     * Returns the next started intent, or null if none; Robolectric removes it as it is read, so
     * each intent is seen once.
     */
    private Intent click(Activity a, int row) {
        a.findViewById(row).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String doctor(String key) {
        return find("doctors", "DrID", 2050).getString(key);
    }

    @Test
    public void mePageShowsExpertInfoAndOpensItsRows() throws Exception {
        MySelfActivity a = openTab(openMain(), NetDoctorConstants.TAB_TAG_MYSELF, MySelfActivity.class);
        // Waits for the complete-info view before reading names, so the profile fields are filled
        // in by then.
        assertTrue(waitFor(() -> a.findViewById(R.id.tv_complete_info).getVisibility() == View.VISIBLE));
        assertEquals("张明", text(a, R.id.tv_doc_name));
        assertEquals("昵称：张医生", text(a, R.id.tv_doc_nick_name));
        assertEquals("1", text(a, R.id.tv_ask));
        // the picture loaded from ExpertPicture is shown cropped (the default avatar is not)
        assertTrue(waitFor(() -> ((ImageView) a.findViewById(R.id.id_headPortrait)).getScaleType()
                == ImageView.ScaleType.CENTER_CROP));
        Intent info = click(a, R.id.item_info);
        assertEquals(server.baseUrl() + "/Specialist/Me/PersonalInfo?fromapp", info.getStringExtra("url"));
        // Runs the page's pickPicture script; that start is recorded on the application, not the
        // Me activity, hence shadowOf(app).
        runPageScript(web(launch(WebviewActivity.class, info).get()), "pickPicture");
        assertEquals(ChooseImageActivity.class.getName(), name(shadowOf(app).getNextStartedActivity()));
        assertEquals(CommonLanguageActivity.class.getName(), name(click(a, R.id.item_my_language)));
        assertEquals(MoreActivity.class.getName(), name(click(a, R.id.item_more)));
    }

    @Test
    public void moreOpensPasswordAndAboutAndExits() throws Exception {
        DoctorMainActivity main = openMain();
        MoreActivity a = launch(MoreActivity.class, new Intent(app, MoreActivity.class)).get();
        Intent pw = click(a, R.id.item_password);
        assertEquals(UserSetPasswordActivity.class.getName(), name(pw));
        assertEquals(2050, pw.getIntExtra("DrId", 0));
        // The about URL carries fromapp and versionName=V1.0.
        assertEquals(server.baseUrl() + "/Home/About?fromapp&versionName=V1.0", click(a, R.id.item_about).getStringExtra("url"));
        // Fetching a token first gives exit something to clear: afterwards "Token" in share_data
        // is gone.
        TokenManager.newInstance(app).getToken();
        a.findViewById(R.id.item_exit).performClick();
        assertNull(app.getSharedPreferences("share_data", 0).getString("Token", null));
        // Exit also stops MessageService, finishes both the main and More screens and kills the
        // process.
        assertEquals(MessageService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        assertTrue(main.isFinishing() && a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private UserSetPasswordActivity changePassword(Intent intent, String old, String neu) {
        UserSetPasswordActivity a = launch(UserSetPasswordActivity.class, intent).get();
        ((EditText) a.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) a.findViewById(R.id.et_new_password)).setText(neu);
        a.findViewById(R.id.btn_usersetpassok).performClick();
        return a;
    }

    @Test
    public void passwordChangeIsStoredOnServerAndInPrefs() throws Exception {
        openMain();
        MoreActivity more = launch(MoreActivity.class, new Intent(app, MoreActivity.class)).get();
        // The new password " abc123 " is trimmed to "abc123" both on the server and in the
        // UserLoginInfo preferences.
        UserSetPasswordActivity a = changePassword(click(more, R.id.item_password), "123456", " abc123 ");
        assertTrue(waitFor(a::isFinishing));
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", doctor("Password"));
        assertEquals("abc123", app.getSharedPreferences("UserLoginInfo", 0).getString("Password", null));
    }

    /**
     * waitFor is used because some refusals only come after a server reply; the form must stay
     * open either way.
     */
    private void refused(Intent intent, String old, String neu, String toast) throws Exception {
        UserSetPasswordActivity a = changePassword(intent, old, neu);
        assertTrue(waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
    }

    @Test
    public void passwordInputChecksAndReplyCodes() throws Exception {
        openMain();
        Intent pw = new Intent(app, UserSetPasswordActivity.class).putExtra("DrId", 2050);
        // In order: blank old password, a new one of 5 characters (the minimum is 6), a wrong old
        // password, then an intent lacking the DrId extra, which gets the interface-error toast.
        refused(pw, " ", "abc123", "旧密码不能为空，请输入！");
        refused(pw, "123456", "abc12", "新密码长度至少6位以上!");
        refused(pw, "654321", "abc123", "旧密码不对!");
        refused(new Intent(app, UserSetPasswordActivity.class), "123456", "abc123", "修改密码接口异常!");
        // Offline gives the network toast and a stopped server gives the service toast; after
        // every refusal the stored password is still "123456".
        online(false);
        refused(pw, "123456", "abc123", "网络未连接");
        online(true);
        server.stop();
        refused(pw, "123456", "abc123", "修改密码服务获取异常!");
        assertEquals("123456", doctor("Password"));
    }

    private ModifyNickActivity nick(Intent intent, String name) {
        ModifyNickActivity a = launch(ModifyNickActivity.class, intent).get();
        ((EditText) a.findViewById(R.id.et_nick)).setText(name);
        a.findViewById(R.id.btn_save).performClick();
        return a;
    }

    @Test
    public void tappedNickNameIsRefusedWhenEmptyOrTakenAndShownOnSuccess() throws Exception {
        MySelfActivity me = openTab(openMain(), NetDoctorConstants.TAB_TAG_MYSELF, MySelfActivity.class);
        assertTrue(waitFor(() -> me.findViewById(R.id.tv_complete_info).getVisibility() == View.VISIBLE));
        // The nickname text itself is the tap target; the same request intent is reused for all
        // three editor launches.
        Intent request = click(me, R.id.tv_doc_nick_name);
        // A blank name is refused with the tips toast; a taken name is refused after the reply and
        // the editor stays open.
        nick(request, " ");
        assertEquals(app.getString(R.string.modify_nickname_tips), ShadowToast.getTextOfLatestToast());
        String taken = app.getString(R.string.modify_nickname_tips_2);
        ModifyNickActivity a = nick(request, "李医生");
        assertTrue(waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        ModifyNickActivity b = nick(request, "张大夫");
        assertTrue(waitFor(b::isFinishing));
        // The successful result is handed back to the Me tab, which then shows the new name; it is
        // also saved in Preferenceutil and in the server's ExpertNicke.
        returnResult(me, request, b);
        assertEquals("昵称：张大夫", text(me, R.id.tv_doc_nick_name));
        assertEquals("张大夫", Preferenceutil.getInstance(app).getNickName());
        assertEquals("张大夫", doctor("ExpertNicke"));
    }
}
