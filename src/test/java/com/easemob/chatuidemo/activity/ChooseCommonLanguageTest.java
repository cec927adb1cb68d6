package com.easemob.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calvidor.mhub.netdoctor.AppTestSupport;
import com.calvidor.mhub.netdoctor.my.CommonLanguageTest;
import com.calvidor.zzq.hxsdkhelperlib.R;

import org.junit.Test;

/** J28: picking one of the doctor's phrases for the chat. */
public class ChooseCommonLanguageTest extends AppTestSupport {

    @Test
    public void pickReturnsPhraseToChat() throws Exception {
        CommonLanguageTest.logIn(app, server.baseUrl());
        Activity a = launch(ChooseCommonLanguageActivity.class, new Intent(app, ChooseCommonLanguageActivity.class)).get();
        final ListView list = (ListView) a.findViewById(R.id.list_language);
        assertTrue(waitFor(() -> list.getCount() == 2));
        assertEquals("请按时服药，注意休息。", CommonLanguageTest.rows(list).get(1));
        shadowOf(list).performItemClick(1);
        assertTrue(a.isFinishing());
        assertEquals(9, shadowOf(a).getResultCode());
        assertEquals("请按时服药，注意休息。", shadowOf(a).getResultIntent().getStringExtra("msg_data"));
    }
}
