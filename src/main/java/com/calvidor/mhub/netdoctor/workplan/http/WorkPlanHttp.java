/*
 * Fetches a doctor's scheduled tasks with a GET request to webApi plus a fixed path, sending the
 * doctor id and an update time as parameters and the headers added by the inherited addHeader.
 * WorkPlanHandler turns each reply into one listener call. A JSON object with ErrorCode 0 gives
 * onSuccess with the parsed list, and every other case gives onFailure with the status and either
 * the JSON object or null. The listener is held in a field, so each call to getScheduleTask
 * replaces the listener that any pending replies will reach.
 */
package com.calvidor.mhub.netdoctor.workplan.http;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.mhub.netdoctor.lib.bean.WorkPlanDs;
import com.calvidor.zzq.hxsdkhelperlib.TokenRequest;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class WorkPlanHttp extends TokenRequest {
    private static final String PARAM_NAME_DOCTOR_ID = "DrID";
    private static final String PARAM_NAME_UPDATETIME = "DTime";
    private static final String SCHEDULE_TASK_URL = "/SrvPlan/GetScheduleTaskItemByDrID";
    private Context mCtx;
    private IWorkPlan mListener;

    public WorkPlanHttp(Context context) {
        mCtx = context;
    }

    public interface IWorkPlan {
        void onSuccess(List<WorkPlanDs> data);

        void onFailure(int statusCode, JSONObject errorResponse);
    }

    public void getScheduleTask(String webApi, long doctorId, long updateTime, IWorkPlan listener) {
        mListener = listener;
        AsyncHttpClient aClient = new AsyncHttpClient();
        // A new client is made on each call, so its headers have to be added here before the
        // request goes out.
        this.addHeader(aClient, mCtx);
        RequestParams params = new RequestParams();
        params.put(PARAM_NAME_DOCTOR_ID, doctorId);
        params.put(PARAM_NAME_UPDATETIME, updateTime);
        aClient.get(webApi + SCHEDULE_TASK_URL, params, new WorkPlanHandler());
    }

    public class WorkPlanHandler extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // optInt gives 0 when ErrorCode is missing, so a reply without it counts as success.
            int errorCode = response.optInt("ErrorCode");
            if (errorCode == 0) {
                // ReturnData is read as a string and parsed by fastjson into a list of WorkPlanDs
                // objects.
                List<WorkPlanDs> data = JSONArray.parseArray(response.optString("ReturnData"),
                        WorkPlanDs.class);
                if (mListener != null) {
                    mListener.onSuccess(data);
                }
            } else {
                if (mListener != null) {
                    // A non-zero ErrorCode reaches the listener as a failure, with the HTTP status
                    // and the whole reply.
                    mListener.onFailure(statusCode, response);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (mListener != null) {
                // The error body is passed on as it was received, together with its HTTP status.
                mListener.onFailure(statusCode, errorResponse);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable) {
            // A reply that is not JSON (an error page) reaches the listener with no JSON.
            if (mListener != null) {
                mListener.onFailure(statusCode, null);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, org.json.JSONArray response) {
            // A JSON array in place of the reply object is a failure with no JSON as well.
            if (mListener != null) {
                mListener.onFailure(statusCode, null);
            }
        }

        /**
         * An error body that is a JSON array is also reported with no JSON.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                org.json.JSONArray errorResponse) {
            if (mListener != null) {
                mListener.onFailure(statusCode, null);
            }
        }
    }
}
