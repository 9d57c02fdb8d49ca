/*
 * Shows the PR string in a single TextView that fills the activity. There is no layout resource
 * and no state.
 */
package jp.lorvavo.nagisa.android.otaku.ui.pr;

import android.os.Bundle;
import android.widget.TextView;

import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.ui.common.BaseFragmentActivity;

/**
 * Shows the app's PR text.
 */
public class AdvertiseActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.pr_text);
		setContentView(text);
	}
}
