/*
 * Uploads a file as the part File, together with ExpertID, in a POST, and reports to an
 * ImpWebServiceCallBack. Unlike the other managers, failure paths pass the raw response text
 * instead of null. A transport failure gives false with the body, or with null if there is none. A
 * JSON body with ErrorCode 0 gives true with its Message. Any other code, or none, gives false
 * with the whole body text, and an empty successful body gives (false, null).
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.httpmanager.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 医生上传个人头像
 */

public class SetExpertPictureManager {
    private Context mContext;
    public SetExpertPictureManager(Context mContext) {
        this.mContext = mContext;
    }
    private final String TAG = "SetExpertPictureManager";

    public void OnInitSetExpertPicture(String CurrentUrl,int ExpertID,File File,
                            final ImpWebServiceCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("ExpertID", ExpertID);
        // If the file is missing, callBack gets false and null and no request goes out.
        try {
            // RequestParams opens the file here, which is why the missing-file case is caught at
            // this point.
            requestParams.put("File",File);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callBack.callBack(false,null);
            return;
        }
        HttpRequest http = new HttpRequest(mContext);
        // The handler runs after this method has returned; each call makes its own HttpRequest
        // from the stored context.
        http.postRequest(CurrentUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                String value;
                if(bytes == null){
                    value = null;
                }else{
                    // Decoded with the platform default charset, and the text is forwarded to
                    // callBack rather than only logged.
                    value = new String(bytes);
                }
                Log.i(TAG,"onFailure:"+value);
                callBack.callBack(false,value);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String value;
                if(bytes == null){
                    value = null;
                }else{
                    value = new String(bytes);
                }
                Log.i(TAG,"onSuccess:"+value);
                if(value != null){
                    JSONObject jsonObject = JSONObject.parseObject(value);
                    // A null parse result or a missing ErrorCode stays null and leads to the
                    // failure branch without unboxing.
                    Integer ErrorCode = jsonObject == null ? null : jsonObject.getInteger("ErrorCode");
                    if(ErrorCode != null && ErrorCode == 0){ //上传成功
                        Log.i(TAG,"医生头像上传成功");
                        String Message = jsonObject.getString("Message");
                        // Message may be null, which still counts as success.
                        callBack.callBack(true,Message);
                    }else{ //上传失败
                        Log.i(TAG,"医生头像上传失败");
                        // The full body goes back so the caller can inspect the server's error.
                        callBack.callBack(false,value);
                    }
                }else{
                    callBack.callBack(false,value);
                }
            }
        });
    }
}
