/*
 * Requests a profile with a GET carrying drId and reports to an ImpWebServiceCallBack. On
 * ErrorCode 0 the caller gets true with the JSON text of the ReturnData object, or true with null
 * if there is none. Any other code, an empty body or a transport failure gives (false, null).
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
 * 获取医生个人信息
 */
public class GetExpertPartInfoManager {
    private Context mContext;
    public GetExpertPartInfoManager(Context mContext) {
        this.mContext = mContext;
    }
    private final String TAG = "GetExpertPartInfoManager";

    public void OnInitExpertInfo(String CurrentUrl,int drId,
                            final ImpWebServiceCallBack callBack) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("drId", drId);
        HttpRequest http = new HttpRequest(mContext);
        // Runs asynchronously; callBack is called from this handler after the method has returned,
        // using a fresh HttpRequest from the stored context.
        http.getRequest(CurrentUrl,requestParams,new AsyncHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The body of a failed call is logged but not forwarded.
                Log.i(TAG,"onFailure");
                if(bytes != null){
                    Log.i(TAG,"获取医生信息失败："+new String(bytes).toString());
                }
                callBack.callBack(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.i(TAG,"onSuccess");
                if(bytes != null){
                    String str = new String(bytes).toString();
                    Log.i(TAG,"获取医生信息成功："+str);
                    JSONObject jsonObject = JSONObject.parseObject(str);

                    int ErrorCode = jsonObject.getInteger("ErrorCode");
                    if(ErrorCode == 0){ //Web服务返回成功
                        JSONObject returnData = jsonObject.getJSONObject("ReturnData");
                        if(returnData != null){
                            // The object is serialized back to a JSON string, so the caller parses
                            // it again.
                            callBack.callBack(true,returnData.toJSONString());
                        }else{
                            // Unlike the phrase-list manager, missing data still counts as success
                            // here.
                            callBack.callBack(true,null);
                        }

                    }else{ //Web服务返回错误
                        callBack.callBack(false,null);
                    }
                }else{
                    // An empty body is treated as failure.
                    callBack.callBack(false,null);
                }
            }
        });
    }
}
