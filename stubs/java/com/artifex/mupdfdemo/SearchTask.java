// Stand-in for the MuPDF viewer library (not served by Maven Central): the base of a document
// text search. The stand-in core has no text to search, so no search ever runs and stop() has
// nothing to stop.
package com.artifex.mupdfdemo;

import android.content.Context;

public abstract class SearchTask {

    public SearchTask(Context context, MuPDFCore core) {
    }

    public void stop() {
    }
}
