/*
 * Posts DrId and Content as form fields to the given URL and reports the result to an
 * ImpWebServiceCallBack. A transport failure or an empty body gives (false, null). A JSON body
 * whose ErrorCode is 0 gives true with its Message, which may be null. Any other ErrorCode, or
 * none, gives (false, null).
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.httpmanager.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CommonLanguageAddManager {
    private Context mContext;
    private final String TAG = "AddCommonLanguageManager";
    public CommonLanguageAddManager(Context mContext) {
        this.mContext = mContext;
    }
    public void OnInitAddLanguage(String CurrentUrl,int DrId,String Content,
                                  final ImpWebServiceCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("DrId", DrId);
        requestParams.put("Content", Content);
        HttpRequest http = new HttpRequest(mContext);
        // A new HttpRequest is built from the stored context on each call; the handler runs later,
        // so this method returns before callBack is called.
        http.postRequest(CurrentUrl, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.i(TAG,"onFailure");
                // The failure body is only logged; callBack gets (false, null) in this handler
                // whatever the body holds.
                if(bytes != null){
                    Log.i(TAG,"添加常用语失败："+new String(bytes).toString());
                }
                callBack.callBack(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.i(TAG,"onSuccess");
                if(bytes != null){
                    String str = new String(bytes).toString();
                    Log.i(TAG,"添加常用语成功："+str);
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    // A null parse result or a missing ErrorCode becomes null here, which falls to
                    // the failure branch instead of being unboxed.
                    Integer ErrorCode = jsonObject == null ? null : jsonObject.getInteger("ErrorCode");
                    if(ErrorCode != null && ErrorCode == 0){ //Web服务返回成功
                        String message = jsonObject.getString("Message");
                        // A success without Message still reports true, with null as the value.
                        if(message != null){
                            callBack.callBack(true,message);
                        }else{
                            callBack.callBack(true,null);
                        }
                    }else{ //Web服务返回错误
                        callBack.callBack(false,null);
                    }
                }else{
                    // An empty body counts as failure even though the HTTP call succeeded.
                    callBack.callBack(false,null);
                }
            }
        });
    }
}
