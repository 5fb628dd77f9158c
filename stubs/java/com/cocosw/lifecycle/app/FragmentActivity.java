package com.cocosw.lifecycle.app;

/**
 * Stand-in for the com.cocosw lifecycle base fragment activity: the app uses none of its own
 * API, so it is the support library's FragmentActivity.
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {
}
