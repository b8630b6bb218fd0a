/*
 * Holds one attack entry. Its defaults, critical range 20 and multiplier 2, are the values
 * Monster.formatAttacks leaves out of the text.
 */
package com.telladex.bestiary;

public final class Attack {
	public Integer		criticRange		= 20;
	public String 		name			= "";
	public Integer[]	attacks			= { 0 };
	public String		damage			= "0";
	public Integer		criticMultiplier = 2;
	public String		damagePlus		= "";
	public boolean		touch			= false;
	public boolean		plus			= false;
	public Integer		number			= 1;

	/**
	 * Copies each field across, but the attacks array is shared by reference, so changing its
	 * elements changes both attacks.
	 */
	public Attack(Attack copy) {
		number = copy.number;
		name = copy.name;
		attacks = copy.attacks;
		damage = copy.damage;
		damagePlus = copy.damagePlus;
		criticMultiplier = copy.criticMultiplier;
		criticRange = copy.criticRange;
		touch = copy.touch;
		plus = copy.plus;
	}

	public Attack() {

	}
}
