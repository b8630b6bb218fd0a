package com.telladex.lite.pfbattle;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not part of the test run (its name is no test name): `mvn -q test -Dtest=StartApp` starts the
 * app in Robolectric as the launcher does and prints what the screen and its dialogs show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void printFirstScreen() {
        BattleMainActivity activity = TestSupport.start();
        System.out.println("Screen: " + TestSupport.screen(activity));
        System.out.println("Dialogs:\n" + TestSupport.dialogs());
        // Only checks that a battle exists; the printed screen is for reading, not asserted.
        assertNotNull(activity.battle);
    }
}
