/*
 * Shared constants for the tracker: server base URL and endpoint path names, connection status
 * codes and timeouts, a log tag, separators for serialized data, and name prefixes and a folder
 * for locally stored data files.
 */
package com.alrano.android.util;

public class AppConstants {
	
	/**
	 * An array of server base URLs, currently holding one entry that ends in a slash.
	 */
	public static final String DOMAINS[] = { "http://api.tracker.example/t/" };
	
	/**
	 * Zero means success, and one through four mark separate error outcomes.
	 */
	public static final int CONN_STATUS_SUCCESS = 0;
	public static final int CONN_STATUS_ERROR1 = 1;
	public static final int CONN_STATUS_ERROR2 = 2;
	public static final int CONN_STATUS_ERROR3 = 3;
	public static final int CONN_STATUS_ERROR4 = 4;
	public static final int MAX_TRY = 10;
	public static final String APPLOGTAG = "SdkTracker";
	public static final String WDATASEPARATOR = "=;+;=";
	public static final String CRASHDATASEPERATOR = "+=+=+=+=";
	public static final String DATASEPERATOR = ":";
	public static final String KEY = "KEY_PLACEHOLDER_";
	public static final int DEFAULT_TIMER = 60;
	public static final String STOREPATH = "/AppData/";
	public static final String CLOSEKEYWORD = "afclose";
	public static final String STOREFILENAME = "AppData_";
	public static final String ACTIONFILENAME = "ActionData_";
	public static final String CRASHFILENAME = "CrashData_";
	public static final int TIMEOUT_CONNECTION = 3000;
	public static final int TIMEOUT_SOCKET = 5000;
	public static final int FILE_IGNORE_TIME = 1814400;
	public static final String RE_URL = "rg";
	public static final String MODULE_URL = "appmodule";
	public static final String MODULE_WELCOME = "welcome";
	public static final String MODULE_RESPONSE_ERROR = "error";
	public static final String INSTALL_URL = "install";
	public static final String CRASH_URL = "crash";
	public static final String EVENT_URL = "event"; 
	/**
	 * Stored as strings rather than ints, so they can go into text as they are.
	 */
	public static final String SDK_VERSION = "3";
	public static final String SDK_LEVEL = "5";
	/**
	 * Equals Build.VERSION_CODES.JELLY_BEAN_MR1, the API level of Android 4.2.
	 */
	public static final int JELLY_BEAN_4_2 = 17;

}
