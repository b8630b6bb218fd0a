/*
 * Cancel button of the conditions screen: it runs the activity's back handling and leaves the
 * participant's conditions untouched.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class ConditionsCancelClickListener implements View.OnClickListener {
    final ConditionsFragment owner;

    ConditionsCancelClickListener(ConditionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.getActivity().onBackPressed();
    }
}
