package com.ib.indexui.report.stat.viewer;

/**
 * Начин за показване на елемент от справката в заглавията на таблицата.
 */
public enum DisplayMode {

	/** Само текстът. */
	TEXT(0),
	/** Само кодът. */
	CODE(1),
	/** Кодът и текстът - в две съседни колони. */
	CODE_TEXT(2);

	/** Стойността, с която се сравнява LayoutElement.getDisplayMode() */
	private final int mode;

	/**
	 * These numbers are compared with LayoutElement.getDisplayMode(), not the ordinal. They must
	 * not change if the constants are reordered.
	 */
	DisplayMode(int mode) {
		this.mode = mode;
	}

	/**
	 * @return стойността на начина за показване
	 */
	public int getMode() {
		return mode;
	}
}
