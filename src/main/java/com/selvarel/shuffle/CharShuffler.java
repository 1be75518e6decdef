/*
 * Reorders chars by seed: input i goes to the first four slots when bit i of seed is set and room
 * remains, otherwise from slot four on.
 */
package com.selvarel.shuffle;

public final class CharShuffler {

    public static char[] shuffle(long seed, char[] bytes){
        char[] out = new char[bytes.length];

        int a = 0;
        int s = 4;
        for( int i = 0; i < bytes.length; i++ ){
            // && binds before ||, so a full tail forces the front. With seed 5 and "abcdef" the
            // output is a, c, e, f, b, d. Inputs of four or fewer chars keep their order, and a
            // long shift by 64 or more wraps to reuse the low bits.
            if( ((seed >>> i) & 1) == 1 && a < 4 || s >= out.length){
                out[a] = bytes[i];
                a++;
            } else {
                out[s] = bytes[i];
                s++;
            }
        }

        return out;
    }

}
