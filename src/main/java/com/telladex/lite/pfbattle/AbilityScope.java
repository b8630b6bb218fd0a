package com.telladex.lite.pfbattle;

/**
 * ability tag affeccted by a specific effect on a specific action.
 */
public enum AbilityScope {
    /**
     * All stands for every ability; Perception sits beside the ability tags.
     */
    All,
    Str,
    Dex,
    Cha,
    Int,
    Wis,
    Perception
}
