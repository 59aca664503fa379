/*
 * Builds and queues Volley string requests. The `get` method and the short `post` both delegate to
 * the six-argument `post`. That method takes the body and content type from the `RequestParams`
 * entity, adds a Basic `Authorization` header when `setBasicAuth` has been called, and hands the
 * request to `MyApplication`'s queue. Successful responses go to the caller's listener. An error
 * response whose body parses as JSON is also delivered to the success listener. `username`,
 * `password` and the last entity are instance state shared by every request this object sends.
 */
package com.oblalor.speedgcn.model.httpclient;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpClient {
	/**
	 * Default timeout in milliseconds (60 000), used by `get` and the four-argument `post`; the
	 * six-argument `post` takes its own value.
	 */
	int timeOut = 60 * 1000;
	HttpEntity entity;
	String username;
	String password;

	/**
	 * Sends a POST whose body is the params' entity, using the default `timeOut`.
	 */
	public void post(String url, RequestParams param,
			final Response.Listener<String> listener,
			final Response.ErrorListener errorListener) {

		post(Request.Method.POST, url, param, timeOut, listener, errorListener);
	}

	/**
	 * Sends a GET: the param string is appended after `?`, or after `&` when the url already has a
	 * query. Param is then passed as null, so no body is sent.
	 */
	public void get(String url, RequestParams param,
			final Response.Listener<String> listener,
			final Response.ErrorListener errorListener) {

		post(Request.Method.GET, param != null ? url + (url.contains("?") ? "&" : "?")
				+ param.getParamString() : url, null, timeOut, listener, errorListener);
	}

	/**
	 * Here `rm` is a Volley `Request.Method` code. A null `timeOut` falls back to Volley's default
	 * timeout.
	 */
	public void post(int rm, String url, RequestParams param,
			Integer timeOut, final Response.Listener<String> listener,
			final Response.ErrorListener errorListener) {

		if (param != null) {
		MyApplication.printLog(url + "?" + param.getParamString());		
		// The field is copied into a final local below so the anonymous request overrides can
		// capture it.
		this.entity = param.getEntity();

		}
		else 			
		MyApplication.printLog(url);		
		// Testing `param` again, rather than the field, keeps an entity left over from an earlier
		// call out of a request that has no params.
		final HttpEntity entity = param != null ? this.entity : null;

		StringRequest stringRequest = new StringRequest(rm, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						MyApplication.printLog("response success = " + json);

						listener.onResponse(json);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						try {	
						// A failed request whose body parses as a JSON object or array is passed
						// to the success listener, so callers get the server's JSON even with an
						// error status.
						if(isJSONValid(new String(error.networkResponse.data))){	
							MyApplication.printLog("response success = "+ new String(error.networkResponse.data));	
							listener.onResponse(new String(error.networkResponse.data));							
						}
						else {	
							MyApplication.printLog("response failed = "	+ error);	
							errorListener.onErrorResponse(error);	
						}	
							
						
						} catch (Exception e) {	
							// Reached when decoding throws, for example when `networkResponse` is
							// null; the original error still reaches `errorListener`.
							MyApplication.printLog("response failed = "	+ error);	
							errorListener.onErrorResponse(error);	
						}	

					}
				}) {
			@Override
            public String getBodyContentType() {
                // Uses the entity's own Content-Type header value; without an entity, Volley's
                // default body content type applies.
                return entity != null ? entity.getContentType().getValue() : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
            	byte[] bs;
                if(entity != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
						// If writing throws, the error is only logged, and whatever bytes already
						// reached the stream are sent.
						entity.writeTo(bos);
					} catch (IOException e) {
						VolleyLog.e("IOException writing to ByteArrayOutputStream");
					}
                    bs = bos.toByteArray();
                } else {
                	bs = super.getBody();
                }
                return bs;
            }
            
            public Map getHeaders() throws AuthFailureError {
            	Map<String, String> params = new HashMap<String, String>();
            	// With credentials set, only the `Authorization` header is returned. For example,
            	// username `a` and password `b` encode `a:b` to `Basic YTpi`, and a null password
            	// becomes the text `null`.
            	if(username != null) {
            		String creds = String.format("%s:%s",username,password);
            		String auth = "Basic " + Base64.encodeToString(creds.getBytes(),Base64.NO_WRAP);
            	    params.put("Authorization", auth);
            	} else {
            		// Without credentials, Volley's own headers are returned unchanged.
            		params = super.getHeaders();
            	}
            	
            	return params;
            };
		};

		// A single attempt per request, bounded by the given or the default timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				timeOut != null ? timeOut : DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				// 0 means no retry
				0,
				// default backoff multiplier
				1.0f));
		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(stringRequest);

	}
	
	/**
	 * Affects every request this instance sends afterwards, because `getHeaders` reads these
	 * fields when the request is sent.
	 */
	public void setBasicAuth(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Tries `JSONObject` first, then `JSONArray`: `{}` and `[1]` return true, while `abc` returns
	 * false.
	 */
	public boolean isJSONValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the string saved through `SaveData` under the key `PREF_COOKIE`.
	 */
	public String getCookie() {
		
		return SaveData.getStringData("PREF_COOKIE");
	}
	
	
	
	
}
