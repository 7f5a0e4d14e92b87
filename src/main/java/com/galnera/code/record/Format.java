package com.galnera.code.record;

/**
 * One kind of code in the format lists: its icon drawable and its label.
 */
public class Format {
	private int icon;
	private String text;

	public Format(int icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}
}
