/*
 * Builds request URLs: fullUrl joins relative API paths onto the server address held by
 * DataController, and addParamToUrl appends one query parameter.
 */
package com.velvirex.common.utility;

import com.velvirex.common.datacontroller.DataController;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 接口路径补全为完整地址：以 http(s):// 开头的保持不变，其余接在服务器地址后（只留一个斜杠）
     */
    public static String fullUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String server = DataController.getServerAddress();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return url.startsWith("/") ? server + url : server + "/" + url;
    }

    /**
     * 在地址后追加 key=value 参数
     */
    public static String addParamToUrl(String url, String key, String value) {
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }
}
