// Stand-in for the outside szxys request library (com.android.szxys.common): error callback
// (code = the reply's ErrorCode, or -1 when the request failed).
package com.android.szxys.common.request;

public interface ErrorListener {
	void onErrorResponse(long code);
}
