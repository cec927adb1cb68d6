/*
 * Fetches the phrase list with a GET carrying drId and reports it to an ImpWebServiceCallBack as
 * the JSON text of the response's ReturnData array. A transport failure or an empty body gives
 * (false, null). If ErrorCode is not 0 or is missing, the result is (false, null). ErrorCode 0
 * without a ReturnData array also gives (false, null).
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.httpmanager.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * 获取常用语列表
 */
public class CommonLanguageGetManager {
    private Context mContext;
    private final String TAG = "CommonLanguageGetManager";
    public CommonLanguageGetManager(Context mContext) {
        this.mContext = mContext;
    }
    public void OnInitGetLanguage(String CurrentUrl,int drId,
                                  final ImpWebServiceCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("drId", drId);
        HttpRequest http = new HttpRequest(mContext);
        // The handler runs after this method returns; each call builds its own HttpRequest from
        // the stored context.
        http.getRequest(CurrentUrl,requestParams,new AsyncHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The failure body is logged only, never passed to callBack.
                Log.i(TAG,"onFailure");
                if(bytes != null){
                    Log.i(TAG,"获取常用语失败："+new String(bytes).toString());
                }
                callBack.callBack(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.i(TAG,"onSuccess");
                if(bytes != null){
                    String str = new String(bytes).toString();
                    Log.i(TAG,"获取常用语成功："+str);
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    // A null parse result or missing ErrorCode stays null, so it goes to the error
                    // branch instead of being unboxed.
                    Integer ErrorCode = jsonObject == null ? null : jsonObject.getInteger("ErrorCode");
                    if(ErrorCode != null && ErrorCode == 0){ //Web服务返回成功
                        JSONArray returnData = jsonObject.getJSONArray("ReturnData");
                        if(returnData != null){
                            // The array is serialized back to a JSON string, so the caller must
                            // parse it again.
                            callBack.callBack(true,returnData.toJSONString());
                        }else{
                            // Unlike the add, delete and update managers, a success with no data
                            // is reported as false.
                            callBack.callBack(false,null);
                        }
                    }else{ //Web服务返回错误
                        callBack.callBack(false,null);
                    }
                }else{
                    callBack.callBack(false,null);
                }
            }
        });
    }
}
