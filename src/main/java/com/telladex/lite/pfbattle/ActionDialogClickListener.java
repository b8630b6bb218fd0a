/*
 * Opens a value picker when an alteration row's bonus is tapped. It gives the picker the row's
 * current bonus, the text view that shows it and the row's map from the owner fragment's
 * alterations list.
 */
package com.telladex.lite.pfbattle;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

final class ActionDialogClickListener implements View.OnClickListener {
    private final int bonus;
    private final TextView valueView;
    final AlterationViewBinder owner;

    ActionDialogClickListener(AlterationViewBinder owner, int bonus, TextView valueView) {
        this.owner = owner;
        this.bonus = bonus;
        this.valueView = valueView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onClick(View view) {
        // The row index comes from the tag on the row view. The cast fails if that tag is missing
        // or is not an Integer.
        int index = (Integer) ((View) view.getParent()).getTag();
        FragmentTransaction fragmentTransaction = this.owner.fragment.getFragmentManager().beginTransaction();
        // Any earlier "dialog" fragment is removed in the same transaction, so only one picker is
        // shown; addToBackStack lets Back undo the transaction.
        Fragment prev = this.owner.fragment.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        ValuePickerFragment picker = ValuePickerFragment.newInstance(this.bonus);
        picker.valueText = this.valueView;
        picker.extras = (HashMap) this.owner.fragment.alterations.get(index);
        picker.show(fragmentTransaction, "dialog");
    }
}
