/*
 * Adapts a JSONArray of recipe objects into list rows. getCount reports the array length, and
 * getView inflates a new recycler_product row on each call. It fills the row with the name turned
 * from HTML into plain text, the like and dislike counts, and the description, which is hidden
 * when empty.
 */
package com.peltetix.syxme.eatgood;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetix.syxme.eatgood.imageutils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomList extends ArrayAdapter<String> {
    private final Activity context;

    public JSONArray recept_lists;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader;

    public CustomList(Activity context, JSONArray array) {
        // No items go to the superclass, so the row count comes only from the overridden getCount.
        super(context, R.layout.products);
        this.context = context;
        this.recept_lists = array;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return recept_lists.length();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // The passed-in view is ignored, so every call inflates a new row.
        View rowView = inflater.inflate(R.layout.recycler_product, null);

        TextView txtTitle = rowView.findViewById(R.id.name);
        TextView txtSubtitle = rowView.findViewById(R.id.desctiption);
        TextView txtLikeDis = rowView.findViewById(R.id.like_dis);
        ImageView img = rowView.findViewById(R.id.image);
        JSONArray gallery = new JSONArray();
        String name = "";
        String desctiption = "";
        int like = 0;
        int dislike = 0;
        // Fields are read in this order. The first missing one skips the rest, which keep their
        // empty defaults or 0.
        try {
            // Each field looks up the object at position again from the array.
            name = recept_lists.getJSONObject(position).getString("name");

            recept_lists.getJSONObject(position).getString("id");

            gallery = recept_lists.getJSONObject(position).getJSONArray("gallery");

            like = recept_lists.getJSONObject(position).getInt("like");
            dislike = recept_lists.getJSONObject(position).getInt("dislike");

            desctiption = recept_lists.getJSONObject(position).getString("desctiption");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        txtTitle.setText(txt(name));
        // Each count sits right after its emoji, with a space between the pairs: like 5 and
        // dislike 2 give emoji5 emoji2.
        txtLikeDis.setText(String.format("%s%s %s%s", "\uD83D\uDC4D", like, "\uD83D\uDC4E", dislike), TextView.BufferType.EDITABLE);

        // The subtitle is set to GONE only when the description is empty, and since rows are
        // always freshly inflated, it never needs to be made visible again.
        if (desctiption.equals("")) txtSubtitle.setVisibility(View.GONE);
        else txtSubtitle.setText(desctiption);

        if (gallery.length() > 0) {
            try {
                gallery.getString(0);
            } catch (JSONException ignored) {
            }
        }

        return rowView;
    }

    /**
     * Returns the text of an HTML string with the tags removed, using the flagged fromHtml on API
     * 24 and later and the single-argument form below that.
     */
    private String txt(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }
}
