package com.cocosw.lifecycle.app;

/**
 * Stand-in for the com.cocosw lifecycle base activity: the app uses none of its own API, so it
 * is the platform Activity.
 */
public class Activity extends android.app.Activity {
}
