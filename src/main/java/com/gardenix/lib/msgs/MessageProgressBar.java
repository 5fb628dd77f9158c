/*
 * Stacks an animation image above a text line that starts hidden. The animation is started when
 * the drawable is set or the bar becomes visible, and stopped when the bar is hidden.
 */
package com.gardenix.lib.msgs;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A spinning frame animation with an optional line of text under it (e.g. the upload percentage).
 */
public class MessageProgressBar extends LinearLayout {

	private ImageView animView;
	private TextView msgView;

	public MessageProgressBar(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		animView = new ImageView(context);
		addView(animView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		msgView = new TextView(context);
		msgView.setTextColor(0xffffffff);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		msgView.setVisibility(View.GONE);
		addView(msgView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A resource that is not an AnimationDrawable is shown still. The animation only starts if the
	 * bar is already visible.
	 */
	public void setProgerssAnimation(int animRes) {
		animView.setImageResource(animRes);
		startAnim();
	}

	public void setProgressMsg(String msg) {
		msgView.setText(msg);
		// Null or empty text hides the line, so no blank gap is left under the animation.
		msgView.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setVisibility(int visibility) {
		// super runs first so the visibility check in startAnim sees the new value. Only direct
		// calls on this view land here; being hidden through a parent does not stop the animation.
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			startAnim();
		} else {
			Drawable d = animView.getDrawable();
			if (d instanceof AnimationDrawable) {
				((AnimationDrawable) d).stop();
			}
		}
	}

	private void startAnim() {
		Drawable d = animView.getDrawable();
		if (d instanceof AnimationDrawable && getVisibility() == View.VISIBLE) {
			((AnimationDrawable) d).start();
		}
	}
}
