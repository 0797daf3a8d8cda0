/*
 * Checks how the Toon singleton filters commands by the number of actors. With one avatar, gags
 * that need a second actor are removed from a flattened list; with a second avatar set, they count
 * as valid again. The singleton is reset first so avatars from earlier tests don't carry over.
 */
package com.taldavan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldavan.application.Common;
import com.taldavan.ui.AppTestBase;

import net.solderel.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToonTest {

    @Test
    public void oneActorDropsTheTwoActorGagsAndTwoActorsKeepAll() {
        AppTestBase.resetToon();
        Toon toon = Toon.getInstance();
        ArrayList<ArrayList<Command>> commands = new ArrayList<>();
        commands.add(new ArrayList<>(Arrays.asList(new Command("gag", "KISS"), new Command("talk", "hi"),
                new Command("gag", "Cake"))));
        commands.add(new ArrayList<>(Arrays.asList(new Command("gag", "beat"), new Command("gag", "Beat"),
                new Command("gag", "gun"), new Command("gag", "flower"), new Command("gag", "wink"))));
        toon.setCommands(commands);
        // Both lines are flattened into one list. Of eight commands only hi, Beat and wink stay,
        // so KISS, Cake, beat, gun and flower are dropped for a single actor, and beat against
        // Beat shows the match depends on case.
        ArrayList<Command> single = toon.getValidCommandsForSingle();
        assertEquals(3, single.size());
        assertEquals("hi", single.get(0).value);
        assertEquals("Beat", single.get(1).value);
        assertEquals("wink", single.get(2).value);

        ArrayList<ArrayList<Command>> onlyKiss = new ArrayList<>();
        onlyKiss.add(new ArrayList<>(Arrays.asList(new Command("gag", "kiss"))));
        toon.setCommands(onlyKiss);
        // A line holding only kiss leaves nothing valid for one actor. Setting the second avatar
        // alone makes it valid, without setting the commands again.
        assertFalse(toon.getHasValidCommands());
        toon.setSecondAvatar(Common.AVATAR_BY_NAME.get("thinKolobokWoman"));
        assertTrue(toon.getHasValidCommands());
    }
}
