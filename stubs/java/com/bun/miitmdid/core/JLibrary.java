// Stand-in for the MSA OAID SDK (not served by Maven Central): there is no native library to load,
// so initialising does nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
