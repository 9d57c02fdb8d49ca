/*
 * Shows one checkbox bound to the "sound_effect" flag in the "nagisa_49th_girl" preferences. Each
 * toggle is written at once, so the next playSoundEffect call in SoundManager reads the new value.
 */
package jp.lorvavo.nagisa.android.otaku.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.ui.common.BaseFragmentActivity;
import jp.lorvavo.nagisa.android.otaku.util.common.SharedPreferencesCompat;

/**
 * Turns the sound effects on or off ("sound_effect", read by SoundManager).
 */
public class SettingActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences preferences = SharedPreferencesCompat.getSharedPreferences(this,
				"nagisa_49th_girl", MODE_PRIVATE);
		CheckBox soundEffect = new CheckBox(this);
		soundEffect.setText(R.string.sound_effect);
		// The default is true, the same default SoundManager uses, so sounds are on until the box
		// is first unchecked.
		soundEffect.setChecked(preferences.getBoolean("sound_effect", true));
		soundEffect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is stored before the listener returns.
				preferences.edit().putBoolean("sound_effect", isChecked).commit();
			}
		});
		setContentView(soundEffect);
	}
}
