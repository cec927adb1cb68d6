package com.calvidor.mhub.netdoctor.lib.log;

public class LogConsts {
    /** Prefix of the app's log tags, e.g. TAG_PREFIX + "WebMananger". */
    public static final String TAG_PREFIX = "ND_";
}
