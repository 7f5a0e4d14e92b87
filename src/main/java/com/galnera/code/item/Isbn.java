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
		Labels.append(sb, c.getString(R.string.name), name);
		Labels.append(sb, c.getString(R.string.author), author);
		Labels.append(sb, c.getString(R.string.price), price);
		Labels.append(sb, c.getString(R.string.publisher), publisher);
		Labels.append(sb, c.getString(R.string.pubdate), pubdate);
		Labels.append(sb, c.getString(R.string.introduction), introduction);
		return sb.toString();
	}
}
