/*
 * Shows a "More" screen with three rows: change password, about and exit. initInfo looks up the
 * expert and hospital records through their managers, using IDs stored in the "UserLoginInfo"
 * preferences. initView then wires the rows, and their click handlers read those records. Password
 * opens UserSetPasswordActivity with the doctor ID, About opens WebviewActivity at a page under
 * the hospital's doctor-app address, and Exit stops the token manager before calling
 * Tools.ExistSystem. getVersionName supplies the app version shown to the About page.
 */
package com.calvidor.mhub.netdoctor.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.mhub.netdoctor.BaseActivity;
import com.calvidor.mhub.netdoctor.NetDoctorMainApplication;
import com.calvidor.mhub.netdoctor.R;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.HospitalInfoManager;
import com.calvidor.mhub.netdoctor.util.Tools;
import com.calvidor.mhub.netdoctor.view.WebviewActivity;
import com.calvidor.zzq.hxsdkhelperlib.TokenManager;

/**
 * @ClassName: MoreActivity
 * @Description: 更多页面，修改密码、关于和退出
 */
public class MoreActivity extends BaseActivity {
    protected static final String TAG = "MoreActivity";
    
    private Context mContext = this;//上下文
    
    /**
     * 布局文件中内容
     */
    private ImageView id_title_left;//左侧返回键
    private TextView id_main_title;//标题显示内容
    private TextView id_title_right;//右侧按钮，保存、编辑
    
    private View item_password;//修改密码
    private View item_about;//关于
    private View item_exit;//退出登录
    
    /**
     * 基本信息类
     */
    private ExpertInfo expertInfo = null; //登录医生的详细信息
    private SharedPreferences sharedPreferences = null;
    /**
     * Read from preferences with a default of 0. It is used only to fetch expertInfo.
     */
    private int ExpertID; //专家的ID
    
    /**
     * 医院信息类
     */
    private HospitalInfo hospitalInfo;//医院信息
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetDoctorMainApplication netDoctorMainApplication = (NetDoctorMainApplication) getApplication();
        netDoctorMainApplication.addActivity(this);
        setContentView(R.layout.activtiy_more);
        
        // Runs before initView so that expertInfo and hospitalInfo are assigned before the rows
        // that use them become clickable.
        initInfo();
        
        initTitle(); //初始化标题栏
        
        initView(); //初始化界面的控件
    }
    
    /**
     * 
     * @Description: 标题的点击事件
     */
    private void initTitle() {
        // 找到标题栏
        View more_title = findViewById(R.id.more_title);
        
        id_title_left = (ImageView) more_title.findViewById(R.id.id_title_left);
        
        id_title_left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //标题内容
        id_main_title = (TextView) more_title.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.title_more));
        
        //保存按钮
        id_title_right = (TextView) more_title.findViewById(R.id.id_title_right);
        // The right-hand title button is hidden because this page has nothing to save or edit.
        id_title_right.setVisibility(View.GONE); //影藏编辑按钮
    }
    
    /**
     * 初始化基本信息
     */
    private void initInfo() {
        //获取登录用户信息
        sharedPreferences  = getSharedPreferences("UserLoginInfo", MODE_PRIVATE);
        //专家的ID
        ExpertID = sharedPreferences.getInt("ExpertID", 0);

        //专家信息获取类
        ExpertInfoManager expertInfoManager = new ExpertInfoManager(this);
        //获取专家信息
        expertInfo = expertInfoManager.getExpertInfo(ExpertID);
        
        //医院ID
        int HospitalID = sharedPreferences.getInt("HospitalID", 0);
        
        //医院信息获取类
        HospitalInfoManager hospitalInfoManager = new HospitalInfoManager(this);
        
        //获取医院信息
        hospitalInfo = hospitalInfoManager.getHospiatlInfo(HospitalID);
    }
    
    /**
     * 
     * @Description: 标题显示内容的初始化
     * @see com.calvidor.mhub.netdoctor.BaseActivity#initTitleBar(java.lang.String, int)
     */
    @Override
    protected void initTitleBar(String title, int titlebarById) {
        // After the base setup, the override shows mTitleBar's left button and makes it close the
        // screen, as the custom title bar's back arrow does.
        super.initTitleBar(title, titlebarById);
        //显示返回键
        mTitleBar.mButtonLeft.setVisibility(View.VISIBLE);
        
        //返回键的点击事件
        mTitleBar.mButtonLeft.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * 
     * @Description: 初始化界面的控件
     */
    private void initView() {
        // 找到修改密码
        item_password = findViewById(R.id.item_password);
        
        // 设置标题名称
        TextView title_password = (TextView) item_password.findViewById(R.id.id_item_text_title);
        title_password.setText(getResources().getString(R.string.more_password));
        
        item_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without an expert record the password row ignores clicks, so the next screen
                // never opens without a doctor ID.
                if (expertInfo != null) {
                    Intent intent = new Intent(MoreActivity.this, UserSetPasswordActivity.class);
                    // 医生ID
                    int DrID = expertInfo.getDrID();
                    // The extra key "DrId" and the DrID from the expert record are what
                    // UserSetPasswordActivity receives.
                    intent.putExtra("DrId", DrID);
                    startActivity(intent);
                }
            }
        });
            
        // 找到关于
        item_about = findViewById(R.id.item_about);
            
            // 设置标题名称
        TextView title_about = (TextView) item_about.findViewById(R.id.id_item_text_title);
        title_about.setText(getResources().getString(R.string.more_about));
            
        item_about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //关于的web页面
                String url = hospitalInfo.getDoctorAppUrl() + "/Home/About?fromapp&" +
                        "versionName=V" + getVersionName();
                
                //打开关于界面，使用webview
                Intent intent = new Intent(MoreActivity.this, WebviewActivity.class);
                // The URL is the hospital's doctor-app base plus the About path. For base B and
                // version name 2.3 it is B/Home/About?fromapp&versionName=V2.3.
                intent.putExtra("url", url); //关于的url
                startActivity(intent);
            }
        });
        
        
        // 找到退出
        item_exit = findViewById(R.id.item_exit);
            
            // 设置标题名称
        ImageView iv_right = (ImageView) item_exit.findViewById(R.id.iv_right);
        // Of the three rows, only the exit row hides its iv_right icon here.
        iv_right.setVisibility(View.GONE); //影藏图标
        
        TextView title_exit = (TextView) item_exit.findViewById(R.id.id_item_text_title);
        title_exit.setText(getResources().getString(R.string.more_exit));
            
        item_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The token manager is stopped before Tools.ExistSystem is called, so it is halted
                // first when the user logs out.
                TokenManager.newInstance(getApplicationContext()).stop();
                Tools.ExistSystem(MoreActivity.this);
            }
        });

    }
    
    /**
     * 获得版本名称
     * @return
     */
    public String getVersionName(){
        // 包管理操作管理类
        PackageManager pm = this.getPackageManager();
        // 获取到包的信息
        PackageInfo packageInfo;
        // "1.0" is returned if the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            // Flag 0 asks for the basic package information, which includes versionName.
            packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            // 返回版本名称
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
        
    }
}
