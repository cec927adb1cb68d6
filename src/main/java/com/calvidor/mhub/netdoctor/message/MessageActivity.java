/*
 * Shows the signed-in expert's push messages in a list with unread markers, opens a message's
 * linked page on tap and deletes a message on long press after confirmation. onCreate registers
 * with EventBus, loads the expert and hospital records named in the "UserLoginInfo" preferences,
 * builds the adapter over mDatas and then fills it through refreshData. Marking a message read and
 * deleting one both reload the list and post the "eventbus_new_push_date_msg" string. This
 * activity also receives that string in onEventMainThread and reloads on it, so any screen that
 * posts it refreshes this list too. The back key is swallowed, and onDestroy unregisters from
 * EventBus.
 */
package com.calvidor.mhub.netdoctor.message;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.CommonAdapter;
import com.easemob.chatuidemo.adapter.ViewHolder;
import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.ButtonTwoDialog;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.PushMessageDs;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.PushMessageManager;
import com.calvidor.mhub.netdoctor.lib.ui.DialogBox;
import com.calvidor.mhub.netdoctor.lib.util.Util;
import com.calvidor.mhub.netdoctor.util.CommonConstant;
import com.calvidor.mhub.netdoctor.util.DialogBoxUtils;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人消息
 */
public class MessageActivity extends BaseActivity{

    private static final String TAG = "MessageActivity";

    private ListView lv_message;
    private CommonAdapter<PushMessageDs> messageInfoAdapter;
    /**
     * Backing list shared by the adapter and both click listeners; refreshData replaces its
     * contents in place instead of assigning a new list, so the adapter keeps showing this same
     * object and list positions index straight into it.
     */
    private List<PushMessageDs>          mDatas     = new ArrayList<PushMessageDs>();
    private TextView                     tv_none_msg;
    private PushMessageManager           messagePushManager = null;
    private SharedPreferences            sharedPreferences = null;
    /**
     * Stays null when no record matches the stored ID; refreshData then loads nothing.
     */
    private ExpertInfo                   expertInfo = null;
    /**
     * When null, tapping a message never opens its link, because the base URL comes from this
     * record.
     */
    private HospitalInfo                 hospitalInfo = null;
    private ImageView                    id_title_left;
    private TextView                     id_main_title;
    private TextView                     id_title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NetDoctorMainApplication)getApplication()).addActivity(this);
        setContentView(R.layout.activity_message);

        // Registered before the first refresh so posts from other screens are delivered; onDestroy
        // pairs this with unregister so EventBus stops holding the activity.
        EventBus.getDefault().register(this);

        // Order matters: initInfo creates expertInfo and messagePushManager, and initView creates
        // the adapter and tv_none_msg, all of which refreshData uses.
        initTitle();
        initInfo();
        initView();
        refreshData();
    }

    private void initTitle(){
        View view = findViewById(R.id.id_message_title);
        id_title_left = (ImageView)view.findViewById(R.id.id_title_left);
        // The back arrow is hidden, which matches onKeyDown swallowing the back key.
        id_title_left.setVisibility(View.GONE);

        id_main_title = (TextView)view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.title_message));

        id_title_right = (TextView) view.findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.GONE);
    }

    private void initInfo(){
        // Both IDs read below fall back to 0 when the key is absent.
        sharedPreferences = getSharedPreferences("UserLoginInfo",Activity.MODE_PRIVATE);
        int ExpertID = sharedPreferences.getInt("ExpertID",0);
        ExpertInfoManager expertInfoManager = new ExpertInfoManager(this);
        expertInfo = expertInfoManager.getExpertInfo(ExpertID);
        messagePushManager = new PushMessageManager(this);

        int HospitalID = sharedPreferences.getInt("HospitalID", 0);
        HospitalInfoManager hospitalInfoManager = new HospitalInfoManager(this);
        hospitalInfo = hospitalInfoManager.getHospiatlInfo(HospitalID);
    }

    private void initView() {

        tv_none_msg = (TextView)findViewById(R.id.tv_none_msg);
        // mDatas is still empty here because refreshData has not run yet, so the placeholder
        // starts visible and refreshData hides it once rows arrive.
        if(mDatas.isEmpty()){
            tv_none_msg.setVisibility(View.VISIBLE);
        }

        lv_message = (ListView)findViewById(R.id.lv_message);
        messageInfoAdapter = new CommonAdapter<PushMessageDs>(MessageActivity.this,mDatas,R.layout.page_message_listitem) {

            @Override
            public void setView(ViewHolder helper, PushMessageDs item, int position) {
                String MessageTitle = item.getMessageTitle();
                // Each field is set only when non-empty, so an empty value leaves whatever text
                // the row view already holds.
                if (!TextUtils.isEmpty(MessageTitle)) {
                    helper.setText(R.id.message_item_title, MessageTitle);
                }

                String CreateTime = Util.getMsgDate(item.getCreateTime());
                if (!TextUtils.isEmpty(CreateTime)) {
                    helper.setText(R.id.message_item_time, CreateTime);
                }

                String Content = item.getContent();
                if (!TextUtils.isEmpty(Content)) {
                    helper.setText(R.id.message_item_context, Content);
                }

                int isRead = item.getIsRead();

                // A read flag equal to neither constant leaves the marker's visibility as it was.
                if (isRead == CommonConstant.MESSAGE_UNREAD) {
                    helper.getView(R.id.message_item_notreadimg).setVisibility(View.VISIBLE);
                } else if (isRead == CommonConstant.MESSAGE_READ) {
                    helper.getView(R.id.message_item_notreadimg).setVisibility(View.GONE);
                }
            }
        };

        lv_message.setAdapter(messageInfoAdapter);

        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PushMessageDs item = mDatas.get(position);
                // The item is marked read in memory first, then saved; the list reloads and the
                // broadcast goes out only if the save returns true.
                if (item.getIsRead() == CommonConstant.MESSAGE_UNREAD) {
                    item.setIsRead(CommonConstant.MESSAGE_READ);
                    if (messagePushManager.updateDateMessageRedPoint(item) == true) {
                        refreshData();
                        EventBus.getDefault().post("eventbus_new_push_date_msg");
                    }
                }

                // Plain concatenation of the hospital's base URL and the message path, so base "B"
                // and path "/m" give "B/m"; any separating slash must come from one of the two
                // parts.
                if (!TextUtils.isEmpty(item.getMessageUrl()) && hospitalInfo != null) {
                    String previewUrl = hospitalInfo.getDoctorAppUrl() + item.getMessageUrl();
                    Log.i(TAG,"消息的地址是：" + previewUrl);
                    startActivity(new Intent(MessageActivity.this, WebviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("url", previewUrl));
                }
            }
        });
        lv_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true below consumes the long press, so the ordinary item click does
                // not fire as well.
                ButtonTwoDialog buttonTwoDialog = new ButtonTwoDialog(getResources().getString(R.string.msg_box_title), getResources().getString(R.string.msg_box_message),
                        getResources().getString(R.string.msg_box_ok), getResources().getString(R.string.msg_box_cancel));
                DialogBox.OnStateListener onStateListener = new DialogBox.OnStateListener() {
                    @Override
                    public void OnClick(String clickedButton) {
                        if ("PositiveButton".equalsIgnoreCase(clickedButton)) {
                            // The row is read from mDatas when the user confirms, using the
                            // position captured at long press, and deleted by its id together with
                            // its message type.
                            if (messagePushManager.deleteDateMessageById(mDatas.get(position).getId(),mDatas.get(position).getMessageType()) == true) {
                                refreshData();
                                EventBus.getDefault().post("eventbus_new_push_date_msg");
                            }
                        }
                    }
                };
                DialogBoxUtils.simpleTwoButtonDialogBox(MessageActivity.this, buttonTwoDialog, onStateListener);
                return true;
            }
        });
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        // Without an expert record nothing is loaded. A null result means no rows, so the list
        // empties (the last message deleted). The placeholder below follows whatever mDatas holds.
        if(expertInfo != null) {
            List<PushMessageDs> listData = messagePushManager.getAllPushMessage(expertInfo.getDrID());
            mDatas.clear();
            if (listData != null) {
                mDatas.addAll(listData);
            }
            messageInfoAdapter.notifyDataSetChanged();
        }

        if(mDatas.isEmpty()){
            tv_none_msg.setVisibility(View.VISIBLE);
        }else{
            tv_none_msg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键。不使用物理返回键。
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming KEYCODE_BACK leaves the user no back navigation out of this screen.
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * EventBus calls this on the main thread for every posted String; only the refresh string
     * reloads, and empty strings are ignored.
     */
    public void onEventMainThread(String string) {
        if (!TextUtils.isEmpty(string)) {
            if (TextUtils.equals(string, "eventbus_new_push_date_msg")) {
                refreshData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
