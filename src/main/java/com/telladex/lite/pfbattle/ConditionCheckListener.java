/*
 * Stores a condition checkbox's new state in its row map as the string "true" or "false", which
 * the OK button later reads. It finds the row through the index tag on the checkbox's parent view.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.CompoundButton;

import java.util.HashMap;

final class ConditionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ConditionsFragment owner;

    ConditionCheckListener(ConditionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean checked) {
        int index = (Integer) ((View) v.getParent()).getTag();
        if (checked) {
            ((HashMap) this.owner.rows.get(index)).put("KEY_VALUE", "true");
        } else {
            ((HashMap) this.owner.rows.get(index)).put("KEY_VALUE", "false");
        }
    }
}
