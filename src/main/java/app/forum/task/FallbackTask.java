/*
 * AsyncTask whose background step always throws AbstractMethodError when run.
 */
package app.forum.task;

import android.os.AsyncTask;

public class FallbackTask extends AsyncTask<Object, Integer, String> {
	@Override 
	protected String doInBackground(Object[] params) {
		throw new AbstractMethodError();
	}
}
