// Stand-in for the outside szxys request library (com.android.szxys.common): reply callback.
package com.android.szxys.common.request;

public interface Listener<T> {
	void onResponse(T response);
}
