// Stand-in for the MuPDF viewer library's own AsyncTask copy (not served by Maven Central): the
// platform's android.os.AsyncTask under the name ReaderPdfReadAcivity imports.
package com.artifex.mupdfdemo;

public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
