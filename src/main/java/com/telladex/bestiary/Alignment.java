/*
 * Alignment codes, matched by exact name from a monster's alignment array.
 */
package com.telladex.bestiary;

public enum Alignment {
	LG, NG, CG, LN, N, CN, LE, NE, CE, ANY, NONE
}
