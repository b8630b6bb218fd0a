/*
 * Binds each column of a conditions row. SimpleAdapter calls setViewValue once per from/to
 * mapping, in array order, and the binder routes each call by view id.
 */
package com.telladex.lite.pfbattle;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

final class ConditionsViewBinder implements SimpleAdapter.ViewBinder {
    final ConditionsFragment owner;

    ConditionsViewBinder(ConditionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        String contents = (String) data;
        switch (view.getId()) {
            // The KEY_INDEX mapping comes first, so the row's index tag is on the parent before
            // the checkbox is set and before any checked-change callback reads it.
            case R.id.fake:
                ((View) view.getParent()).setTag(Integer.valueOf(textRepresentation));
                break;
            case R.id.conditions_name:
                CheckBox nameView = (CheckBox) view;
                // The checkbox receives both KEY_NAME and KEY_VALUE. The strings "true" and
                // "false" set its state, and any other string becomes its label.
                if (contents.contentEquals("true")) {
                    nameView.setChecked(true);
                } else if (contents.contentEquals("false")) {
                    nameView.setChecked(false);
                } else {
                    nameView.setText(contents);
                }
                nameView.setOnCheckedChangeListener(this.owner.checkListener);
                break;
            case R.id.conditions_round:
                TextView roundView = (TextView) view;
                int val = BattleTools.toIntSigned(contents);
                roundView.setText(contents);
                roundView.setOnClickListener(new ConditionRoundClickListener(this, val, roundView));
                break;
            case R.id.conditions_show:
                ImageButton detailButton = (ImageButton) view;
                detailButton.setTag(contents);
                detailButton.setOnClickListener(this.owner.detailListener);
                break;
        }
        // Returning true tells SimpleAdapter the view is bound, so it skips its default binding.
        return true;
    }
}
