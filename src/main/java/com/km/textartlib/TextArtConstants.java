/*
 * Holds only the string keys of the extras callers put on intents for TextArtLibActivity, so
 * caller and reader agree by using the same constant; most set the look of bars, buttons, tabs and
 * seek bars.
 */
package com.km.textartlib;

/** Names of the extras that callers hand to {@link TextArtLibActivity} (the look of its bars and tabs). */
public final class TextArtConstants {
	public static final String EXTRA_EDIT_MODE = "edit_mode";
	public static final String EXTRA_DONE_ICON = "done_icon";
	public static final String EXTRA_BACK_ICON = "back_icon";
	public static final String EXTRA_DONE_BUTTON = "done_button";
	public static final String EXTRA_BACK_BUTTON = "back_button";
	public static final String EXTRA_TAB_SELECTED = "tab_selected";
	public static final String EXTRA_TAB_BACKGROUND = "tab_background";
	public static final String EXTRA_TRANSPARENT_BACKGROUND = "transparent_background";
	public static final String EXTRA_SHOW_BACKGROUND = "show_background";
	public static final String EXTRA_DEFAULT_TAB = "default_tab";
	public static final String EXTRA_SHOW_PREVIEW = "show_preview";
	public static final String EXTRA_SHOW_FONTS = "show_fonts";
	public static final String EXTRA_FULL_SCREEN = "full_screen";
	public static final String EXTRA_TOP_BAR_COLOR = "top_bar_color";
	public static final String EXTRA_SEEKBAR_THUMB = "seekbar_thumb";
	public static final String EXTRA_SEEKBAR_BACKGROUND = "seekbar_background";

	/**
	 * Private, so the class cannot be instantiated; it holds only constants.
	 */
	private TextArtConstants() {
	}
}
