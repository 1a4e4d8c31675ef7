/*
 * Process-wide JSON settings store over the private SharedPreferences file "prefs", using Gson to
 * turn objects into strings and back. Reads go through an in-memory map keyed by name. Writes go
 * straight to disk and drop the cached entry, so the next read parses the stored JSON again.
 */
package nl.galvotor.selfideoclip.shared.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;

public class PrefsStore  {
    private Context context;
    private final Gson gson;
    private final HashMap<String, Object> localCache;
    private static PrefsStore instance;

    /**
     * Lazily creates the single instance; later calls swap in the newest Context, which getPrefs
     * uses for every read and write.
     */
    public static PrefsStore getInstance(Context context) {
        if(instance == null) {
            instance = new PrefsStore(context);
        }
        else {
            instance.context = context;
        }
        return instance;
    }

    // Use the static getInstance method instead
    private PrefsStore(Context context) {
        this.context = context;
        gson = new Gson();
        localCache = new HashMap<>();
    }

    /**
     * A cached entry is returned as-is, with an unchecked cast to T, so the cached object's class
     * must match resultClass.
     */
    public <T> T get(String name, Class<T> resultClass) {
        return localCache.containsKey(name) ?
                (T)localCache.get(name) :
                this.getNoCache(name, resultClass);
    }

    public <T> T getNoCache(String name, Class<T> resultClass) {
        SharedPreferences prefs = getPrefs();
        String json = prefs.getString(name, null);
        T result = null;
        if(json != null) {
            result = gson.fromJson(json, resultClass);
            // Only values that were found are cached, so a missing key returns null and hits
            // SharedPreferences again on every get.
            localCache.put(name, result);
        }
        return result;
    }

    public void set(String name, Object obj) {
        SharedPreferences prefs = getPrefs();
        String json = gson.toJson(obj);
        prefs.edit().putString(name, json).commit(); // commit synchronously
        // Removing rather than storing obj means the next get re-reads and re-parses the committed
        // JSON.
        localCache.remove(name);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}
