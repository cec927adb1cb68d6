/*
 * Fetches server addresses for a hospital from an access server and stores them locally. OnInit
 * builds a request body with getRequestData, sends it through the shared StringRequest, and hands
 * any non-empty reply to parseJsonData. That method saves every Key and Value pair from ReturnData
 * into shared preferences. The OAuthAPI entry also becomes the token URL in both token managers
 * and sets isSuccess.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;
import android.text.TextUtils;

import com.android.szxys.common.log.Logcat;
import com.android.szxys.common.request.ErrorListener;
import com.android.szxys.common.request.Listener;
import com.android.szxys.common.request.StringRequest;
import com.android.szxys.common.utils.RequestTools;
import com.easemob.chatuidemo.httpmanager.TokenManagerNew;
import com.easemob.chatuidemo.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebConfigaddressManager {
	private final String TAG = "WebConfigaddressManager";
	private final int FUNCODE_GETWEBCOFIG=21004;
	private final int BIZE_CODE=0;
	private Context mContext;
	/**
	 * Set to true only by the asynchronous reply, never reset, so reading it right after OnInit
	 * returns may still show false.
	 */
	public boolean isSuccess=false;
	public WebConfigaddressManager(Context context) {
		this.mContext=context;
	}
	public void OnInit(String strWebAddress,int hospitalID){
		byte[] RequestData=getRequestData(hospitalID);
		StringRequest reqeust=StringRequest.getStringRequestInstance();
		// Failures are only logged, and an empty reply is dropped, so callers learn of either only
		// through isSuccess staying false.
		reqeust.send(strWebAddress, BIZE_CODE, FUNCODE_GETWEBCOFIG, RequestData, new ErrorListener() {
			@Override
			public void onErrorResponse(long errorCode) {
				Logcat.i(TAG,"接入服务器获取toke，WebApi地址失败！"+errorCode);
			}
		}, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(!TextUtils.isEmpty(result))
				{
					Logcat.i(TAG,result);
					parseJsonData(result);
				}
			}
		});
	}
	
	private byte[] getRequestData(int HospitalID) {
		byte[] requestBytes=null;
		 JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("HospitalId", HospitalID);
			jsonObject.put("CategoryId", 1);
			// On JSONException the body is null and is still passed to send.
			requestBytes=RequestTools.getRequestBytesForJava(jsonObject.toString().getBytes());
		} catch (JSONException e) {
			e.printStackTrace();
			requestBytes=null;
		}
		return requestBytes;
	}
	private void parseJsonData(String result) {
		JSONObject jsonMsg=null;
		try{
			jsonMsg=new JSONObject(result.toString());
			JSONObject jsonReturnMsg =jsonMsg.getJSONObject("ReturnMsg");
			int ErrorCode = jsonReturnMsg.getInt("ErrorCode");
			// BIZE_CODE doubles as the success value: the reply is accepted only when
			// ReturnMsg.ErrorCode is 0.
			if (ErrorCode == BIZE_CODE)//解析WebApi地址成功
			{
				JSONArray jsonarray =jsonMsg.getJSONArray("ReturnData");
				//解析JSONArray
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject itemobject = (JSONObject)jsonarray.get(i);
					String Key = itemobject.getString("Key");
					String Value = itemobject.getString("Value");
					if(TextUtils.equals(Key,"OAuthAPI"))
					{
						// The token URL is the OAuthAPI value plus a path: Value "V" becomes
						// "V/Issuer", and that suffixed form is also what goes into preferences.
						Value=Value+ "/Issuer";
						Logcat.i(TAG,"接入服务器获取TokeUrl地址：" + Value);
						TokenManager.saveTokenUrl(mContext, Value);//保存 URL
						TokenManagerNew.saveTokenUrl(mContext, Value);//保存 URL
						isSuccess=true;
					}
					SharedPreferencesUtils.put(mContext,Key, Value);
				}
			}
			else
			{
				Logcat.i(TAG,"解析返回的token，webapi 地址 失败......");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
