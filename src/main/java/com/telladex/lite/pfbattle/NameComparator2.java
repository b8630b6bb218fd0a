package com.telladex.lite.pfbattle;

import java.util.Comparator;

final class NameComparator2 implements Comparator {
    final Battle battle;

    NameComparator2(Battle battle1) {
        battle = battle1;
    }

    /**
     * Case-insensitive alphabetical order by title.
     */
    @Override
    public final int compare(Object o, Object o1) {
        BattleParticipant one = (BattleParticipant) o;
        BattleParticipant two = (BattleParticipant) o1;
        return one.getTitle().compareToIgnoreCase(two.getTitle());
    }
}
