/*
 * Parses a push payload JSON string into an Intent chosen by its "type" field. Each returned
 * Intent carries NEW_TASK and CLEAR_TOP and a bundle with task_id, type and from="push". An empty
 * message or malformed JSON returns null.
 */
package dict.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.model2.UserSettings;

import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.news.activity.NewsDetailActivity;
import com.dravonex.med.dic.search.activity.SearchWordActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentFactory {
    public static Intent createPushIntent(Context context, String msg) {
        if (TextUtils.isEmpty(msg))
            return null;

        try {
            JSONObject jsonObj = new JSONObject(msg);
            // optString and optLong do not throw for a missing key. A missing id becomes 0, and a
            // missing type matches no case, so it falls to the default MainTabsActivity branch.
            String type = jsonObj.optString("type");
            String taskId = jsonObj.optString("task_id");
            long id = jsonObj.optLong("id", 0);
            UserSettings item;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bundle bundle = new Bundle();
            bundle.putString("task_id", taskId);
            bundle.putString("type", type);
            bundle.putString("from", "push");

            switch (type) {
                case "sentence":
                    String dic_name = jsonObj.optString("word");
                    String sentence_type = jsonObj.optString("sentence_type");
                    item = new UserSettings();

                    // Without a word the push just opens the main tabs. With one, the word is
                    // wrapped as a UserSettings dicName and sent to SearchWordActivity together
                    // with sentence_type.
                    if (TextUtils.isEmpty(dic_name)) {
                        intent.setClass(context, MainTabsActivity.class);
                        intent.putExtras(bundle);
                    } else {
                        item.dicName = dic_name;
                        intent.setClass(context, SearchWordActivity.class);
                        bundle.putSerializable("word", item);
                        bundle.putString("sentence_type", sentence_type);
                        intent.putExtras(bundle);
                    }
                    break;
                case "info":
                case "news_research":
                case "case_classical":
                    // Unlike PromotionUtil, no "cat" extra is set here; only content_id tells
                    // NewsDetailActivity what to load, e.g. {"type":"info","id":7} gives
                    // content_id 7.
                    intent.setClass(context, NewsDetailActivity.class);
                    bundle.putLong("content_id", id);
                    intent.putExtras(bundle);
                    break;
                case "setting":
                case "feedback":
                    intent.setClass(context, MainTabsActivity.class);
                    intent.putExtras(bundle);
                    break;
				/*
                 * 活动推送
				 */
                case "activity_normal":
                    intent.setClass(context, MainTabsActivity.class);
                    intent.putExtras(bundle);
                    break;
                case "myself":
                    intent.setClass(context, MainTabsActivity.class);
                    // putExtras merges into the existing extras, so "tab" = 4 survives because the
                    // bundle has no such key.
                    intent.putExtra("tab", 4);
                    intent.putExtras(bundle);
                    break;
                case "app_home":
                    intent.setClass(context, MainTabsActivity.class);
                    intent.putExtras(bundle);
                    break;
                default:
                    intent.setClass(context, MainTabsActivity.class);
                    intent.putExtras(bundle);
                    break;
            }

            return intent;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
