/*
 * Activity that lets the user narrow a recipe search with four spinners, a step-image switch and a
 * debounced text field. It shows the server's match count on the list button and opens
 * ActivityListRecept with the built query. Menu data arrives as JSON from the data endpoint and is
 * turned into Mainmenu arrays. Those arrays are cached in ComplexPreferences and reused on later
 * launches without a request. Every control change goes through updateCount, which calls
 * createFilter to rebuild query from the spinner positions and then posts the count query. The
 * three menu arrays, the query object and the load flag are shared state: counting does nothing
 * until all three arrays are non-null, and createFilter starts a load while they are missing.
 */
package com.peltetix.syxme.eatgood;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.peltetix.syxme.eatgood.helpers.ComplexPreferences;
import com.peltetix.syxme.eatgood.needClass.SelectQuery;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity {

    /**
     * Device identifier sent with every request; onCreate takes it from
     * Settings.Secure.ANDROID_ID, and when that is null builds it from the current time in
     * milliseconds followed by randInt(300,900), e.g. the millis string with "512" appended.
     */
    public String androidID = null;
    public ComplexPreferences cP;
   /**
    * Mirrors the step-image switch: 1 when checked, 0 otherwise.
    */
   int on_step_img = 0;
    /**
     * Each adapter wraps the matching data list below, so the lists are changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    public ArrayAdapter<String> adCategoey, adSubCategoey, adKuhna, adMenu;
    public ArrayList<String> dataCategory = new ArrayList<String>();
    public ArrayList<String> dataSubCategory = new ArrayList<String>();
    public ArrayList<String> dataKuhna = new ArrayList<String>();
    public ArrayList<String> dataMenu= new ArrayList<String>();
    /**
     * Name of the plain SharedPreferences file that holds install_date; the menu cache lives in
     * the separate mypref store.
     */
    public static final String PREFS_NAME = "mainmenu_object";
    /**
     * Base URL for both endpoints, taken from the eatgood.server system property with a fixed
     * fallback.
     */
    public String server =  System.getProperty("eatgood.server", "http://203.0.113.10:80");
    public SelectQuery query;
    // counts the selection events fired while the spinners are first set up
    private int on_app_spiner_load = 0;
    /**
     * Menu node kept in the preference cache as part of an array; sub holds child nodes, or null
     * for a leaf.
     */
    private static class Mainmenu implements Serializable {
        String name;
        Mainmenu[] sub;
        public Mainmenu(String name,Mainmenu[] sub ) {
            this.name = name;
            this.sub = sub;
        }
        public Mainmenu(String name ) {
            this.name = name;
            this.sub = null;
        }
    }
    /**
     * Each array built by generateMenu or generateMenuArray ends in one null slot, so real entries
     * run to length-2; spinner position 0 maps to index 0, which createFilter treats as no filter.
     */
    public Mainmenu[] category;
    public Mainmenu[] kuhni;
    public Mainmenu[] menu;
    /**
     * Logs data's toString under the Console.log tag, so data must not be null.
     */
    public void cl(Object data){
        Log.d("Console.log", data.toString());
    }
    public LinearLayout activity_mainBlock;
    /**
     * Defaults to en and stays so for any language other than ru, en or ja.
     */
    private String CURRENT_LOCALE="en";
    private String showReceptStr="Показать рецепт";
    /**
     * Passed to getCountQuery; onCreate turns it off for the ja locale.
     */
    public Boolean encode_url = true;


    /**
     * Rounds a uniform double in [min, max), so the result lies in min..max inclusive, with the
     * two endpoints half as likely as inner values; randInt(300,900) yields 300 to 900.
     */
    public long randInt(int min, int max) {
        return Math.round( min + (Math.random() * (max-min)));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // query must exist before any listener or updateCount runs, since all of them read or
        // write it.
        query = new SelectQuery();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // 0 means the key was never written, so the first launch stores the current time and later
        // launches keep it.
        Long install_date = prefs.getLong("install_date", 0);
        if (install_date == 0){
            editor.putLong("install_date",System.currentTimeMillis());
            editor.apply();
        }
        Locale current = getResources().getConfiguration().locale;
        if(current.getLanguage().equals("ru")) {
            CURRENT_LOCALE = "ru";
        }
        else if(current.getLanguage().equals("en")) {
            CURRENT_LOCALE = "en";
        }
        else if(current.getLanguage().equals("ja")) {
            CURRENT_LOCALE = "ja";
            // Only ja disables URL encoding of the count query; ru and en keep the default true.
            this.encode_url = false;
        }
        System.out.println("current.getISO3Country()"+current.getLanguage());
        this.showReceptStr = getResources().getString(R.string.main_select_showre);
        androidID = Settings.Secure.getString( getContentResolver(),Settings.Secure.ANDROID_ID);
if (androidID == null){
    androidID = String.valueOf(System.currentTimeMillis())+String.valueOf(this.randInt(300,900));
}
        // Cache for the three menu arrays, read further down before deciding whether to fetch
        // them.
        cP = ComplexPreferences.getComplexPreferences(this, "mypref",
                MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity_mainBlock = findViewById(R.id.mainBlock);
        loadBtn = findViewById(R.id.btn_recept_list);
        words =  this.findViewById(R.id.words);
        // load the animation
        fade = AnimationUtils.loadAnimation(this,
                R.anim.fade);

        // load the animation
        fade_out = AnimationUtils.loadAnimation(this,
                R.anim.fade_out);
        setTitle("Кулинарные рецепты");
        progressBar = findViewById(R.id.progressbar);
        adCategoey = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, dataCategory);
        adCategoey.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_category = findViewById(R.id.category);
        spinner_category.setAdapter(adCategoey);
        switch_button = findViewById(R.id.on_step_img);

        adSubCategoey = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, dataSubCategory);
        adSubCategoey.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_subcategory = findViewById(R.id.subcategory);
        spinner_subcategory.setAdapter(adSubCategoey);

         adKuhna = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, dataKuhna);
        adKuhna.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_kuhna = findViewById(R.id.kuhna);
        spinner_kuhna.setAdapter(adKuhna);

        adMenu = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, dataMenu);
        adMenu.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner_menu = findViewById(R.id.menu);
        spinner_menu.setAdapter(adMenu);
        // Shown when the data request fails or its JSON cannot be parsed; it is not cancelable, so
        // the user must retry or quit.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Внимание")
                .setMessage("Сервер временно не доступен либо у вас проблемы с интернетом")
                .setCancelable(false)
                .setPositiveButton("Повторить",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialog.cancel();
                                // Retry goes through LoadRemoteMenu, whose flag stops a second
                                // request while one is pending.
                                LoadRemoteMenu();
                            }
                        })
                .setNegativeButton("Отмена",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialog.cancel();
                                // Cancel ends the whole process with status 1 instead of finishing
                                // only this activity.
                                System.exit(1);
                            }
                        });
        alert = builder.create();

         // A cached menu is used only when all three arrays were restored; otherwise everything is
         // fetched again.
         category = cP.getObject("category", Mainmenu[].class);
         kuhni = cP.getObject("kuhni", Mainmenu[].class);
         menu = cP.getObject("menu", Mainmenu[].class);
        System.out.println("MENU"+menu);
        if(category != null  && kuhni != null && menu != null){
            draw_spinners();
        } else {
            LoadRemoteMenu();}

        spinner_kuhna.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                                       int position, long id) {
                // Until the shared counter reaches 4, selection callbacks from any spinner only
                // increment it, so the selections made while the spinners are filled send no count
                // requests.
                if(on_app_spiner_load < 4){
                    on_app_spiner_load++;
                } else if(category != null) {
                    updateCount();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spinner_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                                       int position, long id) {
                if(on_app_spiner_load < 4){
                    on_app_spiner_load++;
                } else if(category != null) {
                    // The counter keeps rising past 4 here, so the check below holds on every
                    // call.
                    on_app_spiner_load++;
                    if(on_app_spiner_load > 3) {
                        updateCount();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spinner_subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                                       int position, long id) {
                if(on_app_spiner_load < 4){
                    on_app_spiner_load++;
                } else if(category != null) {

                    updateCount();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                                       int position, long id) {
                if(on_app_spiner_load < 4){
                    on_app_spiner_load++;
                } else if(category != null) {
                    // The subcategory selection is reset to 0 before counting, so createFilter
                    // sends the new category without a stale subcategory.
                    spinner_subcategory.setSelection(0);
                    updateCount();
                    // The subcategory list is rebuilt from the chosen category's children,
                    // skipping their trailing null slot; a category without children leaves the
                    // list empty.
                    if(category[position].sub != null){
                        dataSubCategory.clear();
                        for (int i = 0; i < category[position].sub.length-1; i++){
                            dataSubCategory.add(category[position].sub[i].name);
                        }
                        adSubCategoey.notifyDataSetChanged();
                    } else {
                        dataSubCategory.clear();
                        adSubCategoey.notifyDataSetChanged();
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Stores the switch state as 1 or 0 in both on_step_img and query.oi, then refreshes the
        // count.
        switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){on_step_img = 1;
                    query.oi = 1;
                }
                else{on_step_img = 0;
                    query.oi = 0;
                }
                updateCount();
            }
        });

        words.addTextChangedListener(new TextWatcher() {
            // The timer is replaced on every change because a cancelled java.util.Timer cannot
            // schedule new tasks.
            private Timer timer = new Timer();
            private final long DELAY = 1000;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke drops the pending task, so typing three characters within a
                // second yields one count request, 1000 ms after the last one.
                timer.cancel();
                timer = new Timer();

                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the Timer's own thread, so reading the
                                // EditText and updating the button are posted back to the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        query.wr = words.getText().toString();
                                        updateCount();
                                    }
                                });

                            }
                        },
                        DELAY
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        loadBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter is rebuilt right before the list screen opens, so the query
                        // reflects the current spinner positions.
                        createFilter();
                        // The receiving screen gets the device id, the locale and the whole query
                        // object as extras.
                        Intent intent = new Intent(Main.this, ActivityListRecept.class);
                        intent.putExtra("androidID",androidID);
                        intent.putExtra("CURRENT_LOCALE",CURRENT_LOCALE);
                        intent.putExtra("query",query);
                        startActivity(intent);
                    }
                }
        );

    }
    /**
     * Requests the number of recipes matching the current filter and writes it into the list
     * button's label.
     */
    public  void updateCount(){
        // Without all three menu arrays there are no names to map spinner positions to, so nothing
        // is sent.
        if(this.category != null  && this.kuhni != null && this.menu != null){
            this.createFilter();
            System.out.println("QUERY:q=" + this.query.getCountQuery(true)+"");
            // The POST body is q= plus the count query, encoded unless the locale is ja; the last
            // argument carries the locale and device id.
            new http(new res() {
                @Override
                public void processFinish(String[] output) {
                    // ERROR only logs, and a non-numeric reply is ignored, leaving the label
                    // unchanged.
                    if(output[0].equals("ERROR")){
                        Log.d("Internet","BAD");
                    } else if(isInteger(output[0])){
                        // A reply of "42" becomes showReceptStr followed by " (42)".
                        loadBtn.setText(showReceptStr+" ("+output[0]+")");
                    }
                }
            }).execute(server + "/api/v4/recepts/get", "POST", "q=" + this.query.getCountQuery(this.encode_url), "", "{locale:"+CURRENT_LOCALE+",androidID:"+androidID+"}");
        } else {
            System.out.println("Попытка подсч   ёта");
        }

    }
    /**
     * Rebuilds query's category list from the four spinner positions; position 0 in any spinner
     * adds nothing.
     */
    public void createFilter(){
         query.clearCats();
        if(this.category != null  && this.kuhni != null && this.menu != null) {
            System.out.println("categorycategorycategory"+gson.toJson(this.category));
            System.out.println("spinner_category "+this.spinner_category.getSelectedItemPosition());
            // With category 2 and subcategory 1 selected, the category's name is added first and
            // then replaced by sub[1]'s name through clearCats, so a subcategory narrows the
            // category instead of adding to it.
            if (spinner_category.getSelectedItemPosition() > 0) {
                query.ct.add(this.category[this.spinner_category.getSelectedItemPosition()].name);
                if (this.category[this.spinner_category.getSelectedItemPosition()].sub != null) {
                    if (this.spinner_subcategory.getSelectedItemPosition() > 0) {
                        query.clearCats();
                        query.ct.add(this.category[this.spinner_category.getSelectedItemPosition()].sub[this.spinner_subcategory.getSelectedItemPosition()].name);
                    }
                }
            }
            // The two flat spinners add their selected names after the category entry.
            if (this.spinner_kuhna.getSelectedItemPosition() > 0)
                query.ct.add(this.kuhni[this.spinner_kuhna.getSelectedItemPosition()].name);
            if (this.spinner_menu.getSelectedItemPosition() > 0)
                query.ct.add(this.menu[this.spinner_menu.getSelectedItemPosition()].name);
        } else {
            // Reaching here means the menus are still missing, so a load is started and the query
            // keeps only the cleared category list.
            this.LoadRemoteMenu();
        }
        System.out.println("uqery.getQuery():"+query.getQuery(false));
    }
    /**
     * Fills the adapter lists from the loaded arrays and shows the first category's children as
     * subcategories. It then selects the first entry everywhere and hides the progress bar.
     */
    public void draw_spinners(){
        // the menu arrays carry one empty slot at the end, so it is skipped
        for (int i = 0; i < this.category.length-1; i++){
            // Names are appended without clearing the lists first, so the lists are expected to be
            // empty on entry.
            this.dataCategory.add(this.category[i].name);
        }
        for (int i = 0; i < this.kuhni.length-1; i++){
            this.dataKuhna.add(this.kuhni[i].name);
        }
        for (int i = 0; i < this.menu.length-1; i++){
            this.dataMenu.add(this.menu[i].name);
        }
        // Only the first category's children are listed, matching the selection of position 0
        // below.
        if (this.category[0].sub != null) {
            for (int i = 0; i < this.category[0].sub.length-1; i++){
                dataSubCategory.add(this.category[0].sub[i].name);
            }
        }
        adCategoey.notifyDataSetChanged();
        adMenu.notifyDataSetChanged();
        adKuhna.notifyDataSetChanged();
        adSubCategoey.notifyDataSetChanged();
        spinner_category.setSelection(0);
        spinner_menu.setSelection(0);
        spinner_kuhna.setSelection(0);
        spinner_subcategory.setSelection(0);
        progressBar.setVisibility(View.INVISIBLE);
    }
    /**
     * Set while a data request is in flight; every result path clears it so a later call can
     * request again.
     */
    public Boolean isLoadRemoteMenu = false;
    public void LoadRemoteMenu(){
        System.out.println("::LoadRemoteMenu:: "+isLoadRemoteMenu);
        // A call while a request is pending returns at once, so repeated retries or createFilter
        // calls send one request.
        if(!this.isLoadRemoteMenu) {
        this.isLoadRemoteMenu = true;
        new http(new res() {
            @Override
            public void processFinish(String[] output) {
                // On failure the alert is shown only if it is not already visible, avoiding
                // stacked dialogs.
                if (output[0].equals("ERROR")) {
                        isLoadRemoteMenu = false;
                        if (!alert.isShowing()) {

                            alert.show();
                        }
                } else {
                    Boolean failed = false;
                    try {
                        dataItems = new JSONObject(output[0]);
                        // category is parsed as a nested tree, while kuhnya and menu are flat
                        // string arrays.
                        category = generateMenu(dataItems.getJSONArray("category"));
                        kuhni = generateMenuArray(dataItems.getJSONArray("kuhnya"));
                        menu = generateMenuArray(dataItems.getJSONArray("menu"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failed = true;
                        if (!alert.isShowing()) {
                            alert.show();
                        }
                    }
                    // Cleared after both parse success and failure, so the alert's retry can
                    // request again.
                    isLoadRemoteMenu = false;
                    if(!failed){
                        System.out.println("LoadRemoteMenu:category  " + Main.gson.toJson(category));
                        // Only a fully parsed result is cached and drawn; the next launch reads
                        // these keys in onCreate.
                        cP.putObject("category", category);
                        cP.putObject("kuhni", kuhni);
                        cP.putObject("menu", menu);
                        cP.commit();
                        draw_spinners();}
                }
            }
        }).execute(this.server + "/api/v4/data/get", "POST", "", "", "{locale:"+CURRENT_LOCALE+",androidID:"+androidID+"}");
    }
    }
    /**
     * Last parsed response, kept after LoadRemoteMenu returns.
     */
    JSONObject dataItems;
    public AlertDialog alert;
    /**
     * Builds one node per JSON object from its name, recursing into a non-null sub array, so each
     * level gets length+1 slots with the last left null: 3 items fill slots 0 to 2 and leave slot
     * 3 null. A JSONException stops the loop, and the slots not yet filled stay null.
     */
    Mainmenu[] generateMenu(JSONArray items){
        Mainmenu[] data = new Mainmenu[items.length() +1];
        try {


            for (int i = 0; i < items.length(); i++) {
                String name = items.getJSONObject(i).getString("name");
                if (!items.getJSONObject(i).isNull("sub")) {
                    Mainmenu[] sub = generateMenu(items.getJSONObject(i).getJSONArray("sub"));
                    data[i] = new Mainmenu(name, sub);
                } else {
                    data[i] = new Mainmenu(name);
                }
            }

        }catch (JSONException err) {
            System.out.println("ERROR");
            err.printStackTrace();
        }
       return data;
    }
    /**
     * Same layout as generateMenu for an array of plain strings: n names fill slots 0 to n-1 and
     * slot n stays null.
     */
    Mainmenu[] generateMenuArray(JSONArray items){
        Mainmenu[] data = new Mainmenu[items.length() +1];
        try {


            for (int i = 0; i < items.length(); i++) {
                data[i] = new Mainmenu(items.getString(i));
            }

        }catch (JSONException err) {
            System.out.println("ERROR");
            err.printStackTrace();
        }
        return data;
    }
    /**
     * Decimal check used to decide whether the count reply can go into the button label.
     */
    public static boolean isInteger(String s) {
        return isInteger(s, 10);
    }

    /**
     * Accepts an optional leading minus followed by at least one digit valid in radix, and s must
     * not be null: "-12" passes, "-" and "" fail, and "1a" fails in radix 10 but passes in 16.
     */
    public static boolean isInteger(String s, int radix) {
        if(s.isEmpty()) return false;
        for(int i = 0; i < s.length(); i++) {
            if(i == 0 && s.charAt(i) == '-') {
                if(s.length() == 1) return false;
                else continue;
            }
            if(Character.digit(s.charAt(i),radix) < 0) return false;
        }
        return true;
    }
    Spinner spinner_category,spinner_subcategory,spinner_kuhna,spinner_menu;
    Switch switch_button;
    public EditText words;
    Button loadBtn;
    // define the animation
    private Animation fade;
    private Animation fade_out;
    /**
     * Shared Gson instance, used here only to log the category tree.
     */
    public static Gson gson = new Gson();
    ProgressBar progressBar;
}
