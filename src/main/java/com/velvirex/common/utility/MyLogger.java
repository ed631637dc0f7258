/*
 * Wraps android.util.Log with a tag fixed at creation and offers only debug-level output.
 */
package com.velvirex.common.utility;

import android.util.Log;

/**
 * 日志工具，以类名为标签
 */
public class MyLogger {
    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Each call makes a new logger; none are cached.
     */
    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }
}
