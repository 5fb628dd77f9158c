/*
 * Keeps one shared instance that asks the system for long-lived music audio focus. While focus is
 * held, it routes media button events to a component named after this class in the app's package.
 * initAudioFocus must run before getInstanse, because the constructor reads the stored context
 * reference to fetch the AudioManager. requestAudioFocus registers the media button receiver only
 * when the request is granted, and the listener undoes both the registration and the focus on a
 * permanent loss.
 */
package com.gardenix.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import java.lang.ref.SoftReference;

public class AudioFocusUtils {

    /**
     * 音频焦点监听回调 处理器
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Only a permanent loss is handled here: the receiver is unregistered and focus is
                // abandoned, so getting them back needs another requestAudioFocus. Transient
                // losses fall through to default and are ignored.
                case AudioManager.AUDIOFOCUS_LOSS://长时间失去焦点
                    if (audioManager != null) {
                        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                        audioManager.abandonAudioFocus(focusChangeListener);
                    }
                    break;
                default:
                    break;
            }

        }
    };
    private static AudioFocusUtils sInstance;
    private static SoftReference<Context> contextRef;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;

    private AudioFocusUtils() {
        // If the soft reference has already been cleared, both fields stay null, and
        // requestAudioFocus and the listener then do nothing because of their audioManager null
        // checks.
        if (contextRef.get() != null) {
            audioManager = (AudioManager) contextRef.get().getSystemService(Context.AUDIO_SERVICE);
            mediaButtonReceiver = new ComponentName(contextRef.get().getPackageName(), AudioFocusUtils.class.getName());
        }

    }

    public static AudioFocusUtils getInstanse() {
        if (sInstance == null) {
            sInstance = new AudioFocusUtils();
        }
        return sInstance;
    }

    public static void initAudioFocus(Context context) {
        // Replacing the reference does not rebuild an existing instance, so the AudioManager
        // fetched on the first call is kept.
        contextRef = new SoftReference<Context>(context);
        getInstanse();
    }


    public void requestAudioFocus() {
        if (audioManager != null) {
            int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // Media button events are routed only after focus is granted, so a denied request
            // leaves nothing registered.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
            }
        }
    }
}
