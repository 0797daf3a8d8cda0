/*
 * Exercises the static helpers that compare version strings and apply a thread's metadata, which
 * picks the active pack and fills the Toon singleton's two avatar slots. Each test starts from a
 * reset Toon and reads the shared data after that reset. Tests that hide an avatar restore it in
 * finally, because the avatar objects in the name map are shared by every test in the run.
 */
package com.taldavan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taldavan.model.Avatar;
import com.taldavan.model.SharedData;
import com.taldavan.model.Toon;
import com.taldavan.ui.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private final Toon mToon = Toon.getInstance();
    private SharedData mSharedData;

    @Before
    public void freshToon() {
        AppTestBase.resetToon();
        mSharedData = TaldavanApplication.getInstance().getSharedData();
    }

    @Test
    public void versionCompareDecidesOnTheFirstDifferingNumber() {
        // Parts compare as numbers, so 10 beats 9 here, whereas comparing as text would rank
        // 1.2.10 below 1.2.9.
        assertEquals(1, (int) Common.versionCompare("1.2.10", "1.2.9"));
        assertEquals(-1, (int) Common.versionCompare("1.1.1", "1.2.0"));
        // A missing trailing part is not read as zero, so the shorter string ranks lower even
        // against a trailing .0.
        assertEquals(-1, (int) Common.versionCompare("1.2", "1.2.0"));
        assertEquals(0, (int) Common.versionCompare("1.1.1", "1.1.1"));
    }

    @Test
    public void emptyMetadataChangesNothing() {
        // Both null and empty count as success and leave the default first avatar and pack in
        // place.
        assertTrue(Common.handleFbMetadata(null));
        assertTrue(Common.handleFbMetadata(""));
        assertEquals("thinKolobokMan", mToon.getFirstAvatar().getActor());
        assertEquals(Common.Pack.KOLOBOK, mSharedData.getActivePack());
    }

    @Test
    public void withoutAUsableSecondCharacterTheFirstComesFromTheToonOrThePack() {
        // same pack: the current second avatar becomes the first
        mToon.setSecondAvatar(Common.AVATAR_BY_NAME.get("thinKolobokWoman"));
        // The metadata's first character lands in the toon's second slot. With no second character
        // and the pack unchanged, the first slot takes the avatar that was in the second slot.
        assertTrue(Common.handleFbMetadata(metadata("thinKolobokMan", "", "Pack4")));
        assertEquals("thinKolobokWoman", mToon.getFirstAvatar().getActor());
        assertEquals("thinKolobokMan", mToon.getSecondAvatar().getActor());

        // another pack: its first avatar
        assertTrue(Common.handleFbMetadata(metadata("shrTomato", "", "Pack2")));
        assertEquals(Common.Pack.SHARARAM, mSharedData.getActivePack());
        assertEquals("shrNick", mToon.getFirstAvatar().getActor());
        assertEquals("shrTomato", mToon.getSecondAvatar().getActor());
    }

    @Test
    public void anInvisibleFirstCharacterIsReplacedByThePacksFirstAvatar() {
        Avatar woman = Common.AVATAR_BY_NAME.get("thinKolobokWoman");
        woman.setVisibility(false);
        try {
            // The visible second character moves to the first slot, and the hidden first character
            // is replaced by the pack's first avatar, which is checked by identity.
            assertTrue(Common.handleFbMetadata(metadata("thinKolobokWoman", "thinKolobokMan", "Pack4")));
            assertEquals("thinKolobokMan", mToon.getFirstAvatar().getActor());
            assertSame(Common.getAvatarCollection(Common.Pack.KOLOBOK)[0], mToon.getSecondAvatar());
        } finally {
            woman.setVisibility(true);
        }
    }

    @Test
    public void aPackWithNoVisibleAvatarFallsBackToTheFirstAvailablePack() {
        mToon.setSecondAvatar(Common.AVATAR_BY_NAME.get("thinKolobokWoman"));
        // Pack1 offers no visible avatar here, so the result falls back to the kolobok pack's
        // first avatar and clears the second slot, even though it was set before.
        assertTrue(Common.handleFbMetadata(metadata("borac", "kate", "Pack1")));
        assertEquals(Common.Pack.KOLOBOK, mSharedData.getActivePack());
        assertEquals("thinKolobokMan", mToon.getFirstAvatar().getActor());
        assertNull(mToon.getSecondAvatar());
    }

    @Test
    public void unknownPackOrCharacterIsRejected() {
        // An unknown pack, an unknown character and text that is not JSON each return false.
        assertFalse(Common.handleFbMetadata(metadata("shrNick", "", "Pack9")));
        assertFalse(Common.handleFbMetadata(metadata("nobody", "", "Pack2")));
        assertFalse(Common.handleFbMetadata("not json"));
    }

    private static String metadata(String first, String second, String pack) {
        // The version field is fixed at 1.5 for every call.
        return String.format("{\"firstCharacter\":\"%s\",\"secondCharacter\":\"%s\",\"pack\":\"%s\",\"version\":\"1.5\"}",
                first, second, pack);
    }
}
