/*
 * Shared keys and codes: string keys, read-state flags, the first page index and page size for the
 * first fetch, avatar-fetch result codes and event-bus tag strings.
 */
package com.calvidor.mhub.netdoctor.util;

public class CommonConstant {
	
	/** 是否添加模块 **/
	public static final String IS_ADD_LANGUAGE = "is_add_language";

	/** 数据 **/
	public static final String LANGUAGE_DATA = "language_data";
	
	/** 出发库列表界面传递过去的特征码 **/
	public static final String LANGUAGE_DATA_CODE = "language_data_code";
	
	/**
	 * The value 0 is also used by MESSAGE_UNREAD and GET_EXPERT_HEAD_FAIL, so these codes are told
	 * apart only by where they are used, not by value.
	 */
	public static final int NO_USE_MESSAGE_PUSH_DOC_ID = 0;
	/** 获取指定医生ID **/
	public static final String GET_DOC_ID = "get_doc_id";
	/** 未读 **/
	public static final int MESSAGE_UNREAD = 0;
	/** 已读 **/
	public static final int MESSAGE_READ = 1;
	/** 首次获取模块信息分页首页为1 **/
	public static final int GET_LANGUAGE_PAGEINDEX = 1;
	/** 首次获取模块信息分页显示数量定义为10个 **/
	public static final int GET_LANGUAGE_PAGESIZE = 10;
	
	
	/** 获取专家头像成功 **/
	public static final int GET_EXPERT_HEAD_SUCCESS = 1;
	/** 获取专家头像失败 **/
	public static final int GET_EXPERT_HEAD_FAIL = 0;
	
	/** 请求刷新主界面tab红点 **/
	public static final String EVENTBUS_REFRESH_MAIN_TAB = "eventbus_refresh_main_tab";
	/** 工作页面时间轴红点刷新 **/
	public static final String EVENTBUS_REFRESH_WORKSPACE_DATE_REDPOINT = "eventbus_refresh_workspace_date_redpoint";

}
