// Stand-in for the MuPDF viewer library (not served by Maven Central): the outline data kept for
// the open document. The app clears it whenever it opens a new one.
package com.artifex.mupdfdemo;

public class OutlineActivityData {

    private static OutlineActivityData current;

    public static void set(OutlineActivityData data) {
        current = data;
    }
}
