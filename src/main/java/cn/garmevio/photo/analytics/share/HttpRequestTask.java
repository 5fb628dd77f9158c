/*
 * Sends one HTTP request through HttpRequestManager on whatever thread runs it. Depending on
 * method, it posts params to url or gets getUrl.
 */
package cn.garmevio.photo.analytics.share;

import cn.garmevio.photo.util.HttpRequestManager;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class HttpRequestTask implements Runnable {
	private String method;
	private boolean cancelled;
	private HttpRequestManager requester;
	private String url;
	private List<BasicNameValuePair> params;
	private String getUrl;
	private Callback callback;

	@Override
	public void run() {
		if (!this.cancelled) {
			try {
				// Only the exact lowercase strings post and get send anything; any exception
				// raised here reports code 1 with this task to the callback.
				if (this.method.equals("post")) {
					requester.doPost(this.url, this.params);
				} else if (this.method.equals("get")) {
					requester.doGet(this.getUrl);
				}
			} catch (Exception e) {
				System.out.println(e.toString());
				if (this.callback != null) {
					this.callback.onError(1, this);
				}
			}
		}
	}

	public interface Callback {
		public void onError(int code, HttpRequestTask task);
	}

}
