package dict.search.api;

import android.content.Context;

import app.db.DatabaseHolder;
import app.dorvebex.api.DictApi;

public class AppStarter {
    /** 上下文 */
    public Context mContext;
    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public AppStarter(Context context) {
        // Constructing this initializes DictApi and the DatabaseHolder singleton; the
        // DictApi instance is not kept.
        this.mContext = context;
        new DictApi(context);
        DatabaseHolder.getInstance(context);
    }
}
