package com.galnera.code.item;

import android.content.Context;

import com.galnera.code.R;

/**
 * Book details looked up for an ISBN. Stored as JSON in the record detail.
 */
public class Isbn {
	private String name;
	private String price;
	private String author;
	private String publisher;
	private String pubdate;
	private String introduction;

	public Isbn(String name, String price, String author, String publisher, String pubdate, String introduction) {
		this.name = name;
		this.price = price;
		this.author = author;
		this.publisher = publisher;
		this.pubdate = pubdate;
		this.introduction = introduction;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getIntroduction() {
		return introduction;
	}

	/**
	 * The details as "label:value" pairs joined by ",", for copy and share. Empty fields are left
	 * out.
	 */
	public String toString(Context c) {
		StringBuilder sb = new StringBuilder();
		append(sb, c.getString(R.string.name), name);
		append(sb, c.getString(R.string.author), author);
		append(sb, c.getString(R.string.price), price);
		append(sb, c.getString(R.string.publisher), publisher);
		append(sb, c.getString(R.string.pubdate), pubdate);
		append(sb, c.getString(R.string.introduction), introduction);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String label, String value) {
		if (value != null && value.length() > 0) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(label).append(":").append(value);
		}
	}
}
