/*
 * Orders participants by title, ignoring case, for Battle's sortMode 0.
 */
package com.telladex.lite.pfbattle;

import java.util.Comparator;

final class NameComparator implements Comparator {
    final Battle battle;

    NameComparator(Battle battle) {
        this.battle = battle;
    }

    @Override
    public final int compare(Object o, Object o1) {
        BattleParticipant one = (BattleParticipant) o;
        BattleParticipant two = (BattleParticipant) o1;
        return one.getTitle().compareToIgnoreCase(two.getTitle());
    }
}
