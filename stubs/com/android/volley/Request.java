// Stand-in for Volley (no registry here serves it): only the members this project calls.
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.util.Collections;
import java.util.Map;

/** One HTTP request that a RequestQueue sends; subclasses parse the reply and deliver it. */
public abstract class Request<T> {
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy;
    private volatile boolean canceled;

    /**
     * Volley gives each request a DefaultRetryPolicy here; this stub leaves it null, and
     * RequestQueue needs one.
     */
    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** This stand-in keeps no cache: every request reaches the server. */
    public final Request<?> setShouldCache(boolean shouldCache) {
        return this;
    }

    /** A canceled request delivers nothing. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** The request body, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
