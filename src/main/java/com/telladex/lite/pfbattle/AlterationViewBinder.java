/*
 * Binds each alteration row of the list built by BattleAlterationsFragment: the hidden index view
 * tags the row with its position, the bonus text gets a click listener carrying its parsed value,
 * the action spinner is refilled from the fragment's action names, and the delete button gets the
 * fragment's shared remove listener.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

// binds each alteration entry to the views of its list row
final class AlterationViewBinder implements SimpleAdapter.ViewBinder {

    final BattleAlterationsFragment fragment;
    
    AlterationViewBinder(BattleAlterationsFragment f) {
        this.fragment = f;
    }
    
    @Override
    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        switch (view.getId()) {
        case R.id.fake: 
            View parent = (View) view.getParent();
            // The row itself holds the entry index as an Integer, so listeners on its child views
            // can find which alteration they belong to.
            parent.setTag(Integer.valueOf(textRepresentation));
            break;
        case R.id.alterationBonus: 
            TextView tv = (TextView) view;
            final int bonus =  BattleTools.toIntSigned(textRepresentation);
            tv.setText(textRepresentation); //field
            tv.setOnClickListener(new ActionDialogClickListener(this, bonus, tv));
            break;
        case R.id.alterationAction: // dropdown
            ArrayAdapter adapter = new ArrayAdapter<>(fragment.getActivity().getBaseContext(), R.layout.spinner_item, R.id.left_text, fragment.actionNames);
            Spinner s = (Spinner) view;
            s.setAdapter(adapter);
            s.setSelection(adapter.getPosition(textRepresentation));
            s.setOnItemSelectedListener(fragment.actionSpinnerListener);
            break ;
        case R.id.alterations_delete:
            view.setOnClickListener(fragment.removeActionListener);
            break;
        default:
            break;
        }
        // Returning true for every view, unhandled ones included, stops SimpleAdapter from
        // applying its own default binding.
        return true;
    }

}
