/*
 * Family record read from a monster's family object. Fields start empty.
 */
package com.telladex.bestiary;

public final class Family {
	public String name = "";
	public String path = "";
	public String description = "";
}
