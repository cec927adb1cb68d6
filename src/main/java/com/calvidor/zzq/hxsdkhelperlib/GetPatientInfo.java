/*
 * Requests a doctor's member list by user id and service pack id and parses ReturnData into
 * PatientInfo objects. On API 29 and later it also fills each patient's full spelling from the
 * name before handing the list to the listener. Server-reported errors and transport failures both
 * reach onFailure with the status code and whatever JSON came back.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.easemob.chatuidemo.domain.PatientInfo;
import com.easemob.chatuidemo.httpmanager.HttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取医生的会员列表（srvPackId 为0时为全部会员）
 */
public class GetPatientInfo {
	private Context mContext;

	public GetPatientInfo(Context context) {
		mContext = context;
	}

	public interface IGetPatientInfo {
		void onSuccess(List<PatientInfo> patientList);

		void onFailure(int statusCode, JSONObject errorResponse);
	}

	public void getPatient(long userId, int packId, String url, final IGetPatientInfo listener) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("srvPackId", packId);
		new HttpRequest(mContext).getRequest(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response.optInt("ErrorCode") == 0) {
					List<PatientInfo> list = JSONArray.parseArray(response.optString("ReturnData"), PatientInfo.class);
					// 姓名的拼音，用于字母索引（Transliterator 从 API 29 起才有）
					if (list != null && Build.VERSION.SDK_INT >= 29) {
						// ICU rule chain: Han characters become Latin pinyin, then diacritics are
						// stripped to ASCII. For example, 张三 becomes zhang san.
						Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
						for (PatientInfo patient : list) {
							if (!TextUtils.isEmpty(patient.getPatientName())) {
								patient.setFullSpell(toLatin.transliterate(patient.getPatientName()));
							}
						}
					}
					// The list is passed on even when null. Below API 29, full spellings stay
					// unset.
					listener.onSuccess(list);
				} else {
					listener.onFailure(statusCode, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				listener.onFailure(statusCode, errorResponse);
			}
		});
	}
}
