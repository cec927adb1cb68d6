/*
 * Holds the BAIDU_LOCATION_SERVICE permission name as a string constant.
 */
package com.calvidor.mhub.netdoctor;

/** 
 *  权限相关常量
 */
public final class  Manifest {
	
    public static final class permission {
        /**
        * <p>Value: android.permission.BAIDU_LOCATION_SERVICE</p>
        */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
