package jp.lorvavo.nagisa.android.otaku.model;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * A fan on a seat. Once removed it walks from its seat to a goal (setStart) and is then finished.
 */
public class AkibaFan {
	private final int position;
	private final RectF rectF;
	private boolean remove;
	private long startTime;
	private int duration;
	private int step;
	private Rect goal;

	public AkibaFan(int position, RectF rectF) {
		this.position = position;
		this.rectF = rectF;
	}

	public int getPosition() {
		return position;
	}

	public RectF getRectF() {
		return rectF;
	}

	public Rect getRect() {
		Rect rect = new Rect();
		rectF.round(rect);
		return rect;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	/**
	 * Starts the walk to goal, taking duration ms in steps of step ms.
	 */
	public void setStart(int duration, int step, Rect goal) {
		this.startTime = SystemClock.uptimeMillis();
		this.duration = duration;
		this.step = step;
		this.goal = goal;
	}

	/**
	 * The part of the way walked so far, 0 to 1: duration / step equal steps.
	 */
	private float progress() {
		long steps = (SystemClock.uptimeMillis() - startTime) / step;
		return Math.min(1f, (float) steps / (duration / step));
	}

	/**
	 * Where the walking fan stands now.
	 */
	public Rect getEndingRect() {
		float p = progress();
		return new Rect(Math.round(rectF.left + (goal.left - rectF.left) * p),
				Math.round(rectF.top + (goal.top - rectF.top) * p),
				Math.round(rectF.right + (goal.right - rectF.right) * p),
				Math.round(rectF.bottom + (goal.bottom - rectF.bottom) * p));
	}

	public boolean isFinish() {
		return goal != null && progress() >= 1f;
	}
}
