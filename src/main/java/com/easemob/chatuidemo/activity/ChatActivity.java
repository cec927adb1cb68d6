/*
 * Reads the group id from the intent and fills a list adapter from the SDK's stored conversation.
 * It then keeps the list current from SDK events while the screen is in the foreground. Sending
 * shows the text locally at once and, when a chat record endpoint is configured, archives it
 * through SyncMessageRequest. The phrase picker fills the input box, and the add-member button
 * opens a user search for this group.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.Base_Activity;
import com.easemob.applib.controller.Constant;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.domain.ChatMessage;
import com.calvidor.zzq.hxsdkhelperlib.R;
import com.calvidor.zzq.hxsdkhelperlib.SingletonApplication;
import com.calvidor.zzq.hxsdkhelperlib.SyncMessageRequest;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Group chat of the "groupId" extra: lists its messages, shows new ones as they arrive, sends text and
 * archives what is sent. What it shows is read, and the unread badge is told ("Rufsh_jkqUnreadNum").
 */
public class ChatActivity extends Base_Activity implements EMEventListener {
	private static final String TAG = "ChatActivity";
	/**
	 * Request code for the phrase picker, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_PHRASE = 1;

	private String groupId;
	private EditText etMessage;
	private ArrayAdapter<String> adapter;
	private SyncMessageRequest syncMessageRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		groupId = getIntent().getStringExtra("groupId");
		// Null when the SDK has no such group loaded; the raw id then becomes the title.
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		((TextView) findViewById(R.id.tv_chat_title)).setText(group != null ? group.getGroupName() : groupId);
		Bundle bundle = getIntent().getBundleExtra(Constant.BUNDLE);
		// The bundle is optional. The warning shows only when a bundle is present and records a
		// failed IM login.
		if (bundle != null && !bundle.getBoolean(Constant.HX_LOGIN_STATE)) {
			TextView tvLoginMsg = (TextView) findViewById(R.id.tv_login_msg);
			tvLoginMsg.setText(bundle.getString(Constant.LOGIN_MSG));
			tvLoginMsg.setVisibility(View.VISIBLE);
		}
		etMessage = (EditText) findViewById(R.id.et_message);

		List<String> texts = new ArrayList<String>();
		// Rows use the form sender: text, the same form used for incoming and sent messages.
		for (EMMessage message : EMChatManager.getInstance().getConversation(groupId).getAllMessages()) {
			texts.add(message.getFrom() + ": " + message.getText());
		}
		// Marking read also posts the badge event, so unread counts drop as soon as the chat is
		// opened.
		markRead();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts);
		((ListView) findViewById(R.id.lv_messages)).setAdapter(adapter);

		try {
			// Built once; if the field stays null, sent messages are not archived.
			syncMessageRequest = new SyncMessageRequest(this);
		} catch (IllegalArgumentException e) {
			// No chat record address: messages are sent but not archived.
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause. Messages arriving while the screen is
		// hidden are not added here; they appear from the stored conversation the next time the
		// screen is created.
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/**
	 * A new message (on the SDK's thread): one of this group is shown and read.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		final EMMessage message = (EMMessage) event.getData();
		// Only new messages addressed to this group are shown; other event types and other groups
		// are ignored.
		if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage && groupId.equals(message.getTo())) {
			// The adapter may only be changed on the UI thread, and onEvent runs on the SDK's
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					adapter.add(message.getFrom() + ": " + message.getText());
					markRead();
				}
			});
		}
	}

	private void markRead() {
		EMChatManager.getInstance().getConversation(groupId).markAllMessagesAsRead();
		EventBus.getDefault().post("Rufsh_jkqUnreadNum");
	}

	/**
	 * The send button (android:onClick="sendMessage").
	 */
	public void sendMessage(View view) {
		// The text is trimmed first, so input of only spaces sends nothing.
		String text = etMessage.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(text, groupId);
		EMChatManager.getInstance().sendMessage(message);
		// Shown immediately, without waiting for the SDK to report delivery.
		adapter.add(message.getFrom() + ": " + text);
		etMessage.setText("");
		if (syncMessageRequest != null) {
			// The archived record carries the message status at send time, and both of its time
			// fields are set from getMsgTime.
			syncMessageRequest.sync(new ChatMessage(groupId, message.getMsgId(), message.getFrom(), groupId, "TXT", text,
					SingletonApplication.getInstance().getCurrentUserNick(), Constant.PIC_TYPE_DOC, null, null, null,
					null, null, null, message.getMsgTime(), message.getMsgTime(), message.status.name()));
		}
	}

	/**
	 * The phrase button (android:onClick="choosePhrase").
	 */
	public void choosePhrase(View view) {
		startActivityForResult(new Intent(this, ChooseCommonLanguageActivity.class), REQUEST_CODE_PHRASE);
	}

	/**
	 * The add-member button (android:onClick="addMember").
	 */
	public void addMember(View view) {
		// The search screen receives this group's id, so that members are added to it.
		startActivity(new Intent(this, SearchUserInfo.class).putExtra("groupId", groupId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 9 from the phrase picker is used, and the chosen phrase replaces
		// whatever is in the input box.
		if (requestCode == REQUEST_CODE_PHRASE && resultCode == 9) {
			etMessage.setText(data.getStringExtra(ChooseCommonLanguageActivity.MSG_DATA));
		}
	}
}
