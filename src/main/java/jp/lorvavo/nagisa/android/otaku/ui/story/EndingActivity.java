/*
 * Builds the ending screen in code, as a FrameLayout with two children. The last idol's image is
 * placed by margins at the "idol_rect" extra, so it lines up with where she stood on the stage,
 * and the ending text sits along the bottom. A click anywhere on the layout finishes the activity.
 */
package jp.lorvavo.nagisa.android.otaku.ui.story;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.model.SiteIdle;
import jp.lorvavo.nagisa.android.otaku.ui.common.BaseFragmentActivity;

/**
 * The ending: the last idol where she stood on the stage ("idol_rect") and the ending text. A tap
 * closes it.
 */
public class EndingActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required: without it rect is null and rect.width() below throws a
		// NullPointerException.
		Rect rect = getIntent().getParcelableExtra("idol_rect");
		FrameLayout layout = new FrameLayout(this);
		ImageView idol = new ImageView(this);
		idol.setImageResource(SiteIdle.getResourceId(getResources(), R.array.idol_images,
				SiteIdle.getCount(getResources()) - 1));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		layout.addView(idol, params);
		TextView text = new TextView(this);
		text.setText(R.string.ending_text);
		text.setGravity(Gravity.CENTER);
		layout.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(layout);
	}
}
