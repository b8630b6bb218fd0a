/*
 * Holds one creature's stat block as filled by MonsterLoader, which writes the fields directly by
 * JSON key, including the package-private ones. Fields stay null when the JSON omits them or gives
 * null. Space and reach instead keep "5 ft.". The melee and ranged maps hold, per group name, a
 * list of Attack, and formatAttacks renders a map to one line of text for getMeleeText and
 * getRangedText.
 */
package com.telladex.bestiary;

import com.telladex.lite.pfbattle.BattleTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class Monster {
	public HashMap				abilityScores;
	public HashMap				armorClass;
	HashMap						armorClassParams;
	public String				reach			= "5 ft.";
	public HashMap				resistances;
	public String				damageReduction;
	public String				space			= "5 ft.";
	public String				spellsKnownCasterLevelBonus;
	public HashMap				speeds;
	public Integer				experiencePoints;
	public String				challengeRating;
	public HashMap				rangedAttacks;
	public String				raceClassLevel;
	Integer						level;
	public Integer				hitPoints;
	public String				hitDice;
	String						hitPointsAbility;
	public HashMap				fortitude;
	public HashMap				meleeAttacks;
	public HashMap				reflex;
	public HashMap				will;
	public Integer				baseAttack;
	public HashMap				combatManeuverBonus;
	public HashMap				combatManeuverDefense;
	public CreatureSize			size;
	public Integer				spellResistance;
	public String				spellResistanceNote;
	public HashMap				weaknesses;
	public HashMap				specialAbilities;
	public Family				family;
	/**
	 * Each attack renders as its name, then its bonuses from BattleTools.formatSigned joined by
	 * "/", then a damage part in parentheses. Attacks in a group are joined by " and ", and groups
	 * by "; ". Groups follow HashMap key order, which is unspecified. For example, damage "1d8+4"
	 * with criticRange 19, criticMultiplier 3, plus true and damagePlus "grab" gives the damage
	 * part "1d8+4/19-20/×3 plus grab".
	 */
	private static String formatAttacks(HashMap attacks) {
		StringBuilder returned = new StringBuilder();
		Iterator i = attacks.keySet().iterator();
		while (i.hasNext()) {
			ArrayList array = (ArrayList) attacks
					.get((String) i.next());
			for (Attack attack : (ArrayList<Attack>) array) {
				StringBuilder attackInfo;
				StringBuilder damageInfo = new StringBuilder(attack.damage);

				attackInfo = new StringBuilder();
				for (int index = 0; index < attack.attacks.length; index++)
					attackInfo.append(BattleTools
							.formatSigned(attack.attacks[index])
							+ "/");

				// Drops the slash left after the last bonus.
				attackInfo.deleteCharAt(attackInfo.length() - 1);

				// A range of 20 and a multiplier of 2 are the defaults, so only other values are
				// written.
				if (attack.criticRange != 20)
					damageInfo
							.append(String.format("/%s-20", attack.criticRange));

				if (attack.criticMultiplier != 2)
					damageInfo.append(String.format("/\u00d7%s",
							attack.criticMultiplier));

				// When plus is set it wins. Otherwise a non-empty damagePlus is added after a
				// comma.
				if (attack.plus)
					damageInfo.append(String.format(" plus %s",
							attack.damagePlus));
				else if (attack.damagePlus != null && attack.damagePlus.length() > 0)
					damageInfo
							.append(String.format(", %s", attack.damagePlus));

				returned.append(String.format("%s %s (%s)", attack.name,
						attackInfo.toString(), damageInfo.toString()));

				// For a touch attack, " TOUCH" stays in the text after the trailing " and " is
				// stripped.
				if (attack.touch)
					returned.append(" TOUCH and ");
				else
					returned.append(" and ");
			}
			// Strip the trailing joiner before separating the next group
			int lastPos = returned.length() - 1;
			// Removes the last connector " and ", so the group ends before "; " is appended
			// between it and the next group.
			returned.delete(lastPos - 4, lastPos + 1);
			if (i.hasNext())
				returned.append("; ");
		}
		return returned.toString();
	}

	public ArrayList<HashMap<String, String>>	spellsKnown;
	public Integer					spellsKnownCasterLevel;
	public String					spellLikeCasterLevelBonus;
	public Integer					spellLikeCasterLevel;
	public ArrayList<HashMap<String, String>>	spellLike;
	public ArrayList<HashMap<String, String>>	specialAttacks;
	public HashMap					defensiveAbilities;
	public ArrayList<String>	feats;
	public ArrayList<String>	skillsModifiers;
	public ArrayList<HashMap<String, String>>	skills;
	public ArrayList<HashMap<String, String>>	specialQualities;
	public ArrayList<HashMap<String, String>>	types;
	public ArrayList<HashMap<String, String>>	subTypes;
	public Integer 					initiative;
	public ArrayList<HashMap<String, String>>	senses;
	Integer 						perception;
	public ArrayList<String>	immunities;
	public ArrayList<HashMap<String, String>>	auras;
	public HashMap					touchSaveBonus;
	/**
	 * Reports 0 when no hp value was loaded or the JSON gave null.
	 */
	public final Integer			getHitPoints() {
		return (hitPoints == null) ? 0 : hitPoints;
	}

	/**
	 * Both texts need the attack map to be loaded, since a null map makes formatAttacks throw
	 * NullPointerException on keySet.
	 */
	public final String getMeleeText() {
		return formatAttacks(meleeAttacks);
	}

	public final String getRangedText() {
		return formatAttacks(rangedAttacks);
	}

	public SourceBook						sourceBook;
	public String					flavorText;
	public String					description;
	public String					treasure;
	public String					organization;
	public ArrayList<String>	environments;
	public ArrayList<String>	languages;
	public ArrayList<Alignment>	alignments;
	public String name;
}
