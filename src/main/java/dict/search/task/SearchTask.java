/*
 * Runs a word search off the main thread and turns the JSON reply into UserSettings entries for a
 * listener. doInBackground calls WordSearchApi.searchWord and keeps any exception in error.
 * onPostExecute, on the UI thread, toasts that error, ignores an empty reply, or parses
 * data.items. Each item's word, expl, phoneticSymbol, dicIdentifier and dicName fill dicName,
 * dicUrl, displayName, favoriteId and dicImageUrl.
 */
package dict.search.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import dict.search.api.WordSearchApi;
import app.model2.UserSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private String word;
    private SearchResultListener listener;
    /**
     * Set on the background thread and read in onPostExecute; AsyncTask runs the second step after
     * the first, so the value is visible there.
     */
    Exception error;

    public SearchTask(Context context, String word, SearchResultListener listener) {
        this.context = context;
        this.word = word;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            result = WordSearchApi.searchWord(word);
        } catch (Exception e) {
            error = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (error != null) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(result)) return;

        try {
            JSONObject resJson = new JSONObject(result);
            // A failed reply stops here only when it carries a non-empty msg; success false with
            // no msg is parsed like a success.
            if (!resJson.optBoolean("success")) {
                String msg = resJson.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            JSONObject data = resJson.optJSONObject("data");
            if (data != null) {
                JSONArray itmeJson = data.optJSONArray("items");
                ArrayList<UserSettings> lists = new ArrayList<>();
                // A missing items array gives an empty list, and the listener is still called.
                // Without a data object the listener is not called. A parse error ends in the
                // toast below, also without calling the listener.
                for (int i = 0; itmeJson != null && i < itmeJson.length(); i++) {
                    JSONObject jsonObject = itmeJson.getJSONObject(i);
                    UserSettings userSetting = new UserSettings();
                    userSetting.dicName = jsonObject.optString("word");
                    userSetting.dicUrl = jsonObject.optString("expl");
                    userSetting.displayName = jsonObject.optString("phoneticSymbol");
                    userSetting.favoriteId = jsonObject.optInt("dicIdentifier");
                    userSetting.dicImageUrl = jsonObject.optString("dicName");

                    lists.add(userSetting);
                }
                listener.onTaskSuccessListener(lists);
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public interface SearchResultListener {
        void onTaskSuccessListener(ArrayList<UserSettings> lists);
    }
}
