package com.telladex.lite.pfbattle;

import java.util.Comparator;

final class InitiativeComparator implements Comparator {
    final Battle battle;

    InitiativeComparator(Battle battle1) {
        battle = battle1;
    }

    @Override
    public final int compare(Object o, Object o1) {
        BattleParticipant one = (BattleParticipant) o;
        BattleParticipant two = (BattleParticipant) o1;
        Integer initOne = Integer.valueOf(two.getInitiative());
        Integer initTwo = Integer.valueOf(one.getInitiative());
        Integer compareResult = initOne.compareTo(initTwo);
        if (compareResult.intValue() == 0) {
            Integer indexOne = Integer.valueOf(one.unusedIndex);
            Integer indexTwo = Integer.valueOf(two.unusedIndex);
            compareResult = indexOne.compareTo(indexTwo);
            if (compareResult.intValue() == 0) {
                Integer bonusOne = Integer.valueOf(one.getInitiativeBonus());
                Integer bonusTwo = Integer.valueOf(two.getInitiativeBonus());
                compareResult = bonusOne.compareTo(bonusTwo);
                if (compareResult.intValue() == 0) {
                    Integer randOne = Integer.valueOf(BattleTools.rollDice("1d20")[0]);
                    Integer randTwo = Integer.valueOf(BattleTools.rollDice("1d20")[0]);
                    compareResult = randOne.compareTo(randTwo);
                }
            }
        }
        return compareResult.intValue();
    }
}
