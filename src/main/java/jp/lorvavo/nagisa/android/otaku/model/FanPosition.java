package jp.lorvavo.nagisa.android.otaku.model;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * The 20 seats of the fans: five a row across the screen, four rows stacked up from the bottom.
 */
public class FanPosition {
	private static final int COLUMNS = 5;
	/**
	 * a seat's size and a row's height, in dp
	 */
	private static final int SIZE = 40;
	private static final int ROW_HEIGHT = 44;

	/**
	 * @param seat 1 to 20
	 * @param bottom the bottom of the first row, in pixels
	 */
	public static RectF getOtakuPosition(Context context, int seat, int bottom) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float size = SIZE * metrics.density;
		float column = metrics.widthPixels / (float) COLUMNS;
		float left = (seat - 1) % COLUMNS * column + (column - size) / 2;
		float rowBottom = bottom - (seat - 1) / COLUMNS * ROW_HEIGHT * metrics.density;
		return new RectF(left, rowBottom - size, left + size, rowBottom);
	}
}
