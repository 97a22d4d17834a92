/*
 * Background task stub whose doInBackground always throws AbstractMethodError.
 */
package app.forum.task;

import android.os.AsyncTask;

public class FallbackTaskTwo extends AsyncTask<Object, Integer, String> {
	@Override
	protected String doInBackground(Object[] params) {
		throw new AbstractMethodError();
	}
}
