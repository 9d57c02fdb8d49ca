package jp.lorvavo.nagisa.android.otaku.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size, from the size it was given, until the text fits
 * its width.
 */
public class AutoScaleTextView extends TextView {
	private final float maxSize;

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxSize = getTextSize();
		setSingleLine();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit(getWidth());
	}

	private void fit(int width) {
		float available = width - getPaddingLeft() - getPaddingRight();
		// maxSize is still 0 while TextView's constructor sets the text.
		if (maxSize == 0 || available <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		float size = maxSize;
		paint.setTextSize(size);
		while (size > 1 && paint.measureText(getText().toString()) > available) {
			size--;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
