/*
 * Lists the expert's saved phrases fetched from a web API, and either lets the user pick one to
 * hand back to the caller or lets them add, edit and delete phrases. The "isSelect" intent extra
 * chooses the mode. When it is true, tapping a row puts the row's content into the result intent
 * and finishes. Otherwise the title's right button toggles isEdit, which swaps the row icons and
 * makes a tap delete the phrase instead of opening it for editing. Adding and editing happen in
 * CommonLanguageEditActivity, started for a result, after which onActivityResult reloads the list.
 * Deleting calls the delete service and reloads on success, and every load replaces the contents
 * of mDatas in place before notifying the adapter.
 */
package com.calvidor.mhub.netdoctor.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.easemob.applib.utils.Tools;
import com.easemob.chatuidemo.bean.CommonLanguage;
import com.easemob.chatuidemo.commonadapter.MyCommonAdapter;
import com.easemob.chatuidemo.commonadapter.MyViewHolder;
import com.easemob.chatuidemo.utils.SharedPreferencesUtils;
import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.ButtonTwoDialog;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.ui.DialogBox;
import com.calvidor.mhub.netdoctor.util.DialogBoxUtils;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;
import com.calvidor.zzq.hxsdkhelperlib.CommonLanguageDeleteManager;
import com.calvidor.zzq.hxsdkhelperlib.CommonLanguageGetManager;
import com.calvidor.zzq.hxsdkhelperlib.ImpWebServiceCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用语
 */
public class CommonLanguageActivity extends BaseActivity {
    
    protected static final String TAG = "CommonLanguageActivity";
    private ListView list_language;
    private Button btn_add;
    /**
     * The activity itself, used as a Context and cast to Activity when a progress dialog is shown.
     */
    private Context mContext = this;
    private MyCommonAdapter<CommonLanguage> commonLanguageAdapter;
    /**
     * Backing list of the adapter; getLanguageData clears and refills it rather than replacing it,
     * and click positions index into it.
     */
    private List<CommonLanguage> mDatas = new ArrayList<CommonLanguage>();
    private CommonLanguageGetManager commonLanguageGetManager = null;
    private CommonLanguageDeleteManager commonLanguageDeleteManager = null;
    private ExpertInfo expertInfo = null;
    private SharedPreferences sharedPreferences = null;
    private int ExpertID;
    private boolean isSelect;
    private boolean isEdit = false; // 是否处于删除（编辑）状态

    /**
     * Request codes for the editor; onActivityResult accepts either request together with either
     * result code, so an add request answered with RESULT_CODE_EDIT still triggers a reload.
     */
    public static final int REQUEST_CODE_ADD = 1;
    public static final int REQUEST_CODE_EDIT = 2;
    public static final int RESULT_CODE_ADD = 1;
    public static final int RESULT_CODE_EDIT = 2;

    private ImageView id_title_left;
    private TextView id_main_title;
    private TextView id_title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ((NetDoctorMainApplication)getApplication()).addActivity(this);
        setContentView(R.layout.activtiy_common_language);

        // Read before initTitle and initView, because both use it to decide whether the delete
        // toggle and the add button exist.
        isSelect = getIntent().getBooleanExtra("isSelect",false);

        // initInfo must come first, because initData needs expertInfo and the get manager.
        // initTitle runs before initView because the add button calls changeStatus, which needs
        // id_title_right.
        initInfo();
        initData();
        initTitle();
        initView();
    }

    private void initInfo(){
        sharedPreferences = getSharedPreferences("UserLoginInfo", Activity.MODE_PRIVATE);
        ExpertID = sharedPreferences.getInt("ExpertID", 0);
        ExpertInfoManager expertInfoManager = new ExpertInfoManager(this);
        expertInfo = expertInfoManager.getExpertInfo(ExpertID);
        commonLanguageGetManager = new CommonLanguageGetManager(this);
        commonLanguageDeleteManager = new CommonLanguageDeleteManager(this);
    }
    
    private void initData() {
        commonLanguageAdapter = new MyCommonAdapter<CommonLanguage>(mContext, mDatas,R.layout.langageitem) {
            
            @Override
            public void setView(MyViewHolder helper, CommonLanguage item, int position) {
                helper.setText(R.id.tv_langage, item.getContent());
                ImageView iv_first_logo = (ImageView) helper.getView(R.id.iv_first_logo);

                // Rows are rebound on each notifyDataSetChanged, so changeStatus switches every
                // icon between the normal and delete images at once.
                if (!isEdit) {
                    iv_first_logo.setImageResource(R.drawable.yu);
                } else {
                    iv_first_logo.setImageResource(R.drawable.yu_delete);
                }
            }
        };

        getLanguageData();
    }

    /**
     * 获取常用语数据
     */
    private void getLanguageData(){
        // Without an expert record nothing is requested and no message is shown; the list keeps
        // its current rows or its empty tip.
        if(expertInfo != null){
            int drId = expertInfo.getDrID();

            String UserWebApi = (String) SharedPreferencesUtils.get(mContext, "UserWebApi", "");
            // A missing base URL only produces the failure toast; the check below then skips the
            // request.
            if(TextUtils.isEmpty(UserWebApi)){
                Tools.DisplayToast(mContext,getResources().getString(R.string.string_get_language_fail),false);
            }

            if(!TextUtils.isEmpty(UserWebApi)) {
                String GetNetdiagnosephrasesUrl = UserWebApi + "/Specialist/GetNetdiagnosephraseByDrId";
                commonLanguageGetManager.OnInitGetLanguage(GetNetdiagnosephrasesUrl,drId, new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(boolean result, String ErrorMsg) {
                        if (result) {
                            // On success the callback's string carries the JSON array of phrases,
                            // not an error text, and it is parsed into CommonLanguage objects that
                            // replace the list contents.
                            List<CommonLanguage> datas = JSONArray.parseArray(ErrorMsg, CommonLanguage.class);
                            mDatas.clear();
                            mDatas.addAll(datas);
                            commonLanguageAdapter.notifyDataSetChanged();

                        } else {
                            // On failure the list is left as it was.
                            Log.i(TAG, "获取失败");
                            Tools.DisplayToast(mContext,getResources().getString(R.string.string_get_language_fail),false);
                        }
                    }
                });
            }
        }
    }

    /**
     * 删除常用语
     * @param item 要删除的常用语
     */
    private void deleteLanguage(final CommonLanguage item){
        // The phrase is deleted only after the user confirms in this two-button dialog.
        ButtonTwoDialog buttonTwoDialog = new ButtonTwoDialog(getResources().getString(R.string.msg_box_language_title), getResources().getString(R.string.msg_box_language_message), getResources().getString(R.string.msg_box_language_ok), getResources().getString(R.string.msg_box_language_cancel));
        DialogBox.OnStateListener onStateListener = new DialogBox.OnStateListener() {
            @Override
            public void OnClick(String clickedButton) {
                if("PositiveButton".equalsIgnoreCase(clickedButton)){
                    String UserWebApi = (String) SharedPreferencesUtils.get(mContext, "UserWebApi", "");
                    if(TextUtils.isEmpty(UserWebApi)){
                        Tools.closeProgressDialog();
                        Tools.DisplayToast(mContext,getResources().getString(R.string.string_delete_language_fail),false);
                    }else{
                        String deleteUrl = UserWebApi + "/Specialist/DeleteNetdiagnosephraseById";
                        int PhraseId = item.getPhraseId();
                        int time = 15000;
                        // The progress dialog opened here is closed at the end of the callback,
                        // whichever way the request goes.
                        Tools.showProgressDialogSelfTime((Activity) mContext, time, false, getResources().getString(R.string.normal_dialog_wait));
                        commonLanguageDeleteManager.OnInitDeleteLanguage(deleteUrl,PhraseId, new ImpWebServiceCallBack() {
                            @Override
                            public void callBack(boolean result, String ErrorMsg) {
                                if (result) {
                                    // A non-empty message returned by the server on success is
                                    // shown instead of the default success text.
                                    if(!TextUtils.isEmpty(ErrorMsg)){
                                        Tools.DisplayToast(mContext,ErrorMsg,true);
                                    }else{
                                        Tools.DisplayToast(mContext,getResources().getString(R.string.string_delete_language_success),true);
                                    }
                                    // Reloads from the server so the deleted phrase disappears
                                    // from the list.
                                    getLanguageData();

                                } else {
                                    Log.i(TAG, "删除失败");
                                    Tools.DisplayToast(mContext,getResources().getString(R.string.string_delete_language_fail),false);
                                }
                                Tools.closeProgressDialog();
                            }
                        });
                    }


                }
            }
        };
        DialogBoxUtils.simpleTwoButtonDialogBox(CommonLanguageActivity.this, buttonTwoDialog, onStateListener);
    }

    private void initTitle(){
        View view = findViewById(R.id.common_language_title);

        id_title_left = (ImageView)view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so a caller in select mode receives no
                // phrase.
                CommonLanguageActivity.this.finish();
            }
        });

        id_main_title = (TextView)view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.title_language));

        // The delete toggle is set up only in manage mode. In select mode id_title_right stays
        // null, so changeStatus must not run then; the add button, which also calls it, is wired
        // only in manage mode.
        if(!isSelect){
            id_title_right = (TextView)view.findViewById(R.id.id_title_right);
            id_title_right.setText("删除");
            id_title_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus();
                }
            });
        }
    }
    
    private void initView() {
        list_language = (ListView)findViewById(R.id.list_language);
        btn_add = (Button)findViewById(R.id.btn_add);

        // The empty tip shows whenever the adapter has no rows, including before the first fetch
        // completes.
        list_language.setEmptyView(findViewById(R.id.empty_tip));
        list_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelect) { // 返回常用语
                    // The listener's id argument is used as the item index here, while the other
                    // branch uses position.
                    CommonLanguage commonLanguage = commonLanguageAdapter.getItem((int) id);
                    if (commonLanguage != null) {
                        // The launching intent is reused as the result data, so the caller gets
                        // its own extras back along with "commonLanguage".
                        Intent intent = getIntent();
                        intent.putExtra("commonLanguage", commonLanguage.getContent());
                        setResult(WebviewActivity.RESULT_CODE_COMMON_LANGUAGE, intent);
                        finish();
                    }
                } else { // 编辑常用语
                    // Outside delete mode a tap opens the editor; in delete mode it asks to delete
                    // that row's phrase.
                    if (!isEdit) {
                        toEditLanguage(position);
                    } else {
                        // 删除
                        deleteLanguage(mDatas.get(position));
                    }

                }
            }
        });
        list_language.setAdapter(commonLanguageAdapter);
        if(!isSelect){
            btn_add.setVisibility(View.VISIBLE);
            btn_add.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(CommonLanguageActivity.this,CommonLanguageEditActivity.class).putExtra("is_add_language", true), REQUEST_CODE_ADD);
                    // Leaves delete mode, so the list is in its normal state when the editor
                    // returns.
                    if (isEdit) {
                        changeStatus();
                    }
                }
            });
        }else{
            btn_add.setVisibility(View.GONE);
        }

    }
    
    private void toEditLanguage(int position) {
        Intent toAddIntent= new Intent(CommonLanguageActivity.this, CommonLanguageEditActivity.class);
        toAddIntent.putExtra("is_add_language",false);
        // The current text and the phrase id are passed so the editor can prefill the text and
        // update the matching phrase.
        toAddIntent.putExtra("language_data",mDatas.get(position).getContent());
        toAddIntent.putExtra("language_data_code",mDatas.get(position).getPhraseId());
        startActivityForResult(toAddIntent, REQUEST_CODE_EDIT);
    }

    /**
     * The label names the action the next tap will take: the cancel text while deleting, "删除"
     * otherwise. The adapter refresh then redraws every row icon for the new state.
     */
    private void changeStatus() {
        if (!isEdit) {
            id_title_right.setText(getResources().getString(R.string.common_language_cancel));
        } else {
            id_title_right.setText("删除");
        }
        isEdit = !isEdit;
        commonLanguageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新增或编辑之后更新界面
        if ((requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_EDIT)
                && (resultCode == RESULT_CODE_ADD || resultCode == RESULT_CODE_EDIT)) {
            getLanguageData();
        }

    }
}
