package com.calvidor.zzq.hxsdkhelperlib;

/**
 * The one result callback shared by the web-service managers in this package.
 */
public interface ImpWebServiceCallBack {
    /**
     * 网络回调类
     * @param success WEB服务返回成功与否，true：成功 false：错误
     * @param value WEB服务返回的内容，可能为null
     */
    void callBack(boolean success,String value);
}
