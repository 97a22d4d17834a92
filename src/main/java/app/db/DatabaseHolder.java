/*
 * Lazily creates one shared UserDataStore; the synchronized getInstance keeps concurrent first
 * calls from building two.
 */
package app.db;

import android.content.Context;

public class DatabaseHolder {
    public static UserDataStore instance;
    public static synchronized UserDataStore getInstance(Context c){
        if(instance == null){
            instance = new UserDataStore(c);

        }
        return instance;
    }
}
