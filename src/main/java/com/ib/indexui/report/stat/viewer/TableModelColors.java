/*
 * Holds the two shared, mutable color palettes from which TableModel picks a color by an element's
 * position on its axis: grays for Y elements and blue-tinted shades for X elements. Each list
 * repeats the same seven shades three times, lightest to darkest, giving 21 entries. The lists are
 * package-visible ArrayLists so TableModel can append random colors when an axis has more elements
 * than entries.
 */
package com.ib.indexui.report.stat.viewer;

public final class TableModelColors {

	/**
	 * Цветове за Y елементи.
	 */
	 static java.util.List<java.awt.Color> COLORS_Y = new java.util.ArrayList<java.awt.Color>(
			java.util.Arrays.asList(
					new java.awt.Color(0xe7, 0xe7, 0xe7),	// 1
					new java.awt.Color(0xd3, 0xd3, 0xd3),	// 2
					new java.awt.Color(0xbF, 0xbF, 0xbF),	// 3
					new java.awt.Color(0xaB, 0xaB, 0xaB),	// 4
					new java.awt.Color(0x97, 0x97, 0x97),	// 5
					new java.awt.Color(0x83, 0x83, 0x83),	// 6
					new java.awt.Color(0x6f, 0x6f, 0x6f),	// 7
					new java.awt.Color(0xe7, 0xe7, 0xe7),	// 1
					new java.awt.Color(0xd3, 0xd3, 0xd3),	// 2
					new java.awt.Color(0xbF, 0xbF, 0xbF),	// 3
					new java.awt.Color(0xaB, 0xaB, 0xaB),	// 4
					new java.awt.Color(0x97, 0x97, 0x97),	// 5
					new java.awt.Color(0x83, 0x83, 0x83),	// 6
					new java.awt.Color(0x6f, 0x6f, 0x6f),	// 7		
					new java.awt.Color(0xe7, 0xe7, 0xe7),	// 1
					new java.awt.Color(0xd3, 0xd3, 0xd3),	// 2
					new java.awt.Color(0xbF, 0xbF, 0xbF),	// 3
					new java.awt.Color(0xaB, 0xaB, 0xaB),	// 4
					new java.awt.Color(0x97, 0x97, 0x97),	// 5
					new java.awt.Color(0x83, 0x83, 0x83),	// 6
					new java.awt.Color(0x6f, 0x6f, 0x6f))
	);
	/**
	 * Both lists are static, so a color appended while building one model stays for every later
	 * model loaded by the same class loader.
	 */
	static java.util.List<java.awt.Color> COLORS_X = new java.util.ArrayList<java.awt.Color>(
			java.util.Arrays.asList(
					new java.awt.Color(0xde, 0xf3, 0xfd),	// 1
					new java.awt.Color(0xc8, 0xe9, 0xf9),	// 2
					new java.awt.Color(0xb9, 0xe0, 0xf4),	// 3
					new java.awt.Color(0xa6, 0xd5, 0xed),	// 4
					new java.awt.Color(0x96, 0xc9, 0xe3),	// 5
					new java.awt.Color(0x8a, 0xbf, 0xda),	// 6
					new java.awt.Color(0x68, 0x8f, 0xa4),	// 7
					new java.awt.Color(0xde, 0xf3, 0xfd),	// 1
					new java.awt.Color(0xc8, 0xe9, 0xf9),	// 2
					new java.awt.Color(0xb9, 0xe0, 0xf4),	// 3
					new java.awt.Color(0xa6, 0xd5, 0xed),	// 4
					new java.awt.Color(0x96, 0xc9, 0xe3),	// 5
					new java.awt.Color(0x8a, 0xbf, 0xda),	// 6
					new java.awt.Color(0x68, 0x8f, 0xa4),  	// 7
					new java.awt.Color(0xde, 0xf3, 0xfd),	// 1
					new java.awt.Color(0xc8, 0xe9, 0xf9),	// 2
					new java.awt.Color(0xb9, 0xe0, 0xf4),	// 3
					new java.awt.Color(0xa6, 0xd5, 0xed),	// 4
					new java.awt.Color(0x96, 0xc9, 0xe3),	// 5
					new java.awt.Color(0x8a, 0xbf, 0xda),	// 6
					new java.awt.Color(0x68, 0x8f, 0xa4)
					)
	);

	/**
	 * Keeps the class from being instantiated; only the static lists are used.
	 */
	private TableModelColors() {
	}
}
