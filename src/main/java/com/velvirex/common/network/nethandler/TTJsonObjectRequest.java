/*
 * Extends Volley's JsonObjectRequest so every response body becomes a JSONObject, even an empty
 * body or a top-level array, and turns malformed bodies into a ParseError.
 */
package com.velvirex.common.network.nethandler;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TTJsonObjectRequest extends JsonObjectRequest {

	public TTJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		// Responses are never stored in Volley's cache.
		setShouldCache(false);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> parsedResponse = null;

		try {
			// The charset comes from the response headers, with utf-8 used when none is given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			if (TextUtils.isEmpty(jsonString)) {
				// An empty body still counts as success and yields this fixed object.
				jsonString = "{\"message\":\"ok\"}";
			}
			if (jsonString.startsWith("[")) {
				// Only a body whose first character is [ is wrapped, so [1,2] becomes
				// {"data":[1,2]} and callers read arrays from the data key.
				jsonString = String.format("{\"data\":%s}", jsonString);
			}
			parsedResponse = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			parsedResponse = Response.error(new ParseError(e));
		} catch (JSONException je) {
			je.printStackTrace();
			parsedResponse = Response.error(new ParseError(je));
		}
		return parsedResponse;
	}

}
