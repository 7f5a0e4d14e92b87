package com.galnera.code.item;

/**
 * Builds the labelled summary of a detail bean for copy and share.
 */
final class Labels {

	/** Appends "label:value", after a "," when something comes before; empty values are left out. */
	static void append(StringBuilder sb, String label, String value) {
		if (value != null && value.length() > 0) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(label).append(":").append(value);
		}
	}
}
