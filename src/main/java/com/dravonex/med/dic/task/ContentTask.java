package com.dravonex.med.dic.task;

import android.os.AsyncTask;

/**
 * A background task of the older home screen, which only keeps it to cancel it when the screen
 * closes.
 */
public abstract class ContentTask extends AsyncTask<Object, String, String> {
}
