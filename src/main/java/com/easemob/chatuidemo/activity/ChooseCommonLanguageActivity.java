/*
 * Shows stock phrases fetched from a web endpoint and returns the tapped phrase to the calling
 * screen. onCreate reads the user id and builds the fetch helper, then builds the adapter over
 * mDatas and starts the fetch, then sets up the title bar and binds the list. The fetch callback
 * refills mDatas in place rather than replacing it, then notifies the adapter that was built over
 * that list. The click handler reads the same mDatas by position, puts the content under MSG_DATA
 * and finishes with result code 9.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.easemob.applib.controller.Base_Activity;
import com.easemob.applib.utils.Tools;
import com.easemob.chatuidemo.bean.CommonLanguage;
import com.easemob.chatuidemo.commonadapter.MyCommonAdapter;
import com.easemob.chatuidemo.commonadapter.MyViewHolder;
import com.easemob.chatuidemo.utils.SharedPreferencesUtils;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.calvidor.zzq.hxsdkhelperlib.CommonLanguageGetManager;
import com.calvidor.zzq.hxsdkhelperlib.ImpWebServiceCallBack;
import com.calvidor.zzq.hxsdkhelperlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ChooseCommonLanguageActivity
 * @Description: 选择常用语页面
 */
public class ChooseCommonLanguageActivity extends Base_Activity {

    /**
     * 常用语数据
     */
    public static final String MSG_DATA = "msg_data";
    protected static final String TAG = "ChooseCommonLanguageActivity";
    private MyCommonAdapter<CommonLanguage> commonLanguageAdapter;// 常用语适配器
    private TextView id_main_title;// 标题栏中间的文字
    private TextView id_title_right;// 标题栏右边的文字
    private ImageView id_title_left;// 标题栏左边的图片
    private ListView list_language;// 展示常用语列表
    private Context mContext = this;// 上下文
    private List<CommonLanguage> mDatas = new ArrayList<>();// 常用语数据
    private CommonLanguageGetManager commonLanguageGetManager = null;// 获取常用语的类
    private int drId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_choose_common_language);

        // The order matters: initInfo sets drId and commonLanguageGetManager, which getLanguage
        // inside initData uses. initData creates commonLanguageAdapter, which initView binds to
        // the list.
        initInfo();
        initData();
        initTitle();
        initView();
    }

    /**
     *
     *            <p>
     *            Title: initInfo
     *            </p>
     *            <p>
     *            Description: 初始化获取常用语的信息
     *            </p>
     */
    private void initInfo() {
        // getUserid is narrowed to int here because OnInitGetLanguage takes an int. Ids outside
        // int range would lose their high bits.
        drId = (int) ClientConfig.getInstance(this).getUserid();
        commonLanguageGetManager = new CommonLanguageGetManager(this);
    }

    /**
     * @Description: 初始化适配器
     */
    private void initData() {
        // Each row inflates langageitem_em and shows only the item's content text in tv_langage.
        commonLanguageAdapter = new MyCommonAdapter<CommonLanguage>(this, mDatas, R.layout.langageitem_em) {
            @Override
            public void setView(MyViewHolder holder, CommonLanguage item, int position) {
                holder.setText(R.id.tv_langage, item.getContent());
            }
        };

        // The request starts before the ListView is found. Its results reach the screen through
        // the adapter, which initView binds afterwards.
        getLanguage();
    }

    /**
     *
     *            <p>
     *            Title: initTitle
     *            </p>
     *            <p>
     *            Description: 初始化标题栏
     *            </p>
     */
    private void initTitle() {

        View choose_common_language_title = findViewById(R.id.choose_common_language_title);
        id_title_left = (ImageView) choose_common_language_title.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        id_main_title = (TextView) choose_common_language_title.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.choose_language_title));
        id_title_right = (TextView) choose_common_language_title.findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.GONE);

    }

    /**
     * @Description: 初始化View的方法
     */
    private void initView() {
        list_language = (ListView) findViewById(R.id.list_language);
        // 监听item
        list_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes mDatas directly, so it matches the row order the adapter
                // shows from that list.
                intent.putExtra(MSG_DATA, mDatas.get(position).getContent());

                setResult(9, intent);
                finish();
            }
        });

        // 绑定适配器
        list_language.setAdapter(commonLanguageAdapter);
    }

    /**
     * @Title: getLanguage
     * @Description: 获取常用语列表的方法
     */
    private void getLanguage() {

        // The base address is read from preferences under "UserWebApi". The default is an empty
        // string, so when nothing is stored a failure toast is shown and no request is made.
        String dm = (String) SharedPreferencesUtils.get(this, "UserWebApi", "");

        if (TextUtils.isEmpty(dm)) {
            Tools.DisplayToast(this, getResources().getString(R.string.string_em_get_language_fail), false);
        } else {
            final String webapi = dm + "/User/Specialist/GetNetdiagnosephraseList";

            commonLanguageGetManager.OnInitGetLanguage(webapi, drId, new ImpWebServiceCallBack() {

                @Override
                public void callBack(boolean result, String value) {
                    if (result) {
                        // 解析
                        List<CommonLanguage> data = JSONArray.parseArray(value, CommonLanguage.class);
                        // clear plus addAll keeps the same list object that was handed to the
                        // adapter, so the notify below redraws the new contents.
                        mDatas.clear();
                        mDatas.addAll(data);
                        commonLanguageAdapter.notifyDataSetChanged();

                    } else {
                        // On failure mDatas keeps whatever it held before, which is empty on the
                        // first load.
                        Log.i(TAG, "获取失败");
                        Tools.DisplayToast(ChooseCommonLanguageActivity.this,
                                getResources().getString(R.string.string_em_get_language_fail), false);
                    }
                }
            });
        }

    }

}
