package com.selvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selvarel.mix.MixCipher;
import com.selvarel.shuffle.CharShuffler;

import org.junit.Test;

public class CipherTest {

    @Test
    public void mixStepRewritesTheSlotBeforeTheStep() {
        // Only slot 3, the slot before position 4 taken modulo the length, is rewritten; the other
        // three entries of key and state keep their values.
        char[] key = {1, 2, 3, 4};
        char[] state = {5, 6, 7, 8};
        MixCipher.mixStep(key, state, 4);
        // slot (4 + 3) % 4 = 3: (1 * 32718 + 7) % 0xFFFF and (4 * 32718 + 7) / 0xFFFF
        assertArrayEquals(new char[]{1, 2, 3, 32725}, key);
        assertArrayEquals(new char[]{5, 6, 7, 1}, state);
    }

    @Test
    public void shuffleMovesTheSeedsSetBitsToTheFrontAndFillsItLast() {
        // bits 1 and 3 are set: b and d lead, the last two chars fill the two places left
        assertEquals("bdghacef", new String(CharShuffler.shuffle(0b1010L, "abcdefgh".toCharArray())));
        // With seed 0 no bit is set, so every char fills in its own order and the array comes back
        // unchanged.
        assertEquals("abc", new String(CharShuffler.shuffle(0L, "abc".toCharArray())));
    }
}
