/*
 * Exercises the common phrase list and its editor: the list loads the doctor's two phrases, adding
 * and editing go through CommonLanguageEditActivity whose result is handed back to the list,
 * delete mode is toggled from the title's right button, and in pick mode a tap returns the phrase
 * to the caller. stored reads the server's "phrases" table directly, so each test checks what
 * reached the server as well as what the list shows. Editor intents come from the list itself and
 * are launched by hand.
 */
package com.calvidor.mhub.netdoctor.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The doctor's common phrases, managed and picked, against the replacement server. */
public class CommonLanguageTest extends AppTestSupport {

    /** Texts of the list's rows. */
    private static List<String> rows(ListView list) {
        // Builds a fresh row for every adapter position and reads its phrase text, so the result
        // follows the adapter's order.
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            l.add(((TextView) row.findViewById(R.id.tv_langage)).getText().toString());
        }
        return l;
    }

    /**
     * The isSelect extra switches the list into pick mode; the method returns only after the list
     * shows the fixture's two phrases.
     */
    private Activity open(boolean select) throws Exception {
        logIn();
        final Activity a = launch(CommonLanguageActivity.class, new Intent(app, CommonLanguageActivity.class)
                .putExtra("isSelect", select)).get();
        assertTrue(waitFor(() -> list(a).getCount() == 2));
        return a;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_language);
    }

    private List<JSONObject> stored() {
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Keeps doctor 2050's rows with IsDelete 0 in table order; tests index into this list, so
        // index 2 is the doctor's third live phrase.
        for (Object o : server.store().table("phrases")) {
            JSONObject p = (JSONObject) o;
            if (p.getIntValue("DrId") == 2050 && p.getIntValue("IsDelete") == 0) l.add(p);
        }
        return l;
    }

    /** Runs the editor the intent opens, saves text and hands its result back to the list. */
    private void edit(Activity list, Intent editor, String text) throws Exception {
        // Saving is the title bar's right button; the editor must finish before its result is
        // handed to the list, and callers then wait for the list to change.
        final Activity e = launch(CommonLanguageEditActivity.class, editor).get();
        ((EditText) e.findViewById(R.id.et_communlg)).setText(text);
        e.findViewById(R.id.common_language_edit_title).findViewById(R.id.id_title_right).performClick();
        assertTrue(waitFor(e::isFinishing));
        returnResult(list, editor, e);
    }

    @Test
    public void addPhrase() throws Exception {
        final Activity a = open(false);
        a.findViewById(R.id.btn_add).performClick();
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertTrue(editor.getBooleanExtra("is_add_language", false));
        // The surrounding spaces are trimmed: the phrase is shown and stored without them, in
        // third place.
        edit(a, editor, " 明天上午来复诊 ");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> list(a).getCount() == 3));
        assertEquals("明天上午来复诊", rows(list(a)).get(2));
        assertEquals("明天上午来复诊", stored().get(2).getString("Content"));
    }

    @Test
    public void editPhrase() throws Exception {
        final Activity a = open(false);
        shadowOf(list(a)).performItemClick(1);
        Intent editor = shadowOf(a).getNextStartedActivity();
        // Row 1's edit intent carries the phrase text and its id 2 as language_data_code.
        assertEquals("请按时服药，注意休息。", editor.getStringExtra("language_data"));
        assertEquals(2, editor.getIntExtra("language_data_code", -1));
        edit(a, editor, "请按时服药。");
        assertTrue(waitFor(() -> rows(list(a)).contains("请按时服药。")));
        assertEquals("请按时服药。", stored().get(1).getString("Content"));
    }

    @Test
    public void deleteModeTogglesAndDeletes() throws Exception {
        final Activity a = open(false);
        TextView right = (TextView) a.findViewById(R.id.common_language_title).findViewById(R.id.id_title_right);
        // The first click enters delete mode and shows the cancel text; the second leaves it,
        // showing "删除"; the third enters again, so tapping row 0 asks for a confirm instead of
        // opening the editor.
        right.performClick();
        assertEquals(a.getString(R.string.common_language_cancel), right.getText().toString());
        right.performClick();
        assertEquals("删除", right.getText().toString());
        right.performClick();
        shadowOf(list(a)).performItemClick(0);
        click(ShadowDialog.getLatestDialog(), a.getString(R.string.msg_box_language_ok));
        assertTrue(waitFor(() -> list(a).getCount() == 1));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
        // The phrase left on the server is PhraseId 2, so row 0 was the other phrase.
        assertEquals(2, stored().get(0).getIntValue("PhraseId"));
        // the add button leaves delete mode
        a.findViewById(R.id.btn_add).performClick();
        assertEquals("删除", right.getText().toString());
    }

    @Test
    public void pickReturnsPhrase() throws Exception {
        Activity a = open(true);
        // In pick mode the add button is gone; tapping row 1 finishes with result code 12 and the
        // phrase in "commonLanguage".
        assertEquals(View.GONE, a.findViewById(R.id.btn_add).getVisibility());
        shadowOf(list(a)).performItemClick(1);
        assertTrue(a.isFinishing());
        assertEquals(12, shadowOf(a).getResultCode());
        assertEquals("请按时服药，注意休息。", shadowOf(a).getResultIntent().getStringExtra("commonLanguage"));
    }

    @Test
    public void emptyPhraseIsRefused() throws Exception {
        // The editor is launched directly with is_add_language; a whitespace-only entry gets the
        // no-content toast, stays open and adds nothing to the store.
        logIn();
        Activity e = launch(CommonLanguageEditActivity.class,
                new Intent(app, CommonLanguageEditActivity.class).putExtra("is_add_language", true)).get();
        ((EditText) e.findViewById(R.id.et_communlg)).setText("   ");
        e.findViewById(R.id.id_title_right).performClick();
        assertEquals(e.getString(R.string.string_no_language_content), ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertEquals(2, stored().size());
    }

    @Test
    public void serverErrorKeepsEditorOpen() throws Exception {
        final Activity a = open(false);
        shadowOf(list(a)).performItemClick(0);
        Intent editor = shadowOf(a).getNextStartedActivity();
        // Phrase 0 is marked deleted on the server after its editor intent is built but before
        // saving, so the update fails, the failure toast shows and the editor stays open.
        stored().get(0).put("IsDelete", 1); // removed elsewhere meanwhile
        final Activity e = launch(CommonLanguageEditActivity.class, editor).get();
        ((EditText) e.findViewById(R.id.et_communlg)).setText("新内容");
        e.findViewById(R.id.id_title_right).performClick();
        String fail = e.getString(R.string.string_update_language_fail);
        assertTrue(waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(e.isFinishing());
    }

    @Test
    public void noPhrasesShowsEmptyTip() throws Exception {
        final Activity a = open(false);
        assertEquals(View.GONE, a.findViewById(R.id.empty_tip).getVisibility());
        // Every live phrase is marked deleted, then an add result with no data is fed back; the
        // list reloads to zero rows and the empty tip appears.
        for (JSONObject p : stored()) {
            p.put("IsDelete", 1);
        }
        a.findViewById(R.id.btn_add).performClick(); // the editor adds nothing new but returns "added"
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), CommonLanguageActivity.RESULT_CODE_ADD, null);
        assertTrue(waitFor(() -> list(a).getCount() == 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_tip).getVisibility());
    }
}
