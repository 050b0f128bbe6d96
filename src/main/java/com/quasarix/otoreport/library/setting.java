package com.quasarix.otoreport.library;

import android.content.Context;

/**
 * The client's identity, sent with every request as K0101, N0101 and N0111, and the address
 * every request goes to.
 */
public class setting {
    public static String clientKey = "rsl-7f3c2a91d04e";
    public static String clientName = "resellerapp";
    public static String clientCode = "RS01";
    /**
     * The backend on this machine (the stand-in in stubs/ listens here); a run or test that
     * starts the stand-in on another port points this at it.
     */
    public static String apiUrl = "http://localhost:8787/";

    public setting(Context context) {
    }
}
