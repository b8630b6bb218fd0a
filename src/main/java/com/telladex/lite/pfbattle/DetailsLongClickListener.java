/*
 * Maps a long press on a stat view of the monster details screen to the stat it edits. It then
 * reads that stat's current bonus from the monster's effects string and passes both, along with
 * any list of related stats, to showBonusChoices. On a read-only fragment nothing happens, but the
 * press is still reported as handled. BonusDialogClickListener repeats the same bonus lookup for a
 * stat picked from such a list.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DetailsLongClickListener implements View.OnLongClickListener {
    DetailsLongClickListener(MonsterDetailsFragment monsterDetailsFragment) {
        this.fragment = monsterDetailsFragment;
    }
    
    @Override
    public final boolean onLongClick(View v) {
        
    	StatType action = null;
        StatType[] actions = null;
        
        if (!this.fragment.readOnly) 
        {
    	    // Several ids share one stat, such as an AC label and its value. The cases that set
    	    // actions to null pass no list of related stats.
    	    switch (v.getId())
        	{
    	    case R.id.detailsName:
    	    	action = StatType.CR;
    	    	actions = null;
        		break;
        	case R.id.detailsACLabel:
        	case R.id.detailsACValue:
        	case R.id.detailsACLabelTouch:
        	case R.id.detailsACValueTouch:
        	case R.id.detailsACLabelFlatFooted:
        	case R.id.detailsACValueFlatFooted:
        		action = StatType.AC;
        		actions = new StatType[] {StatType.AC, StatType.Flat_Footed, StatType.Touch, StatType.AC_All };
        		break;
    		case R.id.detailsFortitude:
    		case R.id.detailsFortitudeValue:	
    		case R.id.detailsReflex:
    		case R.id.detailsReflexValue:
    		case R.id.detailsWill:
    		case R.id.detailsWillValue:
    		case R.id.detailsTSBonus:
    		case R.id.detailsTSBonusValue:
    			action = StatType.ST_All;
    			actions = new StatType[] {StatType.ST_Fortitude, StatType.ST_Reflex, StatType.ST_Will, StatType.ST_All };
    			break;
    		case R.id.miniatureHPLabel:
    		case R.id.miniatureHPValue:
    		case R.id.miniatureHPMaxValue:
    			action = StatType.HitPoints;
    			actions = null;
    			break;
    		case R.id.detailsMelee:
    		case R.id.detailsMeleeValue:
    		case R.id.detailsRanged:
    		case R.id.detailsRangedValue:
    			action = StatType.Attacks_Melee;
    			actions = new StatType[] {StatType.Attacks_Melee, StatType.Attacks_Ranged, StatType.Damages_Melee, StatType.Damages_Ranged, StatType.Attacks_All, StatType.Damages_All, StatType.Attacks_Damages_All };
    			break;
    		case R.id.detailsCMB:
    		case R.id.detailsCMBValue:
    			action = StatType.CMB; 
    			actions = null; 
    			break;
    		case R.id.detailsCMD: 
    		case R.id.detailsCMDValue: 
    			action = StatType.CMD; 
    			actions = null; 
    			break;
    		case R.id.detailsBaseAtk:
    		case R.id.detailsBaseAtkValue:
    			action = StatType.Base_Attack; 
    			actions = null; 
    			break;
    		case R.id.detailsInit:
    		case R.id.detailsInitValue:  
    			action = StatType.Initiative;  
    			actions = null; break;
    		case R.id.detailsAbilityScores:  
    			action = StatType.Ability_Scores;  
    			actions = new StatType[] {StatType.Strength, StatType.Dexterity, StatType.Constitution, StatType.Intelligence, StatType.Wisdom, StatType.Charisma, StatType.Ability_Scores }; break;
    		case R.id.detailsSkills:  
    		case R.id.detailsSkillsValue:  
    			action = StatType.Skills;  
    			actions = null; 
    			break;
        	}
        	
            // Only views whose ids are listed above may use this listener. For any other id,
            // action is still null at this point.
            Pattern pattern = Pattern.compile(action.toString() + " ([\\+\\-][0-9]+);"); 
            // Like BonusDialogClickListener, the first entry made of the stat's string form, a
            // space, a signed number and a semicolon gives the bonus. Otherwise the bonus stays
            // "+0".
            Matcher matcher = pattern.matcher(this.fragment.monster.effects);
            String bonus = "+0";
                     
            if (matcher.find()) 
            {
            	bonus = matcher.group(1);
            }
            
            // A new map is made for each press and handed on. A later stat choice in
            // BonusDialogClickListener then overwrites its KEY_ACTION and KEY_BONUS.
            HashMap params = new HashMap();
            params.put("KEY_ACTION", action.toString());
            params.put("KEY_BONUS", bonus);
            
            this.fragment.showBonusChoices(actions, params);
        }
        
        // Returning true consumes the long press, so no normal click follows, even when the
        // fragment is read-only.
        return true;
    }
        
    // Fields
    final MonsterDetailsFragment fragment;
}
