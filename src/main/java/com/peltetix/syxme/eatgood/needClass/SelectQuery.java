package com.peltetix.syxme.eatgood.needClass;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The recipe filter sent as the form field q: the names in ct (category or subcategory, cuisine,
 * menu), the search words wr, oi = 1 for recipes with step photos only, and the page offset.
 */
public class SelectQuery implements Serializable {
    public int offset = 0;
    public int oi = 0;
    public String wr;
    public ArrayList<String> ct = new ArrayList<String>();

    public void clearCats() {
        ct.clear();
    }

    public String getQuery(boolean encode) {
        String json = new Gson().toJson(this);
        return encode ? syxmeEncode(json) : json;
    }

    /** The same query, asking only for the number of matching recipes. */
    public String getCountQuery(boolean encode) {
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        json.addProperty("count", 1);
        return encode ? syxmeEncode(json.toString()) : json.toString();
    }

    /** Makes text safe as the value of a form field. */
    public String syxmeEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
