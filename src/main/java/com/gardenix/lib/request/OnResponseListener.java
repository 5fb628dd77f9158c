package com.gardenix.lib.request;

/**
 * Callbacks of one request: the cached data first, then the state changes, then the reply
 * (data, message, code; null, null, -1 on failure).
 */
public abstract class OnResponseListener<T> {
	private String jsonSrc;

	public abstract void onResponse(T data, String message, int code);

	public abstract void onCacheCallback(T cached);

	public abstract void onRequestStateChange(RequestContoller.RequestState state);

	public void getRequestUrl(String url) {
	}

	public void setJsonSrc(String json) {
		jsonSrc = json;
	}

	/**
	 * The raw reply.
	 */
	public String getJsonString() {
		return jsonSrc;
	}
}
