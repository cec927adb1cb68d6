/*
 * Posts Content and PhraseId as form fields to the given URL and reports to an
 * ImpWebServiceCallBack. A transport failure or an empty body gives (false, null). A JSON body
 * with ErrorCode 0 gives true with its Message, or with null if Message is absent. Any other
 * ErrorCode, or none, gives (false, null).
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.httpmanager.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * 修改常用语
 */
public class CommonLanguageUpdateManager {

    private Context mContext;
    private final String TAG = "CommonLanguageUpdateManager";
    public CommonLanguageUpdateManager(Context mContext) {
        this.mContext = mContext;
    }
    public void OnInitUpdateLanguage(String CurrentUrl,String Content,int PhraseId,
                                     final ImpWebServiceCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Content", Content);
        requestParams.put("PhraseId", PhraseId);
        HttpRequest http = new HttpRequest(mContext);
        // A POST, like the add manager; callBack is invoked from the handler after this method has
        // already returned.
        http.postRequest(CurrentUrl, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only logging happens with the failure body; callBack always receives (false,
                // null) from this handler.
                Log.i(TAG,"onFailure");
                if(bytes != null){
                    Log.i(TAG,"修改常用语失败："+new String(bytes).toString());
                }
                callBack.callBack(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.i(TAG,"onSuccess");
                if(bytes != null){
                    String str = new String(bytes).toString();
                    Log.i(TAG,"修改常用语成功："+str);
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    // When parsing yields null or ErrorCode is absent, this is null and the check
                    // below sends it to the error branch.
                    Integer ErrorCode = jsonObject == null ? null : jsonObject.getInteger("ErrorCode");
                    if(ErrorCode != null && ErrorCode == 0){ //Web服务返回成功
                        String message = jsonObject.getString("Message");
                        if(message != null){
                            // Both branches pass the message through, so a missing Message is
                            // still a success with null.
                            callBack.callBack(true,message);
                        }else{
                            callBack.callBack(true,null);
                        }
                    }else{ //Web服务返回错误
                        callBack.callBack(false,null);
                    }
                }else{
                    // An empty body is a failure regardless of the HTTP status.
                    callBack.callBack(false,null);
                }
            }
        });
    }
}
