/*
 * Forwards a click on a group's roll button to the attacks fragment's rollAttack, which reads the
 * group index from the button's tag.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class AttackRollClickListener implements View.OnClickListener {
    AttackRollClickListener(BattleMonsterDetailsAttacksFragment attacksFragment) {
        this.attacksFragment = attacksFragment;
    }

    @Override
    public final void onClick(View v) {
        attacksFragment.rollAttack(v);
    }

    // Fields
    final BattleMonsterDetailsAttacksFragment attacksFragment;
}
