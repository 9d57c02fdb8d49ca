package jp.lorvavo.nagisa.android.otaku.model;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;

import jp.lorvavo.nagisa.android.otaku.R;

/**
 * The idol on the stage at a level of the idol table (R.array.idol_names, idol_money, idol_images),
 * standing at her mover rect.
 */
public class SiteIdle extends Idle {
	private final int level;
	private final int imageId;
	private final Rect mover;

	public SiteIdle(Resources resources, int level, int currentMoney, Rect mover) {
		super(getResourceId(resources, R.array.idol_names, level),
				getResourceId(resources, R.array.idol_money, level), currentMoney);
		this.level = level;
		this.imageId = getResourceId(resources, R.array.idol_images, level);
		this.mover = mover;
	}

	/**
	 * The resource id at index of an idol table array.
	 */
	public static int getResourceId(Resources resources, int arrayId, int index) {
		TypedArray array = resources.obtainTypedArray(arrayId);
		int id = array.getResourceId(index, 0);
		array.recycle();
		return id;
	}

	/**
	 * The number of idols in the table.
	 */
	public static int getCount(Resources resources) {
		TypedArray array = resources.obtainTypedArray(R.array.idol_names);
		int count = array.length();
		array.recycle();
		return count;
	}

	public int getLevel() {
		return level;
	}

	public int getImageId() {
		return imageId;
	}

	public Rect getMover() {
		return mover;
	}
}
