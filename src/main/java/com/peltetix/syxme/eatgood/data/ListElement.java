/*
 * Holds one recipe entry as plain public fields that other code fills in. getName returns the name
 * with HTML markup parsed away through Html.fromHtml, using the flagged overload from API 24 on
 * and the older one below it.
 */
package com.peltetix.syxme.eatgood.data;

import android.os.Build;
import android.text.Html;

import java.util.ArrayList;

public class ListElement {
    public int id;
    public String name;
    public String desctiption;
    public ArrayList<String> cats;
    public ArrayList<String> gallery;

    public int ingredients;
    public int dislike;
    public int like;
    public String time;
    public int porce;



    public ListElement(){

    }
    public String getName(){
        return txt(name);
    }

    private String txt(String s){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString();
        }else{
            return Html.fromHtml(s).toString();
        }
    }
}
