/*
 * Holds app-wide constants: numeric error codes for login-required, cancelled and server-error
 * cases, a small float threshold, the API server base addresses, and a preference key name.
 */
package com.velvirex;

public class AppDef {
    public static final int TTErrorCodeNeedLogin = 401;
    public static final int TTErrorCodeRequestCancel = 999;
    public static final int TTErrorCodeServerError = 1000;
    public static float FLOAT_ZERO = 1.0E-5f;
    public static final String kAPIServerAddressQATest = "http://192.168.1.165:8001/";
    public static final String kAPIServerAddressTest = "http://203.0.113.10/";
    public static final String kAPIServerAddress = "https://203.0.113.10/";
    public static final String kServerUrlKey = "kServerUrlKey";
}
