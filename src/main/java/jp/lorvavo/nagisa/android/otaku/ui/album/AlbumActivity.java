/*
 * Shows a list with one row for each idol from the first up to the saved "idol_level", in the
 * order of R.array.idol_names. The ListView is built in code, with no layout resource.
 */
package jp.lorvavo.nagisa.android.otaku.ui.album;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.ui.common.BaseFragmentActivity;
import jp.lorvavo.nagisa.android.otaku.util.common.SharedPreferencesCompat;

/**
 * Lists the idols reached so far, by name.
 */
public class AlbumActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int level = SharedPreferencesCompat.getSharedPreferences(this, "nagisa_49th_girl", MODE_PRIVATE)
				.getInt("idol_level", 0);
		TypedArray names = getResources().obtainTypedArray(R.array.idol_names);
		List<String> reached = new ArrayList<String>();
		// The bound is inclusive, so level 0 lists one name and level 1 lists two.
		for (int i = 0; i <= level; i++) {
			reached.add(names.getString(i));
		}
		// The typed array is recycled only after every name has been copied into the list.
		names.recycle();
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, reached));
		setContentView(list);
	}
}
