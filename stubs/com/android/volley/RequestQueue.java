// Stand-in for Volley (no registry here serves it): only the members this project calls.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each request over HttpURLConnection on a worker thread and delivers the result on the
 * main looper. A status outside 2xx is delivered as a VolleyError carrying the reply.
 */
public class RequestQueue {
    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE"};

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final Set<Request<?>> current = ConcurrentHashMap.newKeySet();
    /**
     * Requests run on an unbounded cached thread pool, so any number of them go out at once,
     * unlike Volley, whose queue sends through a fixed set of four network threads.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        current.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        for (Request<?> request : current) {
            if (filter.apply(request)) {
                request.cancel();
                current.remove(request);
            }
        }
    }

    /**
     * A null tag matches no request here, unlike Volley, which throws IllegalArgumentException
     * when cancelAll is given a null tag.
     */
    public void cancelAll(final Object tag) {
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() != null && request.getTag().equals(tag);
            }
        });
    }

    private <T> void perform(final Request<T> request) {
        Response<T> response;
        while (true) {
            try {
                NetworkResponse reply = execute(request);
                if (reply.statusCode >= 200 && reply.statusCode < 300) {
                    response = request.parseNetworkResponse(reply);
                } else {
                    // Any status outside 2xx becomes a plain VolleyError here, while Volley
                    // delivers ClientError for 4xx and ServerError for 5xx.
                    response = Response.error(new VolleyError(reply));
                }
                break;
            } catch (IOException e) {
                try {
                    request.getRetryPolicy().retry(new VolleyError(e));
                } catch (VolleyError last) {
                    response = Response.error(last);
                    break;
                }
            }
        }
        final Response<T> result = response;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    return;
                }
                current.remove(request);
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }

    private NetworkResponse execute(Request<?> request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        conn.setRequestMethod(METHOD_NAMES[request.getMethod()]);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", request.getBodyContentType());
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        try {
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = in == null ? new byte[0] : in.readAllBytes();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    headers.put(field.getKey(), field.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data, headers, status == HttpURLConnection.HTTP_NOT_MODIFIED);
        } finally {
            conn.disconnect();
        }
    }
}
