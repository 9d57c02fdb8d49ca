package jp.lorvavo.nagisa.android.otaku.model;

/**
 * An idol: her name (a string resource), her gauge max (an integer resource) and the money paid in.
 */
public class Idle {
	private final int nameId;
	private final int moneyId;
	private int currentMoney;

	public Idle(int nameId, int moneyId, int currentMoney) {
		this.nameId = nameId;
		this.moneyId = moneyId;
		this.currentMoney = currentMoney;
	}

	public int getNameId() {
		return nameId;
	}

	public int getMoneyId() {
		return moneyId;
	}

	public int getCurrentMoney() {
		return currentMoney;
	}

	public void setCurrentMoney(int currentMoney) {
		this.currentMoney = currentMoney;
	}
}
