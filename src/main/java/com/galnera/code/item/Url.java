package com.galnera.code.item;

import android.content.Context;

import com.galnera.code.R;

/**
 * Page title and description fetched for a URL. Stored as JSON in the record detail.
 */
public class Url {
	private String name;
	private String introduction;

	public Url(String name, String introduction) {
		this.name = name;
		this.introduction = introduction;
	}

	public String getName() {
		return name;
	}

	public String getIntroduction() {
		return introduction;
	}

	/**
	 * The title and description as "label:value" pairs joined by ",", for copy and share. Empty
	 * fields are left out.
	 */
	public String toString(Context c) {
		StringBuilder sb = new StringBuilder();
		Labels.append(sb, c.getString(R.string.name), name);
		Labels.append(sb, c.getString(R.string.introduction), introduction);
		return sb.toString();
	}
}
