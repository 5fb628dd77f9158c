/*
 * A broadcast receiver that accepts broadcasts but takes no action in onReceive.
 */
package cn.garmevio.photo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
	public Receiver2() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
