package com.telladex.lite.pfbattle;

/**
 * kind of templates that may be applied to vanilla monsters
 */
public enum MonsterTemplate {
    /**
     * None is the first constant, for monsters with no template applied.
     */
    None,
    Advanced,
	Celestial,
	Entropic,
	Fiendish,
	Giant,
    Resolute,
    Young
}
