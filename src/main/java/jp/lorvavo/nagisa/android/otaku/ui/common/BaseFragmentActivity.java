package jp.lorvavo.nagisa.android.otaku.ui.common;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the app's activities.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
