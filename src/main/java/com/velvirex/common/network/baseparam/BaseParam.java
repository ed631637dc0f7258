/*
 * Holds the token, device id and source fields for request parameters.
 */
package com.velvirex.common.network.baseparam;

/**
 * 参数基类
 * 
 */
public class BaseParam {
	public static class BaseData {
        public String token;
        public String deviceId;
        public String source;
    }
}
