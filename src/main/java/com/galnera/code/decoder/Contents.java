package com.galnera.code.decoder;

import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Helpers for filling the contacts insert intent from a scanned contact.
 */
public final class Contents {

	/** the insert keys for the first, second and third phone number. */
	public static final String[] PHONE_KEYS = { ContactsContract.Intents.Insert.PHONE,
			ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE };

	/** the insert keys for the types of the numbers in PHONE_KEYS. */
	public static final String[] PHONE_TYPE_KEYS = { ContactsContract.Intents.Insert.PHONE_TYPE,
			ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE };

	/** the insert keys for the first, second and third e-mail address. */
	public static final String[] EMAIL_KEYS = { ContactsContract.Intents.Insert.EMAIL,
			ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL };

	/** the insert keys for the types of the addresses in EMAIL_KEYS. */
	public static final String[] EMAIL_TYPE_KEYS = { ContactsContract.Intents.Insert.EMAIL_TYPE,
			ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE };

	private static final String[] PHONE_TYPE_NAMES = { "HOME", "WORK", "CELL", "MOBILE", "FAX", "PAGER", "MAIN",
			"OTHER" };
	private static final int[] PHONE_TYPES = { ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
			ContactsContract.CommonDataKinds.Phone.TYPE_WORK, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
			ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
			ContactsContract.CommonDataKinds.Phone.TYPE_PAGER, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN,
			ContactsContract.CommonDataKinds.Phone.TYPE_OTHER };

	private static final String[] EMAIL_TYPE_NAMES = { "HOME", "WORK", "CELL", "MOBILE", "OTHER" };
	private static final int[] EMAIL_TYPES = { ContactsContract.CommonDataKinds.Email.TYPE_HOME,
			ContactsContract.CommonDataKinds.Email.TYPE_WORK, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE,
			ContactsContract.CommonDataKinds.Email.TYPE_MOBILE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER };

	private static final String[] ADDRESS_TYPE_NAMES = { "HOME", "WORK", "OTHER" };
	private static final int[] ADDRESS_TYPES = { ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
			ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK,
			ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER };

	private Contents() {
	}

	/** puts the value under key, unless it is null or empty. */
	public static void putExtra(Intent intent, String key, String value) {
		if (value != null && value.length() > 0) {
			intent.putExtra(key, value);
		}
	}

	/** the Phone TYPE_* for a vCard phone type such as HOME, WORK or CELL, -1 when none fits. */
	public static int toPhoneContractType(String type) {
		return toContractType(type, PHONE_TYPE_NAMES, PHONE_TYPES);
	}

	/** the Email TYPE_* for a vCard e-mail type such as HOME or WORK, -1 when none fits. */
	public static int toEmailContractType(String type) {
		return toContractType(type, EMAIL_TYPE_NAMES, EMAIL_TYPES);
	}

	/** the StructuredPostal TYPE_* for a vCard address type such as HOME or WORK, -1 when none fits. */
	public static int toAddressContractType(String type) {
		return toContractType(type, ADDRESS_TYPE_NAMES, ADDRESS_TYPES);
	}

	/** the value of the first name the type starts with, ignoring case. */
	private static int toContractType(String type, String[] names, int[] values) {
		if (type == null) {
			return -1;
		}
		String upper = type.toUpperCase();
		for (int i = 0; i < names.length; i++) {
			if (upper.startsWith(names[i])) {
				return values[i];
			}
		}
		return -1;
	}
}
