package com.blogspot.bridano.util;

public class StringDecoder {

    // Stand-in: hands the input back as it is.
    public static String decode(String encoded, int key) {
        return encoded;
    }
}
