/*
 * Fills a monster detail screen from a battle participant's stat sheet and sends taps on its rows
 * to other screens. showMonster does most of the work. It turns each sheet field (maps, lists,
 * numbers) into joined text, writes it into cached or looked-up TextViews through setDetailValue
 * and setDetailText, and hides rows whose source collection is empty. Drawing waits until
 * onActivityCreated has set resumed and the fragment is added; otherwise the state is stored and
 * drawn later with force. onDetailClick and the options menu set the activity's mainState and
 * replace frame_main with a list, attacks or alterations screen, or show a roll hint. The battle's
 * data observer is registered when a new battle arrives and removed in onDestroy.
 */
package com.telladex.lite.pfbattle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telladex.bestiary.Alignment;
import com.telladex.bestiary.Monster;

import java.util.HashMap;

	public final class MonsterDetailsFragment extends Fragment
	{
		public Battle battle;
		public BattleParticipant monster;
		/**
		 * When true, showMonster registers no observer, skips the hit point colouring and tags the
		 * HP views with -1. The alterations menu item does nothing, the attacks screen gets
		 * mainState 10 instead of 5, and onAttach shows no suggestion.
		 */
		public boolean readOnly = false;

		private View.OnClickListener clickListener = new DetailClickListener(this);
		private DataSetObserver dataObserver = new AdapterChangeObserver(this);

		/**
		 * Set on the description WebView each time showMonster draws.
		 */
		private WebViewClient webClient = new NotImplementedWebViewClient(this);
		private View.OnLongClickListener longClickListener = new DetailsLongClickListener(this);

		/**
		 * onCreateView gives each of these 33 views the long-click listener and stores it in
		 * viewCache. Every id must exist in battle_monster_details, or the listener call there
		 * throws.
		 */
		private static final int[] detailViewIds = new int[]
			{ R.id.detailsACLabel, R.id.detailsACLabelFlatFooted, R.id.detailsACLabelTouch, R.id.detailsACValue,
					R.id.detailsACValueFlatFooted, R.id.detailsACValueTouch, R.id.detailsFortitude, R.id.detailsFortitudeValue, R.id.detailsReflex,
					R.id.detailsReflexValue, R.id.detailsWill, R.id.detailsWillValue, R.id.detailsTSBonus, R.id.detailsTSBonusValue,
					R.id.miniatureHPLabel, R.id.miniatureHPValue, R.id.miniatureHPMaxValue, R.id.detailsMelee, R.id.detailsMeleeValue, R.id.detailsRanged,
					R.id.detailsRangedValue, R.id.detailsSkills,R.id.detailsSkillsValue, R.id.detailsAbilityScores, R.id.detailsInit,
					R.id.detailsInitValue, R.id.detailsCMB, R.id.detailsCMBValue, R.id.detailsCMD, R.id.detailsCMDValue,
					R.id.detailsBaseAtk, R.id.detailsBaseAtkValue, R.id.detailsName
			};

		/**
		 * Keyed by view id. The setters look here first and fall back to an activity-wide
		 * findViewById for ids outside detailViewIds.
		 */
		private SparseArray viewCache = new SparseArray(35);

		/**
		 * Set true in onActivityCreated and false in onDestroyView; showMonster draws only while
		 * it is true.
		 */
		public boolean resumed = false;
		private boolean pendingRefresh = false;
		/**
		 * Starts at 1; while it is nonzero, showMonster runs the challenge-rating check that can
		 * open the full app prompt.
		 */
		private int detailsMode = 1;

		/**
		 * Used for HTML-built text. A view found in neither the cache nor the activity is skipped
		 * silently, and a null or empty Spanned shows "-". It reads getActivity() without a null
		 * check, so for uncached ids it needs an attached activity.
		 */
		private void setDetailText(int viewId, Spanned text)
		{
			TextView detail = (TextView) viewCache.get(viewId);
			if (detail == null)
				detail = (TextView) getActivity().findViewById(viewId);
			if (detail == null)
				return;
			if (text == null || text.length() == 0)
				detail.setText("-");
			else
				detail.setText(text);
		}

		/**
		 * Returns quietly when the fragment has no activity or the view is missing. Null or empty
		 * text shows "-". Other text goes through BattleTools.stripTrailingSeparator, which is why
		 * the loops in showMonster add a separator after every item.
		 */
		private void setDetailValue(int viewId, String text)
		{
			if (getActivity() == null)
				return;
			TextView detail = (TextView) viewCache.get(viewId);
			if (detail == null)
				detail = (TextView) getActivity().findViewById(viewId);
			if (detail == null)
				return;
			if (text == null || text.length() == 0)
				detail.setText("-");
			else
				detail.setText(BattleTools.stripTrailingSeparator(text));
		}

		/**
		 * Records the participant and battle, then, if drawing is possible, rewrites every detail
		 * row. force redraws the same participant, as refresh, onAttach and onActivityCreated do.
		 * The participant itself must be non-null, because its cacheEnabled flag is read first.
		 */
		void showMonster(BattleParticipant newMonster, Battle newList, boolean force)
		{
			// A participant with cacheEnabled is ignored entirely, even when force is set.
			if (newMonster.cacheEnabled)
				return;
			if (newMonster == monster && !force)
				return;
			monster = newMonster;
			// The observer is registered only when the battle instance changes, so showing several
			// participants of one battle adds it once. It is not unregistered from the previous
			// battle here (the activity drops a battle it leaves); onDestroy unregisters it.
			if (battle != newList)
			{
				battle = newList;
				if (!readOnly)
					battle.registerObserver(dataObserver);
			}
			// Before onActivityCreated, or with no participant, the fields are stored and nothing
			// is drawn. onActivityCreated later draws them with force.
			if (!resumed || monster == null)
				return;
            // If isAdded() is false, drawing waits: pendingRefresh makes onAttach(Activity) call showMonster
            // again with force.
            if (!isAdded()) {
                pendingRefresh = true;
                return;
            }
			Monster monsterSheet = monster.getSheet();
			String challenge_rating = monsterSheet.challengeRating;
			// A rating such as "5/1" becomes "5"; "1/2" stays as it is.
			if (challenge_rating.endsWith("/1"))
				challenge_rating = challenge_rating.substring(0, challenge_rating.length() - 2);
			// For example, title "Goblin" and rating "1/3" give "Goblin CR 1/3".
			setDetailValue(R.id.detailsName, String.format("%1$s CR %2$s", newMonster.getTitle(), challenge_rating));
			String text = "";
			HashMap<String, String> lMap = monsterSheet.speeds;
			// A key starting with "speed" contributes only its value; other keys give "key value".
			// For example, {"Speed":"30 ft.", "fly":"60 ft."} gives "30 ft.,fly 60 ft.," with the
			// entries in HashMap iteration order.
			for (String lSpeed : lMap.keySet())
			{
				if (lSpeed.toLowerCase().startsWith("speed"))
					text += lMap.get(lSpeed) + ",";
				else
					text += String.format("%1$s %2$s,", lSpeed, lMap.get(lSpeed));
			}
			setDetailValue(R.id.detailsSpeedValue, text);
			setDetailValue(R.id.detailsSpaceValue, monsterSheet.space);
			setDetailValue(R.id.detailsReachValue, monsterSheet.reach);

			// Appending "" to a missing map entry gives the text "null", not the "-" placeholder.
			setDetailValue(R.id.detailsACValue, monsterSheet.armorClass.get("AC") + "");
			setDetailValue(R.id.detailsACValueFlatFooted, monsterSheet.armorClass.get("FLAT-FOOTED") + "");
			setDetailValue(R.id.detailsACValueTouch, monsterSheet.armorClass.get("TOUCH") + "");
			setDetailValue(R.id.detailsFortitudeValue, monsterSheet.fortitude.get("FORTITUDE") + "");
			setDetailValue(R.id.detailsReflexValue, monsterSheet.reflex.get("REFLEX") + "");
			setDetailValue(R.id.detailsWillValue, monsterSheet.will.get("WILL") + "");

			text = "";
			lMap = monsterSheet.touchSaveBonus;
			for (String lKey : lMap.keySet())
			{
				text += String.format("%1$s %2$s, ", lKey, lMap.get(lKey));
				// Logs the running string after each entry is added.
				Log.v("PFBATTLE_DETAILS", text);
			}
			setDetailValue(R.id.detailsTSBonusValue, text);

			text = "";
			HashMap<String, String> lDefensiveAbilities = monsterSheet.defensiveAbilities;
			for (String lAbility : lDefensiveAbilities.keySet())
			text += lAbility + ", ";
			setDetailValue(R.id.detailsDefABValue, text);
			// The label and value rows are hidden when the sheet has no defensive abilities; the
			// same pattern follows for the other optional sections.
			setViewsVisible(!lDefensiveAbilities.isEmpty(), new int[] { R.id.detailsDefAB, R.id.detailsDefABValue });

			text = "";
			for (String lImmune : monsterSheet.immunities)
			text += lImmune + ", ";
			setDetailValue(R.id.detailsImmuneValue, text);
			setViewsVisible(!monsterSheet.immunities.isEmpty(), new int[] { R.id.detailsImmune, R.id.detailsImmuneValue });

			text = "";
			HashMap<String, Integer> lResist = monsterSheet.resistances;
			for (String lResistance : lResist.keySet())
			text += String.format("%1$s %2$d - ", lResistance, lResist.get(lResistance));
			setDetailValue(R.id.detailsResistValue, text);
			setViewsVisible(!lResist.isEmpty(), new int[] { R.id.detailsResist, R.id.detailsResistValue });

			text = "";
			HashMap<String, String> lWeak = monsterSheet.weaknesses;
			for (String lWeakness : lWeak.keySet())
			text += String.format("%1$s", lWeakness) + ", ";
			setDetailValue(R.id.detailsWeakValue, text);
			setViewsVisible(!lWeak.isEmpty(), new int[]
	            { R.id.detailsWeak, R.id.detailsWeakValue });

			setDetailValue(R.id.detailsDRValue, monsterSheet.damageReduction);
			setDetailValue(R.id.detailsSRValue, monsterSheet.spellResistance + "");
			setDetailValue(R.id.detailsSRPlusValue, monsterSheet.spellResistanceNote);


			text = "";
			HashMap<String,String> lCMD = monsterSheet.combatManeuverDefense;
			// The base value is shown alone, or followed by the stripped bonus text in parentheses
			// when a CMD_BONUS entry exists.
			text = lCMD.get("CMD_BASE");
			if (null != lCMD.get("CMD_BONUS"))
              text = String.format("%1$s (%2$s)", lCMD.get("CMD_BASE"), BattleTools.stripTrailingSeparator(lCMD.get("CMD_BONUS")));
			setDetailValue(R.id.detailsCMDValue, text);

			text = "";
			HashMap<String,Integer> lCMB = monsterSheet.combatManeuverBonus;
			// Every key containing CMB_BASE is left out of the list. With no other keys only the
			// base number is shown; otherwise the base comes first and the other "key value"
			// entries follow in parentheses.
			for (String cmb_element : lCMB.keySet())
			if (!cmb_element.contains("CMB_BASE"))
                text += String.format("%1$s %2$d, ", cmb_element, lCMB.get(cmb_element));
			if (text.length() == 0)
            	text = lCMB.get("CMB_BASE") + "";
			else
				text = String.format("%1$s (%2$s)", lCMB.get("CMB_BASE"), text);
			setDetailValue(R.id.detailsCMBValue, text);

			setDetailValue(R.id.detailsBaseAtkValue, monsterSheet.baseAttack + "");


HashMap<String, Integer> lAbilityScores = monsterSheet.abilityScores;
				Integer[] lAbilityNames =
					{ R.string.monster_strength, R.string.monster_dexerity, R.string.monster_constitution,
							R.string.monster_intelligence, R.string.monster_wisdom, R.string.monster_cha
					};
			String[] lAbilityKeys =
				{ "STR", "DEX", "CON", "INT", "WIS", "CHA"
				};
			text = "";
			// lAbilityNames and lAbilityKeys are paired by index, so both must keep six entries in
			// the same order.
			for (int i = 0; i < 6; i++)
				text += String.format("%1$s %2$d, ", getString(lAbilityNames[i]), lAbilityScores.get(lAbilityKeys[i]));
			setDetailValue(R.id.detailsAbilityScores, text);

			text = "";
			for (String keyFeat : monsterSheet.feats)
				text += keyFeat + ", ";
			setDetailValue(R.id.detailsFeatsValue, text);

			text = "";
			for (String lLanguage : monsterSheet.languages)
				text += lLanguage + ", ";
			setDetailValue(R.id.detailsLanguagesValue, text);

			text = "";
			// Each skill gives "name [specific] bonus", plus " [modifiers]" when present. For
			// example, Perception +8 and Knowledge arcana +5 with modifiers "+2 lore" give
			// "Perception +8, Knowledge arcana +5 [+2 lore]".
			for (HashMap<String,String> rSkill : monsterSheet.skills)
			{
				String rSkillName = rSkill.get("SKILL_NAME");
				String rSkillSpecificName = rSkill.get("SKILL_NAME_SPECIFIC");
				String rSkillBonus = rSkill.get("SKILL_BONUS");
				String rSkillMods = rSkill.get("SKILL_MODIFIERS");
				if (rSkillSpecificName != null && rSkillSpecificName.length() > 0)
					text += String.format("%s %s %s", rSkillName, rSkillSpecificName, rSkillBonus);
				else
					text += String.format("%s %s", rSkillName, rSkillBonus);
				if (rSkillMods != null && rSkillMods.length() > 0)
					text += String.format(" [%s], ", rSkillMods);
				else
					text += ", ";
			}
			// The last separator is stripped before the general skill modifiers are appended, each
			// after "; ".
			text = BattleTools.stripTrailingSeparator(text);

			for (String rSkillMod : monsterSheet.skillsModifiers)
				text += "; " + rSkillMod;
			setDetailValue(R.id.detailsSkillsValue, text);
			setViewsVisible(!monsterSheet.skills.isEmpty(), new int[] { R.id.detailsSkills, R.id.detailsSkillsValue });


			text = "";
			for (HashMap<String,String> speciQuality : monsterSheet.specialQualities)
			{
				String lAttribute = speciQuality.get("SQ_ATTRIBUTE");
				// With an attribute, a quality reads "name (attribute),". Without one it reads
				// "name, ". The whole string is stripped once at the end.
				if (lAttribute != null && lAttribute.length() > 0)
					text += String.format("%s (%s),", speciQuality.get("SQ_NAME"), lAttribute);
				else
					text += speciQuality.get("SQ_NAME") + ", ";
			}
			setDetailValue(R.id.detailsSpecialQualitiesValue, BattleTools.stripTrailingSeparator(text));
			setViewsVisible(!monsterSheet.specialQualities.isEmpty(), new int[] { R.id.detailsSpecialQualities,
					R.id.detailsSpecialQualitiesValue });

			text = "";
			for (String rEnviro : monsterSheet.environments)
				text += rEnviro + ", ";
			setDetailValue(R.id.detailsEnvironmentValue, text);

			setDetailValue(R.id.detailsOrganizationValue, monsterSheet.organization);
			setDetailValue(R.id.detailsTreasureValue, monsterSheet.treasure);
			setDetailValue(R.id.detailsRace, monsterSheet.raceClassLevel);
			setViewsVisible(monsterSheet.raceClassLevel != null, new int[] { R.id.detailsRace, R.id.detailsRace });
			setDetailValue(R.id.detailsSize, monsterSheet.size.toString());
			setDetailValue(R.id.detailsInitValue, monsterSheet.initiative + "");
			// The %,d format groups digits by the default locale, so 1600 shows as "1,600" under a
			// locale that uses commas.
			setDetailValue(R.id.detailsXPValue, String.format("%,d", monsterSheet.experiencePoints.intValue()));

			text = "";
			for (Alignment lAlignment : monsterSheet.alignments)
				text += lAlignment + ", ";
			setDetailValue(R.id.detailsAlignment, text);

			text = "";
			for (HashMap<String,String> lType : monsterSheet.types)
				text += lType.get("TYPE_NAME") + ", ";
			String lType = BattleTools.stripTrailingSeparator(text);
			text = "";
			for (HashMap<String,String> lSubType : monsterSheet.subTypes)
				text += lSubType.get("TYPE_NAME") + ", ";
			String lSubType = BattleTools.stripTrailingSeparator(text);
			// The subtypes go in parentheses after the type only when there is at least one, for
			// example "humanoid (goblinoid)".
			if (lSubType.length() > 0)
				setDetailValue(R.id.detailsType, String.format("%1$s (%2$s)", lType, lSubType));
			else
				setDetailValue(R.id.detailsType, lType);

			text = "";
			for (HashMap<String,String> rSense : monsterSheet.senses)
				text += rSense.get("SENSE_NAME") + ", ";
			setDetailValue(R.id.detailsSensesValue, text);
			setViewsVisible(!monsterSheet.senses.isEmpty(), new int[] { R.id.detailsSenses, R.id.detailsSensesValue });

			text = "";
			for (HashMap<String,String> rAura : monsterSheet.auras)
				text += rAura.get("AURA_NAME") + ", ";
			setDetailValue(R.id.detailsAurasValue, text);
			setViewsVisible(!monsterSheet.auras.isEmpty(), new int[] { R.id.detailsAuras, R.id.detailsAurasValue });

			text = "";
			HashMap<String, String> rAbilities = monsterSheet.specialAbilities;
			for (String rAbilityName : rAbilities.keySet())
				text += String.format("%1$s, ", rAbilityName);
			setDetailValue(R.id.detailsSpecialAbilitiesValue, text);
			setViewsVisible(!rAbilities.isEmpty(), new int[] { R.id.detailsSpecialAbilities,
					R.id.detailsSpecialAbilitiesValue });

			String lFlavor = monsterSheet.flavorText;
			setDetailText(R.id.detailsTextFlavor, Html.fromHtml(lFlavor));
			// The flavour row is shown only for text longer than one character.
			setViewsVisible((lFlavor != null && lFlavor.length() > 1), new int[] { R.id.detailsTextFlavor });

			// The description view shows the family name, a line break and then the description
			// HTML. The view is looked up on the activity each time, not cached.
			String lDescriptionText = monsterSheet.family.name + "<br>" + monsterSheet.description;
			WebView lWebView = (WebView) getActivity().findViewById(R.id.detailsTextDescription);
			lWebView.setWebViewClient(webClient);
			lWebView.loadData(lDescriptionText, "text/html", null);

			setDetailValue(R.id.detailsMeleeValue, monsterSheet.getMeleeText());
			setDetailValue(R.id.detailsRangedValue, monsterSheet.getRangedText());
			setViewsVisible(!monsterSheet.rangedAttacks.isEmpty(), new int[] { R.id.detailsRanged, R.id.detailsRangedValue });
			text = "";
			for (HashMap<String,String> spAttack : monsterSheet.specialAttacks)
			{
				String lParameters = spAttack.get("SPECIAL_ATTACK_PARAMETERS");
				// Parameters are added in parentheses only when longer than one character.
				if (lParameters != null && lParameters.length() > 1)
					text += String.format("%1$s (%2$s), ",
						spAttack.get("SPECIAL_ATTACK_NAME"), lParameters);
				else
					text += spAttack.get("SPECIAL_ATTACK_NAME") + ", ";
			}
			setDetailValue(R.id.detailsSpecialAttacksValue, text);
			setViewsVisible(!monsterSheet.specialAttacks.isEmpty(), new int[] { R.id.detailsSpecialAttacks, R.id.detailsSpecialAttacksValue });

			String lCL = "";
			// The caster-level prefix takes the form " (CL x; bonus)" when a bonus exists, else "
			// (CL x)". It is placed before the spell list HTML on its own line.
			if (monsterSheet.spellLikeCasterLevelBonus != null)
				lCL = String.format(" (CL %1$s; %2$s)", monsterSheet.spellLikeCasterLevel, monsterSheet.spellLikeCasterLevelBonus);
			else
				lCL = String.format(" (CL %1$s)", monsterSheet.spellLikeCasterLevel);
			setDetailText(R.id.detailsSpellLikeValue, Html.fromHtml(lCL + "<br>" + BattleTools.spellsToHtml(monsterSheet.spellLike)));
			setViewsVisible(!monsterSheet.spellLike.isEmpty(), new int[] { R.id.detailsSpellLike, R.id.detailsSpellLikeValue });

			if (monsterSheet.spellsKnownCasterLevelBonus != null)
				lCL = String.format(" (CL %1$s; %2$s)", monsterSheet.spellsKnownCasterLevel, monsterSheet.spellsKnownCasterLevelBonus);
			else
				lCL = String.format(" (CL %1$s)", monsterSheet.spellsKnownCasterLevel);
			setDetailText(R.id.detailsSpellKnowValue, Html.fromHtml(lCL + "<br>" + BattleTools.spellsToHtml(monsterSheet.spellsKnown)));
			setViewsVisible(!monsterSheet.spellsKnown.isEmpty(), new int[] { R.id.detailsSpellKnow, R.id.detailsSpellKnowValue });

			if (getActivity() != null)
			{
				setDetailValue(R.id.miniatureHPValue, monster.getHitPoints() + "");
				setDetailValue(R.id.miniatureHPMaxValue, monster.getSheet().getHitPoints() + "");
				if (!readOnly)
				{
					// The ratio of current to maximum hit points picks the style. For example,
					// 20/30 (0.667) stays green, 15/30 (0.5) is damaged, 9/30 (0.3) is very
					// damaged, and 0 or below uses the death background.
					double lRatio = (double) monster.getHitPoints() / monster.getSheet().getHitPoints().intValue();
					TextView lHitPointsView = (TextView) getActivity().findViewById(R.id.miniatureHPValue);
					if (lHitPointsView != null)
					{
						if (lRatio <= 0.66 && lRatio > 0.33)
						{
							lHitPointsView.setTextColor(getResources().getColor(R.color.white));
							lHitPointsView.setBackgroundResource(R.drawable.my_miniature_text_background_damaged);
						}
						else if (lRatio <= 0.33 && lRatio > 0.0)
						{
							lHitPointsView.setTextColor(getResources().getColor(R.color.white));
							lHitPointsView.setBackgroundResource(R.drawable.my_miniature_text_background_damaged_very);
						}
						else if (lRatio <= 0.0)
						{
							lHitPointsView.setTextColor(getResources().getColor(R.color.white));
							lHitPointsView.setBackgroundResource(R.drawable.my_text_background_death);
						}
						else
						{
							lHitPointsView.setTextColor(getResources().getColor(R.color.green));
							lHitPointsView.setBackgroundResource(android.R.color.transparent);
						}
					}
				}
			}

			// indexOf gives -1 when the participant is not in the combatants list. Read-only mode
			// forces -1 too, and the value is stored as a tag on the three HP views.
			int lPosition = battle.getCombatants().indexOf(monster);
			if (readOnly)
				lPosition = -1;
			getActivity().findViewById(R.id.miniatureHPValue).setTag(lPosition);
			getActivity().findViewById(R.id.miniatureHPLabel).setTag(lPosition);
			getActivity().findViewById(R.id.miniatureHPMaxValue).setTag(lPosition);

			// The search button is tagged with the sheet's name, while the picture controls use
			// the participant's display name.
			searchWebButton.setTag(monsterSheet.name);
			String name = monster.getDisplayName();
			setPictureButton.setTag(name);
			// The picture preferences are keyed by display name. A stored entry makes the picture
			// visible and loads it at the miniature width; with no entry the picture view is
			// removed from the layout.
			if (preferences.contains(name))
			{
				String picture = preferences.getString(name, "");
				pictureView.setVisibility(View.VISIBLE);
				pictureLoader.display(picture, pictureView, getResources().getDimensionPixelSize(R.dimen.miniature_width), getActivity());
				pictureView.setTag(name);
			}
			else
				pictureView.setVisibility(View.GONE);

			// Monsters with a whole challenge rating from 3 to 17 open the full app prompt and leave the details
			if (detailsMode != 0)
			{
				int cr = 0;
				// Removing "/1" lets "12/1" parse as 12. Any rating still containing "/" keeps cr
				// at 0 and so never reaches the range check.
				String cString = monsterSheet.challengeRating.replace("/1", "");
				if (!cString.contains("/"))
					cr = Integer.valueOf(cString);
				if (cr >= 3 && cr <= 17)
				{
					// The dialog instance is created once and reused. Any fragment already tagged
					// "dialog" is removed in the same transaction, so only one is shown.
					if (dialogFragment == null)
						dialogFragment = FullAppPromptDialog.newInstance();
			        android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
			        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			        if (prev != null)
			        	ft.remove(prev);
			        ft.addToBackStack(null);
			        dialogFragment.setCancelable(false);
			        dialogFragment.show(ft, "dialog");
			        ((BattleMainActivity)getActivity()).onBackPressed();
				}
			}
			// Measures time since onActivityCreated(Bundle) set startTime, so later calls report time since
			// creation.
			Log.d("PFBATTLE_DETAILS", String.format("LOAD MOb: %,d", System.currentTimeMillis() - startTime));
		}

		/**
		 * Set in onActivityCreated and read only by the timing log at the end of showMonster.
		 */
		long startTime;

		/**
		 * The activity's picturesPrefs, assigned in onActivityCreated. It maps display names to
		 * stored pictures.
		 */
		SharedPreferences preferences;
private BitmapLoader pictureLoader;
private Button setPictureButton;		private Button searchWebButton;

		/**
		 * The three child screens below are created in onActivityCreated and reused for every
		 * navigation from this screen.
		 */
		private android.support.v4.app.FragmentManager fragmentManager;
		private MonsterDetailsListFragment listFragment;
		private BattleMonsterDetailsAttacksFragment attacksFragment;

		private BattleAlterationsFragment alterationsFragment;

		private FullAppPromptDialog dialogFragment;

		private ImageView pictureView;

		// Lets the user pick one of several choices before entering the bonus value
		void showBonusChoices(StatType[] choices, HashMap<String,String> extras)
		{
			// With no choices, the value dialog opens directly. Otherwise each StatType's text,
			// with underscores turned into spaces, becomes a dialog item. The listener gets extras
			// and the choices array so the pick can be matched by position.
			if (choices == null)
			{
				showBonusDialog(extras);
				return;
			}
			String[] captions = new String[choices.length];
			for (int i = 0; i < captions.length; i++)
				captions[i] = choices[i].toString().replaceAll("_", " ");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Choices");
			builder.setItems(captions, new BonusDialogClickListener(this, extras, choices));
			builder.setNegativeButton(R.string.dialog_cancel, new DialogDismissListener(this));
			builder.create().show();
		}

		/**
		 * Replaces any fragment tagged "dialog" and adds the change to the back stack. The picker
		 * starts at the signed integer parsed from the KEY_BONUS extra and keeps a reference back
		 * to this fragment.
		 */
		void showBonusDialog(HashMap<String,String> extras)
		{
	        android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
	        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
	        if (prev != null)
	        	ft.remove(prev);
	        ft.addToBackStack(null);
	        ValuePickerFragment newFragment =
	        	ValuePickerFragment.newInstance(BattleTools.toIntSigned(extras.get("KEY_BONUS")));
	        newFragment.extras = extras;
	        newFragment.detailsFragment = this;
	        newFragment.show(ft, "dialog");
		}

		/**
		 * Stops at the first id the activity doesn't have, leaving any later ids unchanged. It
		 * calls getActivity() without a null check, so it needs an attached activity.
		 */
		private void setViewsVisible(boolean visible, int[] ids)
		{
			Activity activity = getActivity();
			for (int id : ids)
			{
				View lView = activity.findViewById(id);
				if (lView == null)
					return;
				if (visible)
					lView.setVisibility(View.VISIBLE);
				else
					lView.setVisibility(View.GONE);
			}
		}

		/**
		 * The hint shows base attack and CMB base as captioned values. Every other CMB entry is
		 * listed as "key value; ".
		 */
		private void showBaseAttackDialog(View view)
		{
			Monster monsterSheet = monster.getSheet();
			StringBuilder lOther = new StringBuilder();
			String[] captions = { getString(R.string.monster_base_atk), getString(R.string.monster_cmb) };
			String[] values = { monsterSheet.baseAttack + "", monsterSheet.combatManeuverBonus.get("CMB_BASE") + "" };
			for (String rAttackMod : ((HashMap<String,Integer>) monsterSheet.combatManeuverBonus).keySet())
				if (!rAttackMod.contentEquals("CMB_BASE"))
					lOther.append(rAttackMod + " " + monsterSheet.combatManeuverBonus.get(rAttackMod) + "; ");
			String title = getString(R.string.monster_base_atk);
			BattleMainActivity.showHint(BattleTools.buildRollText(captions, values, lOther.toString(), title),
					view);
		}

		/**
		 * The index chooses the attack group; onDetailClick passes 0 for melee and 1 for ranged.
		 * commit() only schedules the replacement, so bindMonster runs on the reused fragment
		 * before it is attached.
		 */
		private void openAttacksFragment(int index)
		{
			if (readOnly)
				((BattleMainActivity) getActivity()).mainState = 10;
			else
				((BattleMainActivity) getActivity()).mainState = 5;
	        android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
	        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			ft.replace(R.id.frame_main, attacksFragment, "TAG_BATTLE_MONSTER_DETAILS_ATTACKS_FRAGMENT");
			ft.addToBackStack(null);
			ft.commit();
			attacksFragment.bindMonster(monster, index, false);
		}

		/**
		 * Sets mainState 4 and shows the shared list screen. The index chooses the section, using
		 * the numbers given in onDetailClick.
		 */
		private void openListFragment(int index)
		{
			((BattleMainActivity) getActivity()).mainState = 4;
			android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			ft.replace(R.id.frame_main, listFragment, "TAG_BATTLE_MONSTER_DETAILS_LIST_SIMPLE_FRAGMENT");
			ft.addToBackStack(null);
			ft.commit();
			listFragment.showSection(monster, index, false);
		}

		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// This fragment is not retained, so a configuration change creates a new instance and
			// onActivityCreated sets up its state again.
			setRetainInstance(false);
			View view = inflater.inflate(R.layout.battle_monster_details, container, false);
			searchWebButton = (Button) view.findViewById(R.id.detailsToolsSearchWeb);
			searchWebButton.setOnClickListener(clickListener);
			setPictureButton = (Button) view.findViewById(R.id.detailsToolsSetPicture);
			pictureView = (ImageView) view.findViewById(R.id.detailsPicture);
			pictureView.setOnClickListener(new ImageViewClickListener(this));
			pictureView.setOnLongClickListener(new PictureLongClickListener(this));
			for (int id : detailViewIds)
			{
				View v = view.findViewById(id);
				v.setOnLongClickListener(longClickListener);
				viewCache.put(id, v);
			}
			return view;
		}
		
		/**
		 * Redraws the current participant with force, even when it hasn't changed.
		 */
		public void refresh()
		{
			showMonster(monster, battle, true);
		}
		
		@Override public void onAttach(Activity A)
		{
			super.onAttach(A);
			// Draws a refresh that was deferred while isAdded() was false, then clears the flag.
			if (pendingRefresh)
			{
				showMonster(monster, battle, true);
				pendingRefresh = false;
			}
			if (!readOnly)
				((BattleMainActivity) getActivity()).showSuggestion(SortMode.Details_Alteration);
		}

		@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_details, menu);
			// Fills the title's format argument with an empty string.
			menu.findItem(R.id.menu_details_alter).setTitle(
					getString(R.string.alterations_title, new Object[]
						{ "" }));
		}

		/**
		 * Maps a tapped row, label or value, to a list section, an attack group or a roll hint.
		 * Ids not listed here do nothing.
		 */
		public void onDetailClick(View view)
		{
			switch (view.getId())
			{
			case R.id.detailsAurasValue:
			case R.id.detailsAuras:
				openListFragment(2);
				break;
			case R.id.detailsSpecialAttacksValue:
			case R.id.detailsSpecialAttacks:
				openListFragment(7);
				break;
			case R.id.detailsSpecialQualitiesValue:
			case R.id.detailsSpecialQualities:
				openListFragment(8);
				break;
			case R.id.detailsSpecialAbilitiesValue:
			case R.id.detailsSpecialAbilities:
				openListFragment(9);
				break;
			case R.id.detailsSenses:
			case R.id.detailsSensesValue:
				openListFragment(1);
				break;
			case R.id.detailsFeats:
			case R.id.detailsFeatsValue:
				openListFragment(0);
				break;
			case R.id.detailsSkills:
			case R.id.detailsSkillsValue:
				openListFragment(10);
				break;
			case R.id.detailsSpellLike:
			case R.id.detailsSpellLikeValue:
				openListFragment(5);
				break;
			case R.id.detailsSpellKnow:
			case R.id.detailsSpellKnowValue:
				openListFragment(6);
				break;
			case R.id.detailsMelee:
			case R.id.detailsMeleeValue:
				openAttacksFragment(0);
				break;
			case R.id.detailsRanged:
			case R.id.detailsRangedValue:
				openAttacksFragment(1);
				break;
			case R.id.detailsDefAB:
			case R.id.detailsDefABValue:
				openListFragment(3);
				break;
			case R.id.detailsWeak:
			case R.id.detailsWeakValue:
				openListFragment(4);
				break;
			case R.id.detailsCMB:
			case R.id.detailsCMBValue:
			case R.id.detailsBaseAtk:
			case R.id.detailsBaseAtkValue:
				showBaseAttackDialog(view);
				break;
			case R.id.detailsFortitude:
			case R.id.detailsFortitudeValue:
			case R.id.detailsReflex:
			case R.id.detailsReflexValue:
			case R.id.detailsWill:
			case R.id.detailsWillValue:
			case R.id.detailsTSBonus:
				// Shows fortitude, reflex and will as captioned values, with each touch-save bonus
				// entry listed as "key value; ".
				Monster monsterSheet = monster.getSheet();
				StringBuilder lOther = new StringBuilder();
				String[] captions =
					{ getString(R.string.monster_for), getString(R.string.monster_ref), getString(R.string.monster_will)
					};
				String[] values =
					{ monsterSheet.fortitude.get("FORTITUDE") + "", monsterSheet.reflex.get("REFLEX") + "",
							monsterSheet.will.get("WILL") + ""
					};
				for (String rTouchSaveMod : ((HashMap<String,String>) monsterSheet.touchSaveBonus).keySet())
					lOther.append(rTouchSaveMod + " " + monsterSheet.touchSaveBonus.get(rTouchSaveMod) + "; ");
				String title = getString(R.string.monster_ts_ext);
				BattleMainActivity.showHint(BattleTools.buildRollText(captions, values, lOther.toString(),
						title), view);
				break;
			}
		}

		public void setMonster(BattleParticipant newMonster, Battle newList)
		{
			showMonster(newMonster, newList, false);
		}

		/**
		 * Returns true for every item, whichever branch runs. In read-only mode the alterations
		 * item falls out of the switch without navigating.
		 */
		@Override public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
			case R.id.menu_details_alter:
				if (readOnly)
					break;
				((BattleMainActivity) getActivity()).mainState = 6;
		        android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
		        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		        ft.replace(R.id.frame_main, alterationsFragment, "TAG_BATTLE_MONSTER_ALTERATIONS_FRAGMENT");
		        ft.addToBackStack(null);
		        ft.commit();
		        alterationsFragment.bindAlterations(battle, monster, false);
		      break;
			default:
				super.onOptionsItemSelected(item);
			}
			return true;
		}

		@Override public void onDestroyView()
		{
			// Once this is cleared, showMonster only records new participants until
			// onActivityCreated sets resumed again.
			resumed = false;
			super.onDestroyView();
		}

		@Override public void onDestroy()
		{
			// The battle outlives this screen, so it stops calling back here.
			if (battle != null && !readOnly)
				battle.unregisterObserver(dataObserver);
			super.onDestroy();
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// resumed is set before the showMonster call below so that the forced draw isn't
			// skipped.
			startTime = System.currentTimeMillis();
			setHasOptionsMenu(true); // Adds custom actions to the action bar
			resumed = true;
			fragmentManager = getActivity().getSupportFragmentManager();
			// New child screens are created on every onActivityCreated. These instances replace
			// earlier ones and are reused by the navigation methods.
			listFragment = new MonsterDetailsListFragment();
			attacksFragment = new BattleMonsterDetailsAttacksFragment();
			alterationsFragment = new BattleAlterationsFragment();
			preferences = ((BattleMainActivity)getActivity()).picturesPrefs;
			pictureLoader = new BitmapLoader();
			showMonster(monster, battle, true);
			// The command layout is shown only when the activity has no frame_left view.
			if (getActivity().findViewById(R.id.frame_left) == null)
			{
				getActivity().findViewById(R.id.battle_details_command_layout).setVisibility(View.VISIBLE);
			}
			else
				getActivity().findViewById(R.id.battle_details_command_layout).setVisibility(View.GONE);
			// The action bar's up affordance exists only from Honeycomb on, so older versions skip
			// it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
			BattleTools.trackScreen("/Details");
		}
	}
