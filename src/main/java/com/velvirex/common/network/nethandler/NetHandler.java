/*
 * Sends JSON requests and multipart image uploads through one shared Volley queue and hands
 * results to a two-method Listener. Each verb method routes to sendRequest, which resolves the
 * URL, moves GET and DELETE parameters into the query string, and wraps the callbacks so that
 * failures with no HTTP response still reach the listener as an error status. Every request gets
 * headers built when it is sent, including a login token read from shared preferences. Every
 * request also gets a fresh retry policy that allows 30 seconds per attempt and never resends.
 */
package com.velvirex.common.network.nethandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvirex.AppDef;
import com.velvirex.MainApplication;
import com.velvirex.common.utility.PhoneHelper;
import com.velvirex.common.utility.StringUtils;
import com.velvirex.module.StorageModule;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NetHandler {
	/**
	 * Created by sharedInstance together with mRequestQueue; an instance made with new has no
	 * queue, so callers go through sharedInstance.
	 */
	private static NetHandler mInstance = null;
	private RequestQueue mRequestQueue;

	public static NetHandler sharedInstance() {
		if (mInstance == null) {
			mInstance = new NetHandler();
			mInstance.mRequestQueue = Volley.newRequestQueue(MainApplication
					.getAppContext());
		}
		return mInstance;
	}

	/**
	 * Returns the tag from sendRequest; pass it to cancelRequest to stop this call.
	 */
	public Object sendPostRequest(String url, JSONObject param,
			Listener listener) {
		return sendRequest(Request.Method.POST, url, param, listener);
	}

	public Object sendPutRequest(String url, JSONObject param, Listener listener) {
		return sendRequest(Request.Method.PUT, url, param, listener);
	}

	/**
	 * For GET the param object goes into the query string, and no body is sent.
	 */
	public Object sendGetRequest(String url, JSONObject param, Listener listener) {
		return sendRequest(Request.Method.GET, url, param, listener);
	}

	public Object sendDeleteRequest(String url, JSONObject param,
			Listener listener) {
		return sendRequest(Request.Method.DELETE, url, param, listener);
	}

	private Object sendRequest(final int method, String url,
			final JSONObject param, Listener listener) {
		url = StringUtils.fullUrl(url);
		// For GET and DELETE each param entry is appended to the URL; other methods leave the URL
		// as it is.
		url = addQueryParamsIfNeeded(method, url, param);

		// GET and DELETE carry the parameters in the query string instead of the body
		JSONObject jsParam = null;
		if (method != Request.Method.GET && method != Request.Method.DELETE) {
			jsParam = param;
		}
		final Listener fListener = listener;
		// A null listener is allowed; both callbacks then do nothing.
		TTJsonObjectRequest jsRequest = new TTJsonObjectRequest(method, url,
				jsParam, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (fListener != null) {
							fListener.onResponse(response);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (fListener != null) {
							if (error.networkResponse != null) {
								fListener.onErrorResponse(error.networkResponse);
							} else {
								// No HTTP response arrived (timeout, no connection, parse
								// failure), so listeners get a synthetic server error status with
								// no data. Callers must check for null data.
								fListener.onErrorResponse(new NetworkResponse(
										AppDef.TTErrorCodeServerError, null, null, false));
							}
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				// Headers are computed when Volley asks for them, so a token saved after the
				// request was built is still sent.
				return NetHandler.this.getRequestHeaders();
			}
		};
		// Each request needs its own policy object because retryCount is per-instance state.
		jsRequest.setRetryPolicy(getRetryPolicy());
		mRequestQueue.add(jsRequest);
		// The tag is the request's hash code as an Integer; cancelRequest with this value cancels
		// queued requests whose tag equals it.
		jsRequest.setTag(jsRequest.hashCode());
		return jsRequest.getTag();
	}

	/**
	 * Returns no tag, so an upload can only be stopped with cancelAllRequest; arrImages must not
	 * be null because its size is read directly.
	 */
	public void sendUploadImageRequest(String url, Map<String, String> param,
			List<Bitmap> arrImages, final Listener listener) {
		url = StringUtils.fullUrl(url);
		MultipartBitmapRequest request = new MultipartBitmapRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseString) {
						if (listener != null) {
							JSONObject jsonRes = null;
							try {
								jsonRes = new JSONObject(responseString);
							} catch (Exception e) {
							}
							if (jsonRes != null) {
								listener.onResponse(jsonRes);
							} else {
								// A body that is not a JSON object is reported with the same
								// synthetic server error status used for network failures.
								listener.onErrorResponse(new NetworkResponse(
										AppDef.TTErrorCodeServerError, null, null, false));
							}
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				return NetHandler.this.getRequestHeaders();
			}
		};

		MultipartEntity multi = request.getMultiPartEntity();
		if (param != null) {
			// Every param entry becomes a text part before any image part is added.
			Set<String> setKeys = param.keySet();
			for (String key : setKeys) {
				String value = param.get(key);
				multi.addStringPart(key, value);
			}
		}
		for (int i = 0; i < arrImages.size(); i++) {
			Bitmap bmp = arrImages.get(i);
			ByteArrayOutputStream baos = null;
			// If encoding one bitmap throws, that image is left out and the loop goes on with the
			// next.
			try {
				baos = new ByteArrayOutputStream();
				// JPEG at quality 80; with three images the part names are file0, file1 and file2,
				// each file named by the bitmap's hash code plus .jpg.
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				String imgName = bmp.hashCode() + ".jpg";
				multi.addImageBytesPart("file" + i, imgName, baos.toByteArray());
			} catch (Exception e) {
			} finally {
				try {
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
				}
			}
		}

		request.setRetryPolicy(getRetryPolicy());
		mRequestQueue.add(request);
	}

	private String addQueryParamsIfNeeded(int method, String url,
			JSONObject param) {
		// Example: GET with {"q":"a b","page":2} appends q=a+b and page=2, since URLEncoder turns
		// a space into +; a key whose encoding or append throws is logged and skipped.
		if ((method == Request.Method.GET || method == Request.Method.DELETE)
				&& param != null) {
			Iterator<?> iter = param.keys();
			while (iter.hasNext()) {
				try {
					String key = iter.next().toString();
					String value = param.optString(key);
					value = URLEncoder.encode(value, "utf-8");
					url = StringUtils.addParamToUrl(url, key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return url;
	}

	public void cancelRequest(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	public void cancelAllRequest() {
		// The filter accepts every request, so uploads, which carry no tag, are cancelled too.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	/**
	 * 获取重传策略
	 * 
	 */
	private RetryPolicy getRetryPolicy() {
		// A new object on each call, so retry counts are never shared between requests.
		return new MyRetryPolicy();
	}

	/**
	 * 获取请求的Headers
	 * 
	 */
	private Map<String, String> getRequestHeaders() {
		// Built anew for each request; the token is read from preferences every time instead of
		// being cached here.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		headers.put("Accept-Language", "zh-Hans-CN");
		headers.put("Cache-Control", "no-cache");
		headers.put("platform", "Android");
		headers.put("MobileApp", "YES");
		headers.put("appVersion", PhoneHelper.getAppVersionName());

		// add the login token header if a user is stored
		Context cnt = MainApplication.getAppContext();
		SharedPreferences pref = cnt.getSharedPreferences(
				StorageModule.preferenceKey, Context.MODE_PRIVATE);
		String userInfoStr = pref.getString("loginUser", null);
		if (TextUtils.isEmpty(userInfoStr) == false) {
			try {
				JSONObject userInfo = new JSONObject(userInfoStr);
				String token = userInfo.getString("token");
				// The header is added only for a non-empty token that is not the literal text
				// null; a missing token key or bad stored JSON throws and leaves the header out.
				if (TextUtils.isEmpty(token) == false
						&& !token.equals("null")) {
					headers.put("token", token);
				}
			} catch (Exception e) {
			}
		}

		return headers;
	}

	/**
	 * At most one method runs per request; onErrorResponse may receive a NetworkResponse whose
	 * data and headers are null.
	 */
	public interface Listener {
		public void onResponse(JSONObject response);

		public void onErrorResponse(NetworkResponse errResponse);
	}

	// 自定义重传策略
	private class MyRetryPolicy implements RetryPolicy {

		/**
		 * Every attempt gets the same 30000 ms, since nothing here ever changes the timeout.
		 */
		private static final int TIMEOUT_MS = 30 * 1000;
		/**
		 * Zero: the first call to retry raises retryCount to 1, which exceeds it, so the error is
		 * rethrown and nothing is resent.
		 */
		private static final int MAX_RETRIES = 0;
		private int retryCount = 0;
		private int maxRetryTimes = MAX_RETRIES;

		public MyRetryPolicy() {
		}

		@Override
		public int getCurrentTimeout() {
			return TIMEOUT_MS;
		}

		@Override
		public int getCurrentRetryCount() {
			return retryCount;
		}

		@Override
		public void retry(VolleyError error) throws VolleyError {
			retryCount++;
			if (retryCount > maxRetryTimes) {
				throw error;
			}
		}
	}
}
