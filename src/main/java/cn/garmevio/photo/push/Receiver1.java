/*
 * A broadcast receiver whose onReceive does nothing with any intent delivered to it.
 */
package cn.garmevio.photo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
	public Receiver1() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
