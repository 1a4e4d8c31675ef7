/*
 * Holds a server reply as raw JSON meta and result objects with no setters; toString re-serializes
 * the whole object with Gson.
 */
package nl.galvotor.selfideoclip.shared;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class APIResponse {

    private JsonObject meta;
    private JsonObject result;

    public JsonObject getMeta() {
        return meta;
    }

    public JsonObject getResult() {
        return result;
    }

    public String toString() {
        return "API response: " + new Gson().toJson(this);
    }

    public boolean hasResult() {
        return result != null;
    }
}
