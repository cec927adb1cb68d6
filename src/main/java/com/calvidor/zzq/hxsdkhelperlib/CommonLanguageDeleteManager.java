/*
 * Sends PhraseId as a GET parameter to the given URL and reports to an ImpWebServiceCallBack. A
 * transport failure or an empty body gives (false, null). A JSON body with ErrorCode 0 gives true
 * plus its Message, or null if there is none. Any other ErrorCode, or none, gives (false, null).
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
 * 删除常用语
 */
public class CommonLanguageDeleteManager {
    private Context mContext;
    private final String TAG = "CommonLanguageDeleteManager";
    public CommonLanguageDeleteManager(Context mContext) {
        this.mContext = mContext;
    }
    public void OnInitDeleteLanguage(String CurrentUrl,int PhraseId ,
                            final ImpWebServiceCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("PhraseId", PhraseId);
        HttpRequest http = new HttpRequest(mContext);
        // The request is a GET, so PhraseId travels as a query parameter; callBack runs from the
        // handler after this method has returned.
        http.getRequest(CurrentUrl,requestParams,new AsyncHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The body, if any, is logged but not passed on.
                Log.i(TAG,"onFailure");
                if(bytes != null){
                    Log.i(TAG,"删除常用语失败："+new String(bytes).toString());
                }
                callBack.callBack(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.i(TAG,"onSuccess");
                if(bytes != null){
                    String str = new String(bytes).toString();
                    Log.i(TAG,"删除常用语成功："+str);
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    // Parsing to null or lacking ErrorCode leaves this null, so the check below
                    // treats it as an error without unboxing.
                    Integer ErrorCode = jsonObject == null ? null : jsonObject.getInteger("ErrorCode");
                    if(ErrorCode != null && ErrorCode == 0){ //Web服务返回成功
                        String message = jsonObject.getString("Message");
                        // Message absent still means success, passed as null.
                        if(message != null){
                            callBack.callBack(true,message);
                        }else{
                            callBack.callBack(true,null);
                        }
                    }else{ //Web服务返回错误
                        callBack.callBack(false,null);
                    }
                }else{
                    // No body at all is reported as failure.
                    callBack.callBack(false,null);
                }
            }
        });
    }
}
