/*
 * Source books, matched by exact constant name from the JSON book field.
 */
package com.telladex.bestiary;

public enum SourceBook {
	Bestiary,
	Bestiary2,
	Bestiary3
}
