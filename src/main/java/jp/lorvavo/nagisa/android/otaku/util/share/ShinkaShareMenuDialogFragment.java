package jp.lorvavo.nagisa.android.otaku.util.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.lorvavo.nagisa.android.otaku.R;

/**
 * The menu after an evolution: share it, or close. The activity closes the menu when the share
 * reports success ("share_sns_result").
 */
public class ShinkaShareMenuDialogFragment extends DialogFragment implements View.OnClickListener {
	private static final int REQUEST_SHARE = 0x101;
	private Button share;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		share = addButton(layout, R.string.share);
		addButton(layout, R.string.close);
		return layout;
	}

	private Button addButton(LinearLayout layout, int textId) {
		Button button = new Button(getActivity());
		button.setText(textId);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == share) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
			// started by the activity, so that its onActivityResult gets the result under this code
			getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.share)), REQUEST_SHARE);
		} else {
			dismiss();
		}
	}
}
