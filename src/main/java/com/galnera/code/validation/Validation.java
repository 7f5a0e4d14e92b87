package com.galnera.code.validation;

import java.util.regex.Pattern;

/**
 * Format checks for the fields of the create screen.
 */
public class Validation {

	/** optional http or https scheme, a host with at least one dot, optional port and path. */
	private static final Pattern URL = Pattern.compile(
			"^(https?://)?[a-z0-9-]+(\\.[a-z0-9-]+)+(:\\d+)?([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);

	/** digits with an optional leading +, groups may be split by single spaces or dashes. */
	private static final Pattern PHONE = Pattern.compile("^\\+?\\d+([ -]\\d+)*$");

	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isUrl(String url) {
		return url != null && URL.matcher(url).matches();
	}

	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
