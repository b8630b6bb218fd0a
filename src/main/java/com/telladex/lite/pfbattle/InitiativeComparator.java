/*
 * Orders participants for the initiative list: higher initiative first, then lower tieBreakOrder,
 * then higher initiative bonus, then title. Two rows at 15 with tieBreakOrder 0 and 1 keep that
 * order, which Battle.reorder() uses to place a dropped row behind an equal one.
 */
package com.telladex.lite.pfbattle;

import java.util.Comparator;

final class InitiativeComparator implements Comparator {
    final Battle battle;

    InitiativeComparator(Battle battle) {
        this.battle = battle;
    }

    @Override
    public final int compare(Object o, Object o1) {
        BattleParticipant one = (BattleParticipant) o;
        BattleParticipant two = (BattleParticipant) o1;
        Integer initTwo = Integer.valueOf(two.getInitiative());
        Integer initOne = Integer.valueOf(one.getInitiative());
        // The arguments are swapped so higher initiative sorts first.
        Integer compareResult = initTwo.compareTo(initOne);
        if (compareResult.intValue() == 0) {
            Integer indexOne = Integer.valueOf(one.tieBreakOrder);
            Integer indexTwo = Integer.valueOf(two.tieBreakOrder);
            compareResult = indexOne.compareTo(indexTwo);
            if (compareResult.intValue() == 0) {
                Integer bonusOne = Integer.valueOf(one.getInitiativeBonus());
                Integer bonusTwo = Integer.valueOf(two.getInitiativeBonus());
                compareResult = bonusTwo.compareTo(bonusOne);
                if (compareResult.intValue() == 0) {
                    // Still tied: by title, so that every sort gives the same order.
                    compareResult = Integer.valueOf(one.getTitle().compareTo(two.getTitle()));
                }
            }
        }
        return compareResult.intValue();
    }
}
