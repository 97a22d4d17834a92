package dict.search.api;

import android.content.Context;

import app.db.DatabaseHolder;
import app.dorvebex.api.DorvebexApi;

public class AppStarter {
    /** 上下文 */
    public Context mContext;
    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public AppStarter(Context context) {
        // Constructing this initializes DorvebexApi and the DatabaseHolder singleton; the
        // DorvebexApi instance is not kept.
        this.mContext = context;
        new DorvebexApi(context);
        DatabaseHolder.getInstance(context);
    }
}
