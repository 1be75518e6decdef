/*
 * Mixes two char arrays of four or more entries in place, rewriting slot (step + 3) % 4 of each.
 */
package com.selvarel.mix;

public final class MixCipher {

    public static void mixStep(char[] A, char[] B, int step){
        char a = A[step % 4];
        char c = B[(step + 2) % 4];
        char _a = (char) ((a * 32718 + c) % 0xFFFF);
        // Reads A's old value at the target slot before it is overwritten below.
        char _b = (char) ((A[(step + 3) % 4] * 32718 + c) / 0xFFFF);
        B[(step + 3) % 4] = _b;
        A[(step + 3) % 4] = _a;
    }

}
