/*
 * Reads the picker's value, negates it and writes the signed result to the picker's text view and
 * extras map, then dismisses the dialog. When a details fragment is set, the value also replaces
 * or adds that action's entry in the monster's effects string. After that the effects are applied
 * again and the battle and details view are refreshed.
 */
package com.telladex.lite.pfbattle;

import android.os.Build;
import android.view.View;
import android.widget.NumberPicker;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApplyNegatedValueListener implements View.OnClickListener {
	final ValuePickerFragment owner;

	ApplyNegatedValueListener(final ValuePickerFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		int value = 0;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			value = -owner.picker.getValue();
		} else {
			try {
				Method m = NumberPicker.class.getMethod("getCurrent");
				// If the reflective call fails, the exception is swallowed and value stays 0.
				value = -((Integer) m.invoke(owner.picker));
			}  catch (Throwable e) {
			}
		}
		if (owner.valueText!=null) {
			owner.valueText.setText(BattleTools.formatSigned(value));
		}
		if (owner.extras!=null) {
			owner.extras.put("KEY_BONUS", BattleTools.formatSigned(value));
		}
		if (owner.detailsFragment!=null) {
			String n = owner.detailsFragment.monster.effects;
			String key = (String) owner.extras.get("KEY_ACTION");
            String toReplace = String.format("%s %s;",key,BattleTools.formatSigned(value));
            // Matches the action name, a space, an explicitly signed integer and a semicolon; only
            // the first such entry is replaced, and if none exists the new entry is appended at
            // the end.
            Pattern r = Pattern.compile(key+" ([\\+\\-][0-9]+);");
            Matcher m = r.matcher(n);
            if (m.find()) {
            	n = n.replace(m.group(), toReplace);
            } else {
            	n = n+toReplace;
            }
            owner.detailsFragment.monster.effects = n;		        		
            owner.detailsFragment.monster.applyEffects(true);		
        		owner.detailsFragment.battle.update();		
            owner.detailsFragment.refresh();			
		}
		owner.dismiss();
	}
}
