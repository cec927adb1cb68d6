/*
 * Checks the messages tab reached from the main screen: a two-row list of push messages, newest
 * first, where a tap clears the unread mark in both the row and PushMessageManager and opens the
 * message's page, and a long press deletes only after a confirm. open waits until both rows are
 * loaded; row builds a row view straight from the adapter so its fields can be read without laying
 * out the list.
 */
package com.calvidor.mhub.netdoctor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.manager.PushMessageManager;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The doctor's messages tab. */
public class MessageActivityTest extends AppTestSupport {

    /**
     * Fails unless the list reaches exactly two rows; every test relies on that fixture count.
     */
    private MessageActivity open() throws Exception {
        MessageActivity a = openTab(openMain(), NetDoctorConstants.TAB_TAG_MESSAGE, MessageActivity.class);
        assertTrue(waitFor(() -> list(a).getCount() == 2));
        return a;
    }

    private static ListView list(MessageActivity a) {
        return (ListView) a.findViewById(R.id.lv_message);
    }

    /**
     * Passing no recycled view makes the adapter build a new row, so it shows the adapter's data
     * at call time.
     */
    private static View row(MessageActivity a, int i) {
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndTapMarksReadAndOpensPage() throws Exception {
        MessageActivity a = open();
        View first = row(a, 0);
        assertEquals("用户咨询", text(first, R.id.message_item_title));
        assertEquals("2024-01-02", text(first, R.id.message_item_time));
        assertEquals("赵丽向您发起了咨询", text(first, R.id.message_item_context));
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_item_notreadimg).getVisibility());
        assertEquals("预约就诊成功", text(row(a, 1), R.id.message_item_title));
        assertEquals(View.GONE, a.findViewById(R.id.tv_none_msg).getVisibility());

        // After the tap a rebuilt row 0 has no unread marker, and the stored unread entry for
        // doctor 2050 with type "5" is null.
        shadowOf(list(a)).performItemClick(0);
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.message_item_notreadimg).getVisibility());
        assertNull(new PushMessageManager(app).getUnreadMessageByType(2050, "5"));
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), name(page));
        assertEquals(server.baseUrl() + "/Medical/Home/NetWorkConsultList", page.getStringExtra("url"));
        // The page must be opened with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressDeletesOnlyAfterConfirmAndEmptyListShowsTip() throws Exception {
        MessageActivity a = open();
        // Cancel comes first, so the first dialog deletes nothing; the two confirms then remove
        // both rows, each time at position 0.
        for (String button : new String[] {"取消", "确定", "确定"}) {
            ListView l = list(a);
            l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
            click(ShadowDialog.getLatestDialog(), button);
        }
        // With no rows left, the stored messages for the doctor come back as null rather than an
        // empty list, and the empty tip shows.
        assertEquals(0, list(a).getCount());
        assertNull(new PushMessageManager(app).getAllPushMessage(2050));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_none_msg).getVisibility());
    }
}
