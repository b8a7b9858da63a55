package com.blogspot.bridano.util;

public class StringDecoder {

    // Stand-in: the real decoding is not part of this build, so the input is handed back as it is.
    public static String decode(String encoded, int key) {
        return encoded;
    }
}
