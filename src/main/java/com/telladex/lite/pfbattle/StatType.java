package com.telladex.lite.pfbattle;

/**
 * statistics that an alteration may affect
 */
public enum StatType {
    // Armor class based
    AC,
    /**
     * The constant names are what the alteration spinner shows and what the alteration strings
     * store, so renaming one breaks saved alterations.
     */
    Flat_Footed,
    Touch,
    // allows all of the above
    AC_All,
    // Saving throw based
    ST_Fortitude,
    ST_Reflex,
    ST_Will,
    // allows all of the above
    ST_All,
    // Ability based
    Strength,
    Dexterity,
    Constitution,
    Intelligence,
    Wisdom,
    Charisma, 
    // allows all of the above
    Ability_Scores,
    // skills based
    Skills,
    Initiative,
    // a HP increment 
    HitPoints,
    // individual attack based
    Attacks_Melee,
    Attacks_Ranged,
    Attacks_All,
    // individual damage based
    Damages_Melee,
    Damages_Ranged,
    Damages_All,
    // a relaxed combination of attack and damage
    Attacks_Damages_All,
    // uncategorized stat, a pure boost (this affects BASE attack bonus)
    Base_Attack,
    // combat maneuvers bonus stat
    CMB,
    CMD,
    // ChallengeRating
    CR
}
