package com.garlaren.apksdrop.appTools;

import java.util.Comparator;

/**
 * Compares dotted versions ("1.2.0", "4.4.2"): negative when the first is older. Missing parts
 * count as 0; in each part the leading number is compared first, then the rest as text
 * ("2b" > "2a" > "2").
 */
public class VersionCompare implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = comparePart(i < pa.length ? pa[i] : "0", i < pb.length ? pb[i] : "0");
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int comparePart(String a, String b) {
		String na = number(a);
		String nb = number(b);
		if (na.length() != nb.length()) {
			return na.length() - nb.length();
		}
		int c = na.compareTo(nb);
		if (c != 0) {
			return c;
		}
		return rest(a).compareToIgnoreCase(rest(b));
	}

	/** The leading digits without leading zeros ("" for none, i.e. 0). */
	private static String number(String s) {
		int end = 0;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		int start = 0;
		while (start < end && s.charAt(start) == '0') {
			start++;
		}
		return s.substring(start, end);
	}

	private static String rest(String s) {
		int end = 0;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return s.substring(end);
	}
}
