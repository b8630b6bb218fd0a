package com.telladex.lite.pfbattle;

/**
 * A condition is simply something that affects a character in battle.
 */
public enum Condition {
    /**
     * Constant order sets the ordinal of each condition; three custom slots close the list.
     */
    bleed,
    blinded,
    confused,
    cowering,
    dazed,
    dazzled,
    deafened,
    energy_drained,
    entangled,
    exhausted,
    fascinated,
    fatigued,
	flat_footed,
    frightened,
    grappled,
    helpless,
	incorporeal,
	invisible,
    nauseated,
    panicked,
    paralyzed,
    petrified,
    pinned,
	prone,
    shaken,
    sickened,
    staggered,
    stunned, 
    unconscious,
    Custom1,
    Custom2,
    Custom3
}
