/*
 * Wraps a Context so that the audio service is looked up on the application context, while every
 * other system service comes from the wrapped context.
 */
package cn.garmevio.photo.ui.ad.util;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioServiceContext extends ContextWrapper{

    public AudioServiceContext (Context base) {
        super(base);
    }

    public static ContextWrapper getContext (Context context) {
        return new AudioServiceContext(context);
    }

    @Override
    public Object getSystemService (String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        } else {
            return super.getSystemService(name);
        }
    }
}
