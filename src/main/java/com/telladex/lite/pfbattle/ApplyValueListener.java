/*
 * Reads the picker's value as a positive bonus and writes the signed result to the picker's text
 * view and extras map, then dismisses the dialog. When a details fragment is set, the same value
 * goes into the monster's effects string under the extras' KEY_ACTION name. The effects are then
 * applied again and the battle and view are refreshed.
 */
package com.telladex.lite.pfbattle;

import android.os.Build;
import android.view.View;
import android.widget.NumberPicker;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApplyValueListener implements View.OnClickListener {
	final ValuePickerFragment owner;

	ApplyValueListener(final ValuePickerFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		int value = 0;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			value = owner.picker.getValue();
		} else {
			try {
				Method m = NumberPicker.class.getMethod("getCurrent");
				// A failed reflective read is ignored and leaves value at 0.
				value = (Integer) m.invoke(owner.picker);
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
			// extras is read here without a null check, so a set detailsFragment needs non-null
			// extras.
			String n = owner.detailsFragment.monster.effects;
			String key = (String) owner.extras.get("KEY_ACTION");
            String toReplace = String.format("%s %s;",key,BattleTools.formatSigned(value));
            // The pattern needs a sign before the digits, so an entry such as "name 3;" without a
            // sign is not matched and a second entry is appended instead.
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
