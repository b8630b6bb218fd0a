/*
 * Size categories, matched by exact constant name from the JSON size field.
 */
package com.telladex.bestiary;

public enum CreatureSize {
	FINE, DIMINUTIVE, TINY, SMALL, MEDIUM, LARGE, HUGE, GARGANTUAN, COLOSSAL, NONE
}
