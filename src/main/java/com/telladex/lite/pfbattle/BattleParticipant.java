package com.telladex.lite.pfbattle;

import android.content.Context;

import com.telladex.bestiary.Attack;
import com.telladex.bestiary.Monster;
import com.telladex.bestiary.MonsterLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

/** This class represents a single participant. */
public final class BattleParticipant {
   /** The list of strength-based skills */
   public List strSkills = Arrays.asList("climb", "swim");

   /** The list of dexterity-based skills */
   public List dexSkills = Arrays.asList("acrobatics", "disable device",
         "escape artist", "fly", "ride", "stealth");

   /** The list of charisma-based skills */
   public List chaSkills = Arrays.asList("bluff", "diplomacy", "disguise",
         "handle animal", "intimidate", "perform", "use magic device");

   /** The list of intelligence-based skills */
   public List intSkills = Arrays.asList("appraise", "craft", "knowledge",
         "linguistics", "spellcraft");

   /** The list of wisdom-based skills */
   public List wisSkills = Arrays.asList("heal", "perception", "sense motive",
         "profession", "survival");
   
   /** The list of perception-based skills */
   public List perceptionSkills = Arrays.asList("perception");

   int cachedMaxHitPoints;
   public HashMap conditions;
   private String[] features;

   private String[] traits;
   private int initiativeBonus = 0;
   int tieBreakOrder = 0;
   boolean cacheEnabled = false;
   boolean isNpc = false;
   public Context context;
   String cachedArmorClass = "";
   String cachedSaves = "";
   public String effects = "";
   public boolean dropTarget = false;
   public MonsterTemplate template = MonsterTemplate.None;

   /**
    * Creates a new, empty participant.
    */
   public BattleParticipant() {
      // The empty participant has no sheet, so methods that read the sheet need one set through
      // setSheet first.
      this.sourceName = "PG";
      this.hitPoints = 0;
   }

   /**
    * Creates a new instance of the participant. This rolls initiative and
    * takes the hit points from the sheet, then applies the template if one is
    * specified.
    * 
    * @param sourceName
    *           - The source from where we've loaded the character.
    * @param sheet
    *           - The character sheet to use.
    * @param template
    *           - The base templates applied to generate the creature.
    */
   public BattleParticipant(String sourceName, Monster sheet,
         MonsterTemplate template, int crModifier, Context c) {
      this.context = c;
      this.sheet = sheet;
      this.initiativeBonus = sheet.initiative;
      this.sourceName = sourceName;
      this.title = sheet.name;
      this.level = 1;

      // Re-roll initiative
      this.initiativeRoll = BattleTools.rollDice("1d20")[0];

      // ...and take the hit points from the sheet
      this.template = template;
      // The starting current hit points equal the sheet maximum, which later lets applyTemplate
      // tell that the participant is at full health.
      this.hitPoints = sheet.getHitPoints();
      // Then apply the template
      if (sheet != null) {
         this.applyTemplate();
      }

   }

   /*
    * Helper method used to load an abilities & skills and naturally adjust its
    * value.
    */
   private void addAbilitySkillBonus(AbilityScope ability, int bonus) {
      // First we loop over the different skills to find the proper ones to
      // adjust
      for (Iterator i = sheet.skills.iterator(); i.hasNext(); /* NOP */) {
         // We extract the current skill we're working with & see if it needs to
         // be updated
         HashMap skill = (HashMap) i.next();

         // Check if we're adjusting based on the skill
         String name = ((String) skill.get("SKILL_NAME")).toLowerCase();
         boolean apply = false;

         // Clause to provide the necessary scoping
         switch (ability) {
         case All:
            apply = true;
            break;
         case Str:
            apply = this.strSkills.contains(name);
            break;
         case Dex:
            apply = this.dexSkills.contains(name);
            break;
         case Int:
            apply = this.intSkills.contains(name);
            break;
         case Cha:
            apply = this.chaSkills.contains(name);
            break;
         case Wis:
            apply = this.wisSkills.contains(name);
            break;
         case Perception:
            apply = this.perceptionSkills.contains(name);
         }

         // If this is the case, then we update it
         if (apply) {
            // SKILL_BONUS is stored as a string and read through toIntSigned. The result is
            // written back without a forced "+" sign.
            int current = BattleTools.toIntSigned((String) skill
                  .get("SKILL_BONUS"));
            current += bonus;
            skill.put("SKILL_BONUS", String.valueOf(current));
         }
      }
   }

   /*
    * Helper method used to load a saving throw and naturally adjust its value.
    */
   private void addSaveBonus(String type, int bonus) {
      // First we determine which save we're going to be adjusting
      HashMap<String, Integer> st = null;
      // Only the three upper-case names pick a map. The key looked up inside the chosen map is the
      // same name.
      if (type.contentEquals("FORTITUDE")) {
         st = sheet.fortitude;
      } else if (type.contentEquals("REFLEX")) {
         st = sheet.reflex;
      } else if (type.contentEquals("WILL")) {
         st = sheet.will;
      }

      // Then we modify it
      int tempst = st.get(type);
      tempst += bonus;
      st.put(type, tempst);
   }

   /** Adjust attack descriptions numerically. */
   private void adjustDescriptions(boolean melee, boolean ranged, int bonus) {
      // Go through each attack and apply the information
      if (melee) {
         HashMap<String, ArrayList<Attack>> map = sheet.meleeAttacks;
         for (Iterator i = map.keySet().iterator(); i.hasNext();/* NOP */) {
            ArrayList<Attack> list = map.get(i.next());
            for (Iterator a = list.iterator(); a.hasNext(); /* NOP */) {
               // Obtain a handle to the description
               Attack attack = (Attack) a.next();
               String description = attack.damage;

               // Find something in the form of /([+-][0-9]+)/ & set it
               // forth.
               Pattern p = Pattern.compile(".*([+-][0-9]+).*");
               Matcher m = p.matcher(description);
               if (m.matches()) {
                  int value = Integer.valueOf(m.group(1).replace("+", ""));
                  value += bonus;
                  // String.replace swaps every occurrence of the matched text in the description,
                  // not only the one at the end.
                  description = description.replace(m.group(1),
                        BattleTools.formatSigned(value));
               } else {
                  // Appends to the end
                  description += BattleTools.formatSigned(bonus);
               }

               // And apply it
               attack.damage = description;
            }
         }
      }

      // Go through each attack and apply the information
      if (ranged) {
         HashMap<String, ArrayList<Attack>> map = sheet.rangedAttacks;
         for (Iterator i = map.keySet().iterator(); i.hasNext(); /* NOP */) {
            ArrayList<Attack> list = map.get(i.next());
            for (Iterator a = list.iterator(); a.hasNext(); /* NOP */) {
               // Obtain a handle to the description
               Attack attack = (Attack) a.next();
               String description = attack.damage;

               // Find something in the form of /([+-][0-9]+)/ & set it
               // forth.
               Pattern p = Pattern.compile(".*([+-][0-9]+).*");
               Matcher m = p.matcher(description);
               if (m.matches()) {
                  int value = Integer.valueOf(m.group(1).replace("+", ""));
                  value += bonus;
                  description = description.replace(m.group(1),
                        BattleTools.formatSigned(value));
               } else {
                  // Appends to the end
                  description += BattleTools.formatSigned(bonus);
               }

               // And apply it
               attack.damage = description;
            }
         }
      }
   }

   /** Update an ability score, returning the bonus to the score. */
   private int adjustAbilityScore(String ability, int bonus) {
      // First we extract the old ability score modifiers...
      HashMap abilityScores = sheet.abilityScores;
      int abilityScore = (Integer) abilityScores.get(ability);
      // Integer division truncates toward zero, so a score of 9 gives (9 - 10) / 2 = 0, not -1.
      // Example: 15 raised by 4 gives old modifier 2, new modifier (19 - 10) / 2 = 4, and the
      // method returns 2.
      int abilityMod = (abilityScore - 10) / 2;

      // Then we update with the newer score
      abilityScore += bonus;
      int newAbilityMod = (abilityScore - 10) / 2;
      abilityScores.put(ability, abilityScore);

      // Only the change in modifier is returned, so callers can push that delta into skills,
      // attacks, saves and defenses without knowing the old score.
      return newAbilityMod - abilityMod;
   }

   /** Add a certain attack bonus to each attacks... */
   private void addAttackBonus(boolean melee, boolean ranged, int bonus) {
      // Go through the list of melee attacks
      if (melee) {
         HashMap<String, ArrayList<Attack>> list = sheet.meleeAttacks;
         for (Iterator k = list.keySet().iterator(); k.hasNext(); /* NOP */) {
            ArrayList<Attack> attacks = list.get(k.next());
            for (Iterator a = attacks.iterator(); a.hasNext();/* NOP */) {
               Attack attack = ((Attack) a.next());
               // Every entry in an iterative attack array is shifted by the same amount.
               for (int i = 0; i < attack.attacks.length; ++i) {
                  attack.attacks[i] += bonus;
               }
            }
         }
      }

      // Go through the list of ranged attacks
      if (ranged) {
         HashMap<String, ArrayList<Attack>> list = sheet.rangedAttacks;
         for (Iterator k = list.keySet().iterator(); k.hasNext(); /* NOP */) {
            ArrayList<Attack> attacks = list.get(k.next());
            for (Iterator a = attacks.iterator(); a.hasNext();/* NOP */) {
               Attack attack = ((Attack) a.next());
               for (int i = 0; i < attack.attacks.length; ++i) {
                  attack.attacks[i] += bonus;
               }
            }

         }
      }
   }

   /** Add a certain bonus to the defense map */
   private void addDefenseBonus(String stat, int bonus) {
      HashMap map = sheet.armorClass;
      map.put(stat, (Integer) map.get(stat) + bonus);
   }

   /** Alter the Combat Maneuver Defense score */
   private void addCmdBase(int bonus) {
      // CMD_BASE is held as a string, while CMB_BASE in combatManeuverBonus is held as an Integer.
      int cmd = 0;
      cmd = BattleTools.toIntSigned((String) this.sheet.combatManeuverDefense
            .get("CMD_BASE"));
      cmd += bonus;
      this.sheet.combatManeuverDefense.put("CMD_BASE", String.valueOf(cmd));
   }

   /** Alter the Combat Maneuver Bonus score */
   private void addCmbBase(int bonus) {
      int cmb = 0;
      cmb = (Integer) this.sheet.combatManeuverBonus.get("CMB_BASE");
      cmb += bonus;
      this.sheet.combatManeuverBonus.put("CMB_BASE", cmb);
   }

   /** Adjust the character's base attack... */
   private int addBaseAttack(int bonus) {
      int base = sheet.baseAttack;
      sheet.baseAttack = base + bonus;

      return bonus;
   }

   /** Update the maximum number of hit points for the character... */
   private void addMaxHitPoints(int bonus) {
      int hp = sheet.getHitPoints();
      hp += bonus;

      // Same rule as in applyTemplate: current hit points track the new maximum only when they
      // equal the old one. This is compared before sheet.hitPoints is overwritten.
      if (this.hitPoints == this.sheet.getHitPoints()) {
         this.hitPoints = hp;
      }
      // The maximum is written after the comparison above. Reversing the two steps would make the
      // comparison always use the new value.
      sheet.hitPoints = hp;
   }

   /** Update the initiative */
   private void addInitiative(int bonus) {
      sheet.initiative += bonus;
   }

   /** Adjust all ability scores at once, returning the modifier changes. */
   private HashMap computeAbilityModifiers(int bonus) {
      List abilityScores = Arrays.asList("STR", "DEX", "CON", "INT", "WIS",
            "CHA");
      HashMap map = new HashMap();
      for (Iterator i = abilityScores.iterator(); i.hasNext();/* NOP */) {
         String score = (String) i.next();
         map.put(score, adjustAbilityScore(score, bonus));
      }
      return map;
   }

   /** Add a general bonus to all defense scores */
   private void addAllDefenseBonus(int bonus) {
      HashMap map = sheet.armorClass;
      map.put("AC", (Integer) map.get("AC") + bonus);
      map.put("FLAT-FOOTED", (Integer) map.get("FLAT-FOOTED") + bonus);
      map.put("TOUCH", (Integer) map.get("TOUCH") + bonus);
   }

   /** Apply the current template to the monster. */
   @SuppressWarnings("unchecked")
   private void applyTemplate() {
      if (template == MonsterTemplate.None) {
         return;
      }

      // Adjust the title
      // Checking the title first keeps repeated calls from appending ", Advanced" more than once.
      // setSheet and applyEffects(true) both call this method again.
      if (!title.contains(template.toString())) {
         title = title + ", " + template.toString();
      }

      int tempcr = 0;
      // Only ratings containing "/1" are parsed, so "3/1" gives 3. Any other form, such as "1/2",
      // leaves tempcr at 0 before the template adjustments.
      if (sheet.challengeRating.contains("/1")) {
         tempcr = Integer.valueOf(sheet.challengeRating.replace("/1", ""));
      }
      // The count of dice before the "d": for "6d8+12" the value is 6. With no match, hitDice
      // stays 1.
      Pattern p = Pattern.compile("([0-9]+)d.*");
      Matcher m = p.matcher(sheet.hitDice);
      int hitDice = 1;
      if (m.matches()) {
         hitDice = Integer.valueOf(m.group(1));
      }

      if (template == MonsterTemplate.Advanced
            || template == MonsterTemplate.Giant) {
         tempcr++;
      }
      if (template == MonsterTemplate.Young) {
         tempcr--;
      }
      if ((template == MonsterTemplate.Celestial
            || template == MonsterTemplate.Fiendish
            || template == MonsterTemplate.Entropic || template == MonsterTemplate.Resolute)
            && hitDice >= 5) {
         tempcr++;
      }
      // The rating is clamped at 0, so the Young template on a rating-0 creature stays at 0 rather
      // than going to -1.
      if (tempcr < 0) {
         tempcr = 0;
      }
      // The rating is written back as a plain integer without "/1". A later CR effect in
      // applyEffects parses that form directly.
      sheet.challengeRating = String.valueOf(tempcr);

      // Advanced template
      if (template == MonsterTemplate.Advanced) {
         HashMap armor = sheet.armorClass;
         if (armor.containsKey("AC")) {
            armor.put("AC", (Integer) armor.get("AC") + 4);
         }

         HashMap combat = sheet.combatManeuverDefense;
         if (combat.containsKey("CMD_BASE")) {
            try {
               // A CMD_BASE that does not parse is ignored, so the template still applies
               // everything else.
               int cmd = Integer.valueOf((String) combat.get("CMD_BASE"));
               combat.put("CMD_BASE", String.valueOf(cmd + 4));
            } catch (Exception e) {
            }
         }
      }

      // Update hit points and/or strength to account to size
      int maxHP = sheet.getHitPoints();
      if (template == MonsterTemplate.Advanced
            || template == MonsterTemplate.Giant) {
         // Hit points change by 2 per hit die. For example, maxHP 30 with 8 hit dice becomes
         // 46, or 14 under Young.
         int delta = 2 * hitDice;
         sheet.hitPoints = maxHP + delta;
         // Current hit points follow the new maximum only when the participant is at full health.
         // A damaged participant keeps its current value.
         if (this.hitPoints == maxHP) {
            this.hitPoints = maxHP + delta;
         }
      }
      if (template == MonsterTemplate.Young) {
         int delta = 2 * hitDice;
         sheet.hitPoints = maxHP - delta;
         if (this.hitPoints == maxHP) {
            this.hitPoints = maxHP - delta;
         }
      }

      // Update saving throws & such
      if (template == MonsterTemplate.Advanced
            || template == MonsterTemplate.Young
            || template == MonsterTemplate.Giant) {
         HashMap map = sheet.fortitude;
         int fort = (Integer) map.get("FORTITUDE");
         map = sheet.reflex;
         int reflex = (Integer) map.get("REFLEX");
         map = sheet.will;
         int will = (Integer) map.get("WILL");

         // First handle the bonus
         if (template == MonsterTemplate.Advanced) {
            fort += 2;
            reflex += 2;
            will += 2;
         } else if (template == MonsterTemplate.Giant) {
            fort += 2;
            reflex -= 1;
         } else if (template == MonsterTemplate.Young) {
            fort -= 2;
            reflex += 2;
            will -= 2;
         }

         // Then update
         map = sheet.fortitude;
         map.put("FORTITUDE", fort);
         map = sheet.reflex;
         map.put("REFLEX", reflex);
         map = sheet.will;
         map.put("WILL", will);

         // And update all skills
         for (Iterator i = sheet.skills.iterator(); i.hasNext(); /* NOP */) {
            map = (HashMap) i.next();
            // The "+" is stripped before parsing. A bonus stored as text that is not an integer
            // throws NumberFormatException.
            int base = Integer.valueOf(((String) map.get("SKILL_BONUS"))
                  .replaceAll("\\+", ""));
            if (template == MonsterTemplate.Advanced) {
               base += 2;
            } else if (template == MonsterTemplate.Young) {
               String skill = ((String) map.get("SKILL_NAME")).toLowerCase();
               // Young and Giant match by substring rather than by the lists above, so names like
               // "stealth (forest)" still match, and "sleight" is included here.
               if (skill.contains("acrobatics")
                     || skill.contains("disable device")
                     || skill.contains("escape artist") || skill.contains("fly")
                     || skill.contains("ride") || skill.contains("sleight")
                     || skill.contains("stealth")) {
                  base += 2;
               } else {
                  base -= 2;
               }
            } else if (template == MonsterTemplate.Giant) {
               String skill = ((String) map.get("SKILL_NAME")).toLowerCase();
               if (skill.contains("climb") || skill.contains("swim")) {
                  base += 2;
               } else if (skill.contains("acrobatics")
                     || skill.contains("disable device")
                     || skill.contains("escape artist") || skill.contains("fly")
                     || skill.contains("ride") || skill.contains("sleight")
                     || skill.contains("stealth")) {
                  base -= 1;
               }
            }
            // Skill bonuses are written back with an explicit sign by formatSigned, such as "+5".
            map.put("SKILL_BONUS", BattleTools.formatSigned(base));
         }

         // And all attacks (melee & ranged) too
         map = sheet.meleeAttacks;
         for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            ArrayList<Attack> list = (ArrayList<Attack>) map.get(i.next());
            for (Iterator a = list.iterator(); a.hasNext();/* NOP */) {
               Attack attack = (Attack) a.next();
               for (int k = 0; k < attack.attacks.length; ++k) {
                  if (template == MonsterTemplate.Advanced
                        || template == MonsterTemplate.Giant) {
                     attack.attacks[k] += 2;
                  } else if (template == MonsterTemplate.Young) {
                     attack.attacks[k] -= 2;
                  }
               }
               String description = attack.damage;

               // Find something in the form of /([+-][0-9]+)/ & set it forth.
               p = Pattern.compile(".*([+-][0-9]+).*");
               m = p.matcher(description);
               if (template == MonsterTemplate.Advanced
                     || template == MonsterTemplate.Giant) {
                  if (m.matches()) {
                     int value = Integer.valueOf(m.group(1).replace("+", ""));
                     value += 2;
                     description = description.replace(m.group(1),
                           BattleTools.formatSigned(value));
                  } else {
                     // Appends to the end
                     description += "+2";
                  }
               } else if (template == MonsterTemplate.Young) {
                  if (m.matches()) {
                     int value = Integer.valueOf(m.group(1).replace("+", ""));
                     value -= 2;
                     description = description.replace(m.group(1),
                           BattleTools.formatSigned(value));
                  } else {
                     // Appends to the end
                     description += "-2";
                  }
               }

               // And apply it
               attack.damage = description;
            }
         }

         map = sheet.rangedAttacks;
         for (Iterator i = map.keySet().iterator(); i.hasNext();/* NOP */) {
            ArrayList<Attack> list = (ArrayList<Attack>) map.get(i.next());
            for (Iterator a = list.iterator(); a.hasNext(); /* NOP */) {
               Attack attack = (Attack) a.next();
               for (int k = 0; k < attack.attacks.length; ++k) {
                  if (template == MonsterTemplate.Advanced
                        || template == MonsterTemplate.Young) {
                     attack.attacks[k] += 2;
                  } else if (template == MonsterTemplate.Giant) {
                     attack.attacks[k] -= 1;
                  }
               }
            }
         }
      }

      // Advanced template
      if (template == MonsterTemplate.Advanced) {
         HashMap combat = sheet.combatManeuverBonus;
         int cmb = (Integer) combat.get("CMB_BASE");
         cmb += 2;
         combat.put("CMB_BASE", cmb);
         sheet.baseAttack += 2;
      }

      // Alter senses
      if (template == MonsterTemplate.Celestial
            || template == MonsterTemplate.Entropic
            || template == MonsterTemplate.Fiendish
            || template == MonsterTemplate.Resolute) {
         ArrayList list = sheet.senses;
         boolean hasDarkvision = false;
         // Any sense whose name contains "darkvision" counts as present, so a creature with longer
         // darkvision is not given a second 60 ft. entry.
         for (Iterator i = list.iterator(); i.hasNext();) {
            String sense = (String) ((HashMap) i.next()).get("SENSE_NAME");
            if (sense != null && sense.contains("darkvision")) {
               hasDarkvision = true;
               break;
            }
         }
         if (!hasDarkvision) {
            HashMap map = new HashMap();
            list.add(map);
            map.put("SENSE_NAME", "darkvision 60 ft.");
            map.put("SENSE_ID", "");
            map.put("SENSE_DESCRIPTION", "");
         }
      }

      // Apply spell resistance
      if (template == MonsterTemplate.Celestial
            || template == MonsterTemplate.Entropic
            || template == MonsterTemplate.Fiendish
            || template == MonsterTemplate.Resolute) {
         // Spell resistance becomes at least the adjusted rating plus 5, so tempcr 3 gives 8. A
         // higher existing value is kept.
         if (sheet.spellResistance < tempcr + 5) {
            sheet.spellResistance = tempcr + 5;
         }
      }

      // Apply damage reduction, energy resistance, and smite
      if (template == MonsterTemplate.Celestial
            || template == MonsterTemplate.Entropic
            || template == MonsterTemplate.Fiendish
            || template == MonsterTemplate.Resolute) {
         int energyResistance = 0;
         int damageReduction = 0;
         // Tiers by hitDice: 1 to 4 gives resist 5 and no reduction, 5 to 10 gives resist 10 with
         // 5 reduction, and 11 or more gives resist 15 with 10 reduction.
         if (hitDice >= 5 && hitDice <= 10) {
            energyResistance = 10;
            damageReduction = 5;
         } else if (hitDice >= 11) {
            energyResistance = 15;
            damageReduction = 10;
         } else {
            energyResistance = 5;
            damageReduction = 0;
         }

         String[] energyResistanceTypes = new String[] {};
         String alignment = "";
         String smiteAlignment = "";
         if (template == MonsterTemplate.Celestial) {
            energyResistanceTypes = new String[] { "cold", "acid",
                  "electricity" };
            alignment = "evil";
            smiteAlignment = "evil";
         } else if (template == MonsterTemplate.Fiendish) {
            energyResistanceTypes = new String[] { "fire", "cold" };
            alignment = "good";
            smiteAlignment = "good";
         } else if (template == MonsterTemplate.Entropic) {
            energyResistanceTypes = new String[] { "acid", "fire" };
            alignment = "lawful";
            smiteAlignment = "law";
         } else if (template == MonsterTemplate.Resolute) {
            energyResistanceTypes = new String[] { "acid", "cold", "fire" };
            alignment = "chaotic";
            smiteAlignment = "chaos";
         }

         // Apply changes to resistances & damage reduction
         HashMap resistances = sheet.resistances;
         for (int i = 0; i < energyResistanceTypes.length; ++i) {
            String type = energyResistanceTypes[i];
            // An existing resistance is only ever raised, never lowered. For example, fire 20
            // already on the sheet stays 20 instead of dropping to 10.
            if (resistances.containsKey(type)) {
               if (energyResistance > ((Integer) resistances.get(type))) {
                  resistances.put(type, energyResistance);
               }
            } else {
               resistances.put(type, energyResistance);
            }
         }
         if (damageReduction > 0) {
            String dr = sheet.damageReduction;
            // An existing damage reduction string is kept, and the new entry is appended after
            // ";", as in "5/magic;5/evil".
            if (dr != null && dr.length() > 0) {
               dr += String.format(";%d/%s", damageReduction, alignment);
            } else {
               dr = String.format("%d/%s", damageReduction, alignment);
            }
            sheet.damageReduction = dr;
         }

         // Add smite
         // First at the attack
         ArrayList attacks = sheet.specialAttacks;
         // A new smite entry is added on each call. Nothing here checks for an existing one.
         HashMap map = new HashMap();
         map.put("SPECIAL_ATTACK_NAME", "Smite " + smiteAlignment);
         map.put("SPECIAL_ATTACK_PARAMETERS", "1/day as swift action");
         attacks.add(map);

         // Then as a special ability
         map = sheet.specialAbilities;
         map.put("Smite " + smiteAlignment, String.format(
               "adds Cha bonus to attack rolls and damage bonus equal to HD against %s foes; smite persists until target is dead or the %s creature rests",
               alignment, template.name().toLowerCase()));
      }

      // Add the template description to special abilities
      String message = template.name() + " Template";
      // Templates not listed below keep the not_found string id.
      int stringId = R.string.not_found;
      if (template == MonsterTemplate.Advanced) {
         stringId = R.string.template_advanced;
      } else if (template == MonsterTemplate.Celestial) {
         stringId = R.string.template_celestial;
      } else if (template == MonsterTemplate.Entropic) {
         stringId = R.string.template_entropic;
      } else if (template == MonsterTemplate.Fiendish) {
         stringId = R.string.template_fiendish;
      } else if (template == MonsterTemplate.Giant) {
         stringId = R.string.template_giant;
      } else if (template == MonsterTemplate.Resolute) {
         stringId = R.string.template_resolute;
      } else if (template == MonsterTemplate.Young) {
         stringId = R.string.template_young;
      }
      HashMap map = sheet.specialAbilities;
      // Without a Context the template description is skipped, because the text comes from Android
      // resources.
      if (context != null && map != null) {
         map.put(message, this.context.getString(stringId));
      }
   }

   /** Return the title of the character in battle... */
   public final synchronized String getTitle() {
      return title;
   }

   /** Set the level */
   public final synchronized void setLevel(int level) {
      this.level = level;
   }

   /** Update the battle sheet & apply the template */
   public final synchronized void setSheet(Monster sheet) {
      this.sheet = sheet;
      // Setting a sheet re-applies a non-None template to it. Passing a sheet that already carries
      // the template applies its numeric changes a second time.
      if (this.template != MonsterTemplate.None) {
         this.applyTemplate();
      }
   }

   /** Update the title of the character in battle... */
   public final synchronized void setTitle(String title) {
      this.title = title;
   }

   private Monster sheet;

   private String title;

   private int hitPoints;

   private int level;

   private int initiativeRoll;

   private String sourceName;

   /** Apply the effect to the base character */
   @SuppressWarnings("incomplete-switch")
   public final void applyEffects(boolean reset) {

      // Reset the sheet if we want to revert to the "base" character
      if (reset) {
         // If the loader cannot be built, null is passed on to loadMonster.
         MonsterLoader loader;
         try {
            loader = new MonsterLoader();
         } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            loader = null;
         } catch (Exception e) {
            e.printStackTrace();
            loader = null;
         }
         // The "My/" prefix is stripped before loading. getDisplayName uses the same prefix.
         String monsterId = this.sourceName.replace("My/", "");

         // The sheet is reloaded and the template re-applied before effects are parsed, so effects
         // stack on the templated base. Without reset, each call adds every effect again on top of
         // the already modified sheet.
         this.sheet = BattleTools.loadMonster(this.context, monsterId, loader);
         this.applyTemplate();
      }

      // Parse all effects and apply them to the sheet we're currently working
      // with...
      String[] stats = effects.split(";");
      for (int i = 0; i < stats.length; ++i) {
         // Skip blank lines
         if (stats[i].length() == 0) {
            continue;
         }

         // Dispatch appropriately
         String[] values = stats[i].split(" ");
         // An entry with no space-separated value throws ArrayIndexOutOfBoundsException. A name
         // that is not a StatType constant throws IllegalArgumentException from valueOf.
         int value = BattleTools.toIntSigned(values[1]);
         StatType st = StatType.valueOf(values[0]);
         int temp = 0;
         switch (st) {
         case CMB:
            addCmbBase(value);
            break;
         case CMD:
            addCmdBase(value);
            break;
         case CR:
            String cr = this.sheet.challengeRating;
            cr = cr.replace("/1", "");
            // After "/1" is removed, any remaining fraction such as "1/2" is treated as rating 1
            // before the value is added.
            if (cr.contains("/")) {
               cr = "1";
            }
            int newcr = Integer.valueOf(cr);
            cr = String.valueOf(newcr + value);
            sheet.challengeRating = cr;
            break;
         case AC:
            addDefenseBonus("AC", value);
            break;
         case Flat_Footed:
            addDefenseBonus("FLAT-FOOTED", value);
            break;
         case Touch:
            addDefenseBonus("TOUCH", value);
            break;
         case AC_All:
            addAllDefenseBonus(value);
            break;
         case ST_Fortitude:
            addSaveBonus("FORTITUDE", value);
            break;
         case ST_Reflex:
            addSaveBonus("REFLEX", value);
            break;
         case ST_Will:
            addSaveBonus("WILL", value);
            break;
         case ST_All:
            addSaveBonus("FORTITUDE", value);
            addSaveBonus("REFLEX", value);
            addSaveBonus("WILL", value);
            break;
         case Base_Attack:
            addBaseAttack(value);
            addAttackBonus(true, true, value);
            addCmbBase(value);
            addCmdBase(value);
            break;
         case Strength:
            // Add to strength
            temp = adjustAbilityScore("STR", value);
            // Add to strength-based skills
            addAbilitySkillBonus(AbilityScope.Str, temp);
            // Add to melee to-hit rolls
            addAttackBonus(true, false, temp);
            // Adjust melee damage rolls
            adjustDescriptions(true, false, temp);
            // Adjust base attack
            addBaseAttack(temp);
            addCmbBase(temp);
            addCmdBase(temp);
            break;
         case Dexterity:
            // Add to dexterity
            temp = adjustAbilityScore("DEX", value);
            // Add to dexterity-based skills
            addAbilitySkillBonus(AbilityScope.Dex, temp);
            // Add to ranged to-hit rolls
            addAttackBonus(false, true, temp);
            // Adjust save
            addSaveBonus("REFLEX", temp);
            // Adjust defense
            addDefenseBonus("AC", temp);
            addDefenseBonus("TOUCH", temp);
            addInitiative(temp);
            addCmdBase(temp);
            break;
         case Constitution:
            // Add to Constitution
            temp = adjustAbilityScore("CON", value);
            // Adjust save
            addSaveBonus("FORTITUDE", temp);
            // Add to hit points
            Pattern p = Pattern.compile("([0-9]+)d.*");
            String hitDice = sheet.hitDice;
            Matcher m = p.matcher(hitDice);
            if (m.matches()) {
               temp *= BattleTools.toIntSigned(m.group(1));
            } else {
               // No hit dice count found
               temp = 0;
            }
            addMaxHitPoints(temp);
            break;
         case Intelligence:
            temp = adjustAbilityScore("INT", value);
            // Add to Intelligence-based skills
            addAbilitySkillBonus(AbilityScope.Int, temp);
            break;
         case Wisdom:
            // Add to Wisdom
            temp = adjustAbilityScore("WIS", value);
            // Adjust will
            addSaveBonus("WILL", temp);
            // Add to wisdom-based skills
            addAbilitySkillBonus(AbilityScope.Wis, temp);
            break;
         case Charisma:
            // Add to Charisma
            temp = adjustAbilityScore("CHA", value);
            // Add to charisma-based skills
            addAbilitySkillBonus(AbilityScope.Cha, temp);
            break;
         case Ability_Scores:
            // All stats are adjusted: an entry for each ability score joins the ones to apply, so
            // each modifier change reaches what depends on it
            String[] scores = { "Strength", "Dexterity", "Constitution", "Intelligence", "Wisdom",
                  "Charisma" };
            stats = Arrays.copyOf(stats, stats.length + scores.length);
            for (int k = 0; k < scores.length; k++) {
               stats[stats.length - scores.length + k] = scores[k] + " " + values[1];
            }
            break;
         case Skills:
            // When all skills are adjusted
            addAbilitySkillBonus(AbilityScope.All, value);
            break;
         case Initiative:
            // Add to the initiative
            addInitiative(value);
            break;
         case HitPoints:
            // Adjust the max hit point score
            addMaxHitPoints(value);
            break;
         case Attacks_Melee:
            // Add attack bonus for melee
            addAttackBonus(true, false, value);
            break;
         case Attacks_Ranged:
            // Add attack bonus for ranged
            addAttackBonus(false, true, value);
            break;
         case Attacks_All:
            // Add attack bonus for melee & ranged
            addAttackBonus(true, true, value);
            break;
         case Damages_Melee:
            // Adjust current attack descriptions
            adjustDescriptions(true, false, value);
            break;
         case Damages_Ranged:
            // Adjust current attack descriptions
            adjustDescriptions(false, true, value);
            break;
         case Damages_All:
            // Adjust current attack descriptions
            adjustDescriptions(true, true, value);
            break;
         case Attacks_Damages_All:
            // Add attack bonus for melee & ranged
            addAttackBonus(true, true, value);
            // Adjust current attack descriptions
            adjustDescriptions(true, true, value);
            break;
         }
      }

      // Apply conditions
      if (this.conditions != null) {
         for (Object key : this.conditions.keySet()) {
            Condition condition = Condition.bleed;
            try {
               // A key that is not a Condition name falls back to bleed, which has no case below,
               // so it changes nothing.
               condition = Condition.valueOf((String) key);
            } catch (Exception ex) {
            }
            switch (condition) {
            case blinded:
               addAbilitySkillBonus(AbilityScope.Str, -4);
               addAbilitySkillBonus(AbilityScope.Dex, -4);
               addAbilitySkillBonus(AbilityScope.Perception, -4);
               // The creature loses its Dexterity bonus, max(0, (DEX - 10) / 2), to AC and touch
               // before the flat -2. For example, DEX 16 gives -3.
               int dex = (Integer) this.sheet.abilityScores.get("DEX");
               dex -= 10;
               dex = dex / 2;
               if (dex < 0) {
                  dex = 0;
               }
               addDefenseBonus("AC", -dex);
               addDefenseBonus("TOUCH", -dex);
               addAllDefenseBonus(-2);
               break;
            case cowering:
               int tmpdex = (Integer) this.sheet.abilityScores.get("DEX");
               tmpdex -= 10;
               tmpdex = tmpdex / 2;
               if (tmpdex < 0) {
                  tmpdex = 0;
               }
               addDefenseBonus("AC", -tmpdex);
               addDefenseBonus("TOUCH", -tmpdex);
               addAllDefenseBonus(-2);
               break;
            case dazzled:
               addAttackBonus(true, true, -1);
               addAbilitySkillBonus(AbilityScope.Perception, -1);
               break;
            case deafened:
               addInitiative(-4);
               addAbilitySkillBonus(AbilityScope.Perception, -4);
               break;
            case entangled:
               int dex1 = this.adjustAbilityScore("DEX", -4);
               addAbilitySkillBonus(AbilityScope.Dex, dex1);
               addAttackBonus(false, true, dex1);
               addSaveBonus("REFLEX", dex1);
               addDefenseBonus("AC", dex1);
               addDefenseBonus("TOUCH", dex1);
               addInitiative(dex1);
               this.addCmdBase(dex1);
               addAttackBonus(true, true, -2);
               break;
            case exhausted:
               // Exhausted conditions totally kill most scores, so it's a little
               // different...
               int str2 = this.adjustAbilityScore("STR", -6);
               addAbilitySkillBonus(AbilityScope.Str, str2);
               addAttackBonus(true, false, str2);
               adjustDescriptions(true, false, str2);
               addBaseAttack(str2);
               addCmbBase(str2);
               addCmdBase(str2);
               int dex2 = this.adjustAbilityScore("DEX", -6);
               addAbilitySkillBonus(AbilityScope.Dex, dex2);
               addAttackBonus(false, true, dex2);
               addSaveBonus("REFLEX", dex2);
               addDefenseBonus("AC", dex2);
               addDefenseBonus("TOUCH", dex2);
               addInitiative(dex2);
               this.addCmdBase(dex2);
               break;
            case fatigued:
               int str = this.adjustAbilityScore("STR", -2);
               addAbilitySkillBonus(AbilityScope.Str, str);
               addAttackBonus(true, false, str);
               adjustDescriptions(true, false, str);
               addBaseAttack(str);
               addCmbBase(str);
               addCmdBase(str);
               int dex3 = this.adjustAbilityScore("DEX", -2);
               addAbilitySkillBonus(AbilityScope.Dex, dex3);
               addAttackBonus(false, true, dex3);
               addSaveBonus("REFLEX", dex3);
               addDefenseBonus("AC", dex3);
               addDefenseBonus("TOUCH", dex3);
               addInitiative(dex3);
               this.addCmdBase(dex3);
               break;
            case frightened:
               addAttackBonus(true, true, -2);
               addSaveBonus("FORTITUDE", -2);
               addSaveBonus("REFLEX", -2);
               addSaveBonus("WILL", -2);
               // It's easier to be inclusive of perception here
               addAbilitySkillBonus(AbilityScope.All, -2);
               this.computeAbilityModifiers(-2);
               break;
            case grappled:
               int dex4 = this.adjustAbilityScore("DEX", -6);
               addAbilitySkillBonus(AbilityScope.Dex, dex4);
               addAttackBonus(false, true, dex4);
               addSaveBonus("REFLEX", dex4);
               addDefenseBonus("AC", dex4);
               addDefenseBonus("TOUCH", dex4);
               addInitiative(dex4);
               this.addCmdBase(dex4);
               break;
            case helpless:
               // Shifting DEX by its own negative value sets the score to 0. For DEX 14, the
               // modifier moves from 2 to -5, so every dependent stat shifts by -7.
               int helpless = -((Integer) this.sheet.abilityScores.get("DEX"));
               int dex5 = this.adjustAbilityScore("DEX", helpless);
               addAbilitySkillBonus(AbilityScope.Dex, dex5);
               addAttackBonus(false, true, dex5);
               addSaveBonus("REFLEX", dex5);
               addDefenseBonus("AC", dex5);
               addDefenseBonus("TOUCH", dex5);
               addInitiative(dex5);
               this.addCmdBase(dex5);
               break;
            case invisible:
               addAttackBonus(true, true, 2);
               break;
            case panicked:
               addAbilitySkillBonus(AbilityScope.All, -2);
               this.computeAbilityModifiers(-2);
               addSaveBonus("FORTITUDE", -2);
               addSaveBonus("REFLEX", -2);
               addSaveBonus("WILL", -2);
               break;
            case paralyzed:
               // The score drops to 0 in the same way. The returned deltas are then spread to
               // strength-dependent stats, and after that to dexterity-dependent stats.
               int fullStr = -((Integer) this.sheet.abilityScores.get("STR"));
               str = this.adjustAbilityScore("STR", fullStr);
               addAbilitySkillBonus(AbilityScope.Str, str);
               addAttackBonus(true, false, str);
               adjustDescriptions(true, false, str);
               addBaseAttack(str);
               addCmbBase(str);
               addCmdBase(str);
               int fullDex = -((Integer) this.sheet.abilityScores.get("DEX"));
               dex = this.adjustAbilityScore("DEX", fullDex);
               addAbilitySkillBonus(AbilityScope.Dex, dex);
               addAttackBonus(false, true, dex);
               addSaveBonus("REFLEX", dex);
               addDefenseBonus("AC", dex);
               addDefenseBonus("TOUCH", dex);
               addInitiative(dex);
               this.addCmdBase(dex);
               break;
            case pinned:
               int fullMalus = -((Integer) this.sheet.abilityScores.get("DEX"));
               int malus = this.adjustAbilityScore("DEX", fullMalus);
               addAbilitySkillBonus(AbilityScope.Dex, malus);
               addAttackBonus(false, true, malus);
               addSaveBonus("REFLEX", malus);
               addDefenseBonus("AC", malus);
               addDefenseBonus("TOUCH", malus);
               addInitiative(malus);
               this.addCmdBase(malus);
               this.addAllDefenseBonus(-4);
               break;
            case prone:
               addAttackBonus(true, false, -4);
               break;
            case shaken:
               addAbilitySkillBonus(AbilityScope.All, -2);
               this.computeAbilityModifiers(-2);
               addSaveBonus("FORTITUDE", -2);
               addSaveBonus("REFLEX", -2);
               addSaveBonus("WILL", -2);
               addAttackBonus(true, true, -2);
               break;
            case sickened:
               addAbilitySkillBonus(AbilityScope.All, -2);
               this.computeAbilityModifiers(-2);
               addSaveBonus("FORTITUDE", -2);
               addSaveBonus("REFLEX", -2);
               addSaveBonus("WILL", -2);
               addAttackBonus(true, true, -2);
               this.adjustDescriptions(true, true, -2);
               break;
            case stunned:
               this.addAllDefenseBonus(-2);
               int temp2dex = (Integer) this.sheet.abilityScores.get("DEX");
               temp2dex -= 10;
               // The Dexterity bonus is lost: DEX 18 gives -4, and a DEX below 12 changes nothing.
               temp2dex = temp2dex / 2;
               if (temp2dex < 0) {
                  temp2dex = 0;
               }
               this.addDefenseBonus("AC", -temp2dex);
               this.addDefenseBonus("TOUCH", -temp2dex);
               break;

            }
         }
      }
   }

   /** Set the feats and such */
   public final synchronized void setFeatures(String[] features) {
      this.features = features;
   }

   /** Return the character's level */
   public final synchronized int getLevel() {
      return level;
   }

   /** Apply damage to the character. */
   public final synchronized void damage(int damage) {
      this.hitPoints -= damage;
   }

   /** Update the source name of the character in battle... */
   public final synchronized void setSourceName(String sourceName) {
      this.sourceName = sourceName;
   }

   /** Set the traits and such */
   public final synchronized void setTraits(String[] traits) {
      this.traits = traits;
   }

   /** Return the hit points of the character in battle. */
   public final synchronized int getHitPoints() {
      return this.hitPoints;
   }

   /** Heal the selected character from a fixed amount of damage. */
   public final synchronized void heal(int heal) {
      this.hitPoints += heal;
      // Healing is capped at the maximum, which comes from the sheet unless caching is enabled.
      // Damage is not floored, so hit points may go below zero.
      if (this.hitPoints > this.getMaxHitPoints()) {
         this.hitPoints = this.getMaxHitPoints();
      }
   }

   /** Return the source name of the character in battle... */
   public final synchronized String getSourceName() {
      return sourceName;
   }

   /** Set the hit points for the selected character */
   public final synchronized void setHitPoints(int hitPoints) {
      this.hitPoints = hitPoints;
   }

   /** Return the display name of the character in battle... */
   public final synchronized String getDisplayName() {
      // For "My/" sources, the first single capital letter in parentheses, such as "(B)", is
      // removed from the title. Other sources show the source name instead of the title.
      return (sourceName.startsWith("My/")) ? "My/"
            + title.replaceFirst("\\([A-Z]\\)", "") : sourceName;
   }

   /** Update the initiative bonus of the character in battle... */
   public final synchronized void setInitiativeBonus(int initiativeBonus) {
      this.initiativeBonus = initiativeBonus;
   }

   /** Return the sheet of the character in battle... */
   public final synchronized Monster getSheet() {
      return sheet;
   }

   /** Update the initiative roll of the character in battle... */
   public final synchronized void setInitiativeRoll(int initiativeRoll) {
      this.initiativeRoll = initiativeRoll;
   }

   /** Return the list of features of the character's selected in battle */
   public final synchronized String[] getFeatures() {
      return features;
   }

   /** Return the list of traits of the character's selected in battle */
   public final synchronized String[] getTraits() {
      return traits;
   }

   /** Check if the selected character is dead */
   public final synchronized boolean isDead() {
      // Zero hit points already count as dead.
      return hitPoints <= 0;
   }

   /** Return the initiative bonus of the character in battle... */
   public final synchronized int getInitiativeBonus() {
      return initiativeBonus;
   }

   /** Return the initiative roll of the character in battle... */
   public final synchronized int getInitiativeRoll() {
      return initiativeRoll;
   }

   /** Roll the initiative again... */
   public final synchronized void rollInitiative() {
      initiativeRoll = BattleTools.rollDice("1d20")[0];
   }

   /** Return the initiative of the character in battle... */
   public final synchronized int getInitiative() {
      // Initiative is the stored d20 roll plus the bonus. rollInitiative replaces only the roll.
      return initiativeRoll + initiativeBonus;
   }

   /** Return the maximum number of hit points... */
   public final int getMaxHitPoints() {
      int hp = this.cachedMaxHitPoints;
      // The cached value is used only while cacheEnabled is set. Otherwise the maximum is read
      // live from the sheet, which includes template and effect changes.
      if (!cacheEnabled) {
         hp = getSheet().getHitPoints();
      }
      return hp;
   }

   /** Character in battle text representation */
   @Override
   public final String toString() {
      return getTitle();
   }

}
