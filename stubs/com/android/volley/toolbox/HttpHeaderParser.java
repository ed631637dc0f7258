// Stand-in for Volley (no registry here serves it): only the members this project calls.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {
    /** The charset of the Content-Type header, or defaultCharset when it names none. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    for (String param : header.getValue().split(";")) {
                        String[] pair = param.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                            return pair[1];
                        }
                    }
                }
            }
        }
        return defaultCharset;
    }

    /**
     * Unlike Volley, reads no ETag or expiry; copies only data and headers.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
