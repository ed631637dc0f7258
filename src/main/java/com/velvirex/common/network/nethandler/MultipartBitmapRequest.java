/*
 * Wraps a Volley POST whose body is a multipart form that the caller fills through
 * getMultiPartEntity. When sending, Volley asks for the content type and the body, and both come
 * from the same entity, so the boundary in the header matches the one in the body. The reply bytes
 * are decoded with the charset named in the response headers, falling back to UTF-8, and handed to
 * the single listener.
 */
package com.velvirex.common.network.nethandler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 图片上传请求：POST multipart/form-data，回复以字符串返回。
 * A failed request hands the listener null, which NetHandler reports as an error.
 */
public class MultipartBitmapRequest extends Request<String> {
	private final Response.Listener<String> mListener;
	private final MultipartEntity mMultiPartEntity = new MultipartEntity();

	public MultipartBitmapRequest(String url, final Response.Listener<String> listener) {
		super(Method.POST, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The same listener gets both outcomes, so a caller must check for null before
				// using the text.
				listener.onResponse(null);
			}
		});
		mListener = listener;
		// Caching is off, so every upload reaches the server.
		setShouldCache(false);
	}

	public MultipartEntity getMultiPartEntity() {
		return mMultiPartEntity;
	}

	@Override
	public String getBodyContentType() {
		return mMultiPartEntity.getContentType();
	}

	@Override
	public byte[] getBody() {
		return mMultiPartEntity.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8")),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Only reached when the response header names a charset the JVM does not support.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
