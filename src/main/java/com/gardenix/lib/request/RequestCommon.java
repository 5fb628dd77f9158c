/*
 * Static entry points for backend requests. Some overloads run a RequestContoller request
 * synchronously with a context and return the parsed result. Others wrap it in a RequestEntry and
 * queue it through enqueue with a callback. Queued entries are tracked by the callback's hashCode,
 * so removeOnResponseListener can find and cancel that listener's pending request.
 */
package com.gardenix.lib.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.gardenix.lib.request.bean.Result;
import com.gardenix.lib.utils.JSON2Java;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class RequestCommon {
	
	private static ConcurrentHashMap<Integer, RequestContoller.RequestEntry<?>> pendingRequests = new ConcurrentHashMap<Integer, RequestContoller.RequestEntry<?>>();

	private static void enqueue(final RequestContoller.RequestEntry<?> tmpRequest) {
		if(tmpRequest != null && tmpRequest.mOnCallbackListener != null){
			// Requesting again with the same listener replaces its tracked entry, so only the
			// latest one can be cancelled through the listener.
			if(pendingRequests.containsKey(tmpRequest.mOnCallbackListener.hashCode())){
				pendingRequests.remove(tmpRequest.mOnCallbackListener.hashCode());
			}
			pendingRequests.put(tmpRequest.mOnCallbackListener.hashCode(), tmpRequest);
		}
		// Entries without a callback are still queued but not tracked, so they cannot be cancelled
		// here.
		RequestContoller.getInstance().addRequest(tmpRequest);
	}
	
	@SuppressWarnings("rawtypes")
	public static void removeOnResponseListener(OnResponseListener<?> listener){
		if(listener != null){
			RequestContoller.RequestEntry tmpRequest = pendingRequests.get(listener.hashCode());
			if(tmpRequest != null){//由于考虑到 添加和取消时机的关系，这种情况还是存在的
				RequestContoller.getInstance().removeRequest(tmpRequest);
				pendingRequests.remove(listener.hashCode());
			}
		}
	}
	
	public static JSON2Java request(String unstrippedPath, JSONObject postData, JSON2Java result, Context context) {
		RequestContoller.Request<JSON2Java> r = new RequestContoller.Request<JSON2Java>(unstrippedPath, postData, result);
		return r.requst(context);
	}

	public static <T> T request(String unstrippedPath, Context context, Class<T> clasz) {
		RequestContoller.RequestT<T> r = new RequestContoller.RequestT<T>(unstrippedPath, clasz);
		return r.requst(context);
	}

	public static <T> void request(String unstrippedPath, JSONObject postData, OnResponseListener<T> callback, TypeToken<Result<T>> token) {
		RequestContoller.RequestEntry<T> r = new RequestContoller.RequestEntry<T>(unstrippedPath, postData, callback, token);
		enqueue(r);
	}

	public static <T> T request(String unstrippedPath, JSONObject postData, TypeToken<Result<T>> token, Context context) {
		RequestContoller.Request<T> r = new RequestContoller.Request<T>(unstrippedPath, postData, token);
		return r.requst(context);
	}

	public static <T> void request(String unstrippedPath, JSONObject postData, OnResponseListener<T> callback, T result) {
		RequestContoller.RequestEntry<T> r = new RequestContoller.RequestEntry<T>(unstrippedPath, postData, callback, result);
		enqueue(r);
	}
	
}
