/*
 * Hands a long press on a picture view to the host activity's onClickDetailsToolsSetPicture and
 * consumes the press. The fragment's activity must be a BattleMainActivity for the cast to
 * succeed.
 */
package com.telladex.lite.pfbattle;

import android.view.View;

final class PictureLongClickListener implements View.OnLongClickListener {
    PictureLongClickListener(MonsterDetailsFragment monsterDetailsFragment) {
        this.fragment = monsterDetailsFragment;
    }
    @Override
    public final boolean onLongClick(View v) {
        ((BattleMainActivity)this.fragment.getActivity()).onClickDetailsToolsSetPicture(v);
        return true;
    }

    // Fields
    final MonsterDetailsFragment fragment;
}
