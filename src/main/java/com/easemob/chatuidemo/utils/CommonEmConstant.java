/*
 * Web API path and paging values (start index, page size) for querying common phrases.
 */
package com.easemob.chatuidemo.utils;

public class CommonEmConstant {

    public static final String WEB_API_GET_LANGUAGE = "/User/Specialist/GetNetdiagnosephraseList";

	/**常用语查询分页起始Index*/
	public static final int LANGUAGE_PAGEINDEX = 1;
	/**常用语查询每页条数*/
	public static final int LANGUAGE_PAGESIZE = 10;

}
