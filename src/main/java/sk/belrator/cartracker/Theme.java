/*
 * Fixed colour themes, each pairing a background drawable with accent, text and primary colours
 * read through getters.
 */
package sk.belrator.cartracker;

import android.graphics.Color;

public enum Theme {

	NIGHT(R.drawable.bg_black, Color.BLACK, 
			Color.LTGRAY,
			Color.parseColor("#00f411")),
	BROWN(R.drawable.bg_brown, Color.parseColor("#6D4C41"), Color.WHITE, Color.parseColor("#3E2723")),
	DAY(R.drawable.bg_gray, Color.parseColor("#546E7A"), Color.WHITE, Color.parseColor("#263238")),
	GREEN(R.drawable.bg_green, Color.parseColor("#43A047"), Color.WHITE, Color.parseColor("#004D40")),  
	AMBER(R.drawable.bg_amber, Color.parseColor("#FFECB3"), Color.BLACK, Color.BLACK);
	
	private int backgroundResId; 
	private int primaryColor;
	private int textColor, accentColor;
	
	/**
	 * Arguments come in the order background, accent, text, primary. For NIGHT, black is therefore
	 * the accent, light gray the text and the parsed colour the primary.
	 */
	private Theme(int backgroundResId, int accentColor, int textColor, int primaryColor) {
		this.textColor = textColor;
		this.backgroundResId = backgroundResId;
		this.primaryColor = primaryColor;
		this.accentColor = accentColor;
	}

	public final int getTextColor() {
		return textColor;
	}

	public final int getBackgroundResId() {
		return backgroundResId;
	}

	public final int getAccentColor() {
		return accentColor;
	}

	public final int getPrimaryColor() {
		return primaryColor;
	}


}
