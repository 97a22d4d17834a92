/*
 * Turns an ad record into an Intent for the screen it promotes, chosen by bizType, with bizId as
 * the content key. A null advert or any thrown exception yields null, so callers must check the
 * result before starting it.
 */
package dict.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.model.Advert;
import app.news.emr.MessageInfo;
import app.util.AppUtil;

import com.dravonex.med.dic.activity.MainTabsActivity;
import com.dravonex.med.dic.news.activity.NewsDetailActivity;
import com.dravonex.med.dic.search.activity.MessageDetailActivity;

import java.util.List;

public class PromotionUtil {
    public static final String logTag = "f";

    /**
     * 根据广告信息创建Intent
     *
     * @param context
     * @param advert
     * @return
     */
    public static Intent createPromotionIntent(Context context, Advert advert) {
        Intent intent = null;
        if (advert == null)
            return null;

        try {
            long id = advert.bizId;
            String type = advert.bizType;

            AppUtil.isAppInForeground(context);
            Log.d(logTag, "PromotionAdvertisementUtil:type->" + type + ",id->" + id);
            // The base Intent carries NEW_TASK and CLEAR_TOP plus a bundle holding the type; each
            // case below adds its own keys before attaching the bundle.
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);

            // A null bizType throws here, and the catch then returns null.
            switch (type) {
                // Research and classical-case ads open NewsDetailActivity with cat "research", and
                // "info" differs only by cat "news". Example: bizType "info" with bizId 42 gives
                // type "info", cat "news", content_id 42.
                case "news_research":
                case "case_classical":
                    bundle.putString("cat", "research");
                    bundle.putLong("content_id", id);
                    intent.putExtras(bundle);
                    intent.setClass(context, NewsDetailActivity.class);
                    break;
                case "info":
                    bundle.putString("cat", "news");
                    bundle.putLong("content_id", id);
                    intent.putExtras(bundle);
                    intent.setClass(context, NewsDetailActivity.class);
                    break;
                case "emr_msg":
                    // Only the MessageInfo id is set; the detail screen receives the object under
                    // "data".
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.id = id;
                    bundle.putSerializable("data", messageInfo);
                    intent.putExtras(bundle);
                    intent.setClass(context, MessageDetailActivity.class);
                    break;
                case "activity_normal":
                    // Replaces the prepared Intent, so the flags and bundle above are dropped. The
                    // URL intent is returned only when some installed activity can handle it;
                    // otherwise the method returns null.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(advert.realUrl));
                    List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
                    boolean isIntentSafe = activities.size() > 0;
                    if (isIntentSafe)
                        return intent;
                    return null;
                default:
                    intent.setClass(context, MainTabsActivity.class);
                    intent.putExtras(bundle);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            intent = null;
        }
        return intent;
    }

}
