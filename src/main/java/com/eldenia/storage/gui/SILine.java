/*
 * Holds one title and value row for display, with a title size and a value color as an ARGB int.
 * Constructors without an explicit color use opaque white on the black theme and opaque black
 * otherwise, and the title size defaults to MEDIUM.
 */
package com.eldenia.storage.gui;

import com.eldenia.utils.ThemeUtils;

public class SILine {
	public enum TitleTextSize { SMALL, MEDIUM, LARGE };
	public String title;
	public String value;
	public int valueColor;
	public TitleTextSize titleTextSize;
	public SILine(String title, String value) {
		super();
		this.title = title;
		this.value = value;
		titleTextSize = TitleTextSize.MEDIUM;
		valueColor = ThemeUtils.isBlackTheme()?0xFFFFFFFF:0xFF000000;
	}
	public SILine(String title, String value, TitleTextSize titleTextSize) {
		super();
		this.title = title;
		this.value = value;
		this.titleTextSize = titleTextSize;
		valueColor = ThemeUtils.isBlackTheme()?0xFFFFFFFF:0xFF000000;
	}
	/**
	 * A caller-given color skips the theme check, so its alpha byte must be set for the value to
	 * show.
	 */
	public SILine(String title, String value, int valueColor) {
		super();
		this.title = title;
		this.value = value;
		titleTextSize = TitleTextSize.MEDIUM;
		this.valueColor = valueColor;
	}
};
