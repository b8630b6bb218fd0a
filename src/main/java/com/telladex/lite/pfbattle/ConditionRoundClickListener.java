/*
 * Opens a locked value picker for the round at which a checked condition ends. The picker gets the
 * row's current round, its text view, its row map and the list adapter, with a lower bound of one
 * past the battle's current round.
 */
package com.telladex.lite.pfbattle;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

final class ConditionRoundClickListener implements View.OnClickListener {
    private final int round;
    private final TextView valueView;
    final ConditionsViewBinder owner;

    ConditionRoundClickListener(ConditionsViewBinder owner, int round, TextView valueView) {
        this.owner = owner;
        this.round = round;
        this.valueView = valueView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onClick(View view) {
        int index = (Integer) ((View) view.getParent()).getTag();
        // owner.owner is the ConditionsFragment behind the binder. Its fragment manager hosts the
        // picker, and any earlier "dialog" fragment is removed in the same transaction.
        FragmentTransaction fragmentTransaction = this.owner.owner.getFragmentManager().beginTransaction();
        Fragment prev = this.owner.owner.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        ValuePickerFragment picker = ValuePickerFragment.newInstance(this.round);
        picker.lockedMode = true;
        picker.valueText = this.valueView;
        picker.extras = (HashMap) this.owner.owner.rows.get(index);
        // If the battle is on round 4, the picker's minimum is 5.
        picker.minValue = this.owner.owner.battle.getRound() + 1;
        picker.listAdapter = this.owner.owner.adapter;
        picker.show(fragmentTransaction, "dialog");
    }
}
