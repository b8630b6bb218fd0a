/*
 * Parses integer text with sign and commas: " +1,200 " gives 1200.
 */
package com.telladex.bestiary;

public final class NumberParser {
	public static Integer parse(String string) {
		return Integer.valueOf(string.trim().replace("+", "").replace(",", ""));
	}
}
