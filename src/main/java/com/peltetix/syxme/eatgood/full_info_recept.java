/*
 * Builds the recipe detail screen from the select_item extra. Gson turns that JSON into a
 * ListElement, and its name, description and categories (joined with " - ") fill three text views.
 * The picture is the first gallery entry, made into an address by ReceiptsAdapter.galleryUrl and
 * loaded by ImageLoader, which shows the placeholder until the download arrives.
 */
package com.peltetix.syxme.eatgood;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltetix.syxme.eatgood.adapters.ReceiptsAdapter;
import com.peltetix.syxme.eatgood.data.ListElement;
import com.peltetix.syxme.eatgood.imageutils.ImageLoader;
import com.google.gson.Gson;

/**
 * Shows the recipe handed in as the JSON string select_item.
 */
public class full_info_recept extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_info_recept);
        ListElement recept = new Gson().fromJson(getIntent().getStringExtra("select_item"), ListElement.class);
        ((TextView) findViewById(R.id.name)).setText(recept.getName());
        ((TextView) findViewById(R.id.desctiption)).setText(recept.desctiption);
        ((TextView) findViewById(R.id.catList)).setText(TextUtils.join(" - ", recept.cats));
        ImageView image = findViewById(R.id.image);
        // With an empty gallery no download starts and the placeholder stays, so gallery, like
        // cats, has to be present in the JSON.
        if (recept.gallery.size() > 0) {
            new ImageLoader(this).DisplayImage(R.drawable.placeholder, ReceiptsAdapter.galleryUrl(recept.gallery.get(0)), image);
        } else {
            image.setImageResource(R.drawable.placeholder);
        }
    }
}
