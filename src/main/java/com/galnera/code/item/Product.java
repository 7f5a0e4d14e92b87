package com.galnera.code.item;

import android.content.Context;

import com.galnera.code.R;

/**
 * Product details looked up for an EAN/UPC code. Stored as JSON in the record detail. The name
 * holds the product's title image as an encoded string (see ImageHandler.bytesToString), not text.
 */
public class Product {
	private String name;
	private String price;
	private String producer;
	private String country;
	private String code;
	private String state;

	public Product(String name, String price, String producer, String country, String code, String state) {
		this.name = name;
		this.price = price;
		this.producer = producer;
		this.country = country;
		this.code = code;
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getProducer() {
		return producer;
	}

	public String getCountry() {
		return country;
	}

	public String getCode() {
		return code;
	}

	public String getState() {
		return state;
	}

	/**
	 * The details as "label:value" pairs joined by ",", for copy and share. The name is an image,
	 * so it is left out, as are empty fields.
	 */
	public String toString(Context c) {
		StringBuilder sb = new StringBuilder();
		Labels.append(sb, c.getString(R.string.price), price != null && price.length() > 0 ? price + c.getString(R.string.money) : null);
		Labels.append(sb, c.getString(R.string.producer), producer);
		Labels.append(sb, c.getString(R.string.country), country);
		Labels.append(sb, c.getString(R.string.code), code);
		Labels.append(sb, c.getString(R.string.state), state);
		return sb.toString();
	}
}
