/*
 * Shows recipes fetched page by page from a server, and opens one recipe's full details when it is
 * tapped. onCreate reads androidID, a serialized SelectQuery and the locale from the launching
 * Intent, then starts the first page request. After that it builds two notice dialogs and the
 * RecyclerView with its ReceiptsAdapter, whose load-more callback calls getStartList again. Flags
 * load_list and isZeroSend keep one list request in flight at a time and stop paging after an
 * empty batch. getRecept posts the tapped item's id and passes the JSON reply to full_info_recept.
 */
package com.peltetix.syxme.eatgood;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.peltetix.syxme.eatgood.adapters.ReceiptsAdapter;
import com.peltetix.syxme.eatgood.data.ListElement;
import com.peltetix.syxme.eatgood.needClass.SelectQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListRecept extends AppCompatActivity {
    public TextView receptNone;
    public SelectQuery query;
    public AlertDialog alert;
    public AlertDialog alertSelect;
    public FrameLayout LoadAnimation;
    private int pageCount = 0;
    private int pageIndex = 1;
    private String filter = "";
    public int on_step_img = 0;
    /**
     * Set to the application context in each onCreate.
     */
    static public Context parentContext;
    public String androidID = "default";
    /**
     * The JVM property eatgood.server, when set, replaces the default base URL used by both
     * requests.
     */
    public String server = System.getProperty("eatgood.server", "http://203.0.113.10:80");
    private String CURRENT_LOCALE = "en";
    /**
     * Decides whether query strings are sent through SelectQuery's encoding or as plain text.
     */
    private Boolean encode_url = true;
    RecyclerView recyclerList;
    ReceiptsAdapter receiptsAdapter;

    ArrayList<ListElement> listElements = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Set before a list request starts and cleared in every branch of its handler, so a load-more
     * event during a request is dropped.
     */
    boolean load_list = false;
    /**
     * Once set by an empty batch, getStartList returns at once, including from the retry button,
     * for the rest of this activity's life.
     */
    boolean isZeroSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_recept_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LoadAnimation = findViewById(R.id.loadingPanel);
        this.setTitle("Список рецептов");
        receptNone = findViewById(R.id.receptNone);
        recyclerList = findViewById(R.id.recyclerList);
        parentContext = this.getApplicationContext();

        Intent myIntent = getIntent();

        androidID = myIntent.getStringExtra("androidID");


        query = (SelectQuery) getIntent().getSerializableExtra("query");

        CURRENT_LOCALE = myIntent.getStringExtra("CURRENT_LOCALE");
        // The extra must be present, because a missing CURRENT_LOCALE leaves null here and equals
        // would throw.
        if (CURRENT_LOCALE.equals("ja")) {
            encode_url = false;
        }
        // The response handler uses alert and receiptsAdapter, which are only assigned further
        // down in this method.
        getStartList();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Внимание")
                .setMessage("Сервер временно не доступен либо у вас проблемы с интернетом")
                .setCancelable(false)
                .setPositiveButton("Повторить", new DialogInterface.OnClickListener() {
                    // Retry simply reruns the list request with the same query and offset.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getStartList();
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alert = builder.create();

        AlertDialog.Builder builderSelect = new AlertDialog.Builder(this);
        builderSelect.setTitle("Внимание")
                .setMessage("Сервер временно не доступен либо у вас проблемы с интернетом, попробуйте повторить!")
                .setCancelable(false)
                .setNegativeButton("Хорошо", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertSelect = builderSelect.create();


        recyclerList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Keeps up to 13 spare views of view type 0 for reuse.
        recyclerList.getRecycledViewPool().setMaxRecycledViews(0, 13);
        recyclerList.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerList.getItemAnimator()).setSupportsChangeAnimations(false);

        receiptsAdapter = new ReceiptsAdapter(recyclerList, listElements, getApplicationContext());
        recyclerList.setAdapter(receiptsAdapter);
        receiptsAdapter.setOnLoadMoreListener(new ReceiptsAdapter.LoadMoreItems() {
            @Override
            public void onLoadMore() {
                getStartList();
            }
        });

        receiptsAdapter.onClickListener(new ReceiptsAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                getRecept(position);
            }
        });
    }

    /**
     * Looks up the tapped element's id, posts it to getOne, and on a valid JSON reply starts
     * full_info_recept with that JSON and the locale.
     */
    public void getRecept(int position) {
        String id;
        LoadAnimation.setVisibility(View.VISIBLE);
        // A position outside listElements lands in the catch, which hides the loader and shows
        // alertSelect, but the request below is still sent.
        try {
            id = String.valueOf(listElements.get(position).id);
        } catch (Exception e) {
            LoadAnimation.setVisibility(View.GONE);
            if (!alertSelect.isShowing()) {
                alertSelect.show();
            }

            id = "144";

        }
        // For example, id 7 gives {"id":7}, which is then encoded unless encode_url is false.
        String idQuery = "{\"id\":" + id + "}";
        if (encode_url) idQuery = query.syxmeEncode(idQuery);

        new http(new res() {
            @Override
            public void processFinish(String[] result) {
                JSONObject object;
                // result[0] carries either the error marker or the response body.
                if (result[0] == "ERROR") {
                    Log.d("Internet", "BAD");
                    if (!alertSelect.isShowing()) {
                        alertSelect.show();
                    }
                    LoadAnimation.setVisibility(View.GONE);
                    return;
                }

                // A reply that is not a JSON object shows alertSelect and starts no activity.
                try {
                    object = new JSONObject(result[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!alertSelect.isShowing()) {
                        alertSelect.show();
                    }
                    LoadAnimation.setVisibility(View.GONE);
                    return;
                }


                Intent intent = new Intent(ActivityListRecept.this, full_info_recept.class);
                intent.putExtra("select_item", object.toString());
                intent.putExtra("CURRENT_LOCALE", CURRENT_LOCALE);
                startActivity(intent);
                LoadAnimation.setVisibility(View.GONE);
            }
        }).execute(server + "/api/v4/recepts/getOne", "POST", "q=" + idQuery, "", "{locale:" + CURRENT_LOCALE + ",androidID:" + androidID + "}");
    }

    /**
     * Fetches the next batch for query, appends it to listElements and updates the adapter, the
     * empty-list label and the loader.
     */
    public void getStartList() {
        if (isZeroSend) return;

        if (load_list) {
            System.out.println("load_l8pist");
            return;
        }
        // The offset is the count already held, so with 20 items loaded the server is asked for
        // items from 20 on.
        query.offset = listElements.size();
        load_list = true;

        new http(new res() {

            @Override
            public void processFinish(String[] result) {
                ArrayList<ListElement> items;

                if (result[0] == "ERROR") {
                    Log.d("Internet", "BAD");
                    load_list = false;
                    if (!alert.isShowing()) {
                        alert.show();
                    }
                    return;
                }
                try {
                    Type type = new TypeToken<ArrayList<ListElement>>() {
                    }.getType();
                    // An exception from parsing or from any step after it goes to the catch below,
                    // which shows alert and the empty label.
                    items = gson.fromJson(result[0], type);

                    // An empty batch marks the end of the data, so no further pages are requested.
                    if (items.size() == 0) isZeroSend = true;

                    System.out.println("itemsSize::" + items.size());
                    // Taken before addAll so the inserted range is exact, as in 20 held and 10 new
                    // giving positions 20 to 29.
                    int positionStart = listElements.size();
                    listElements.addAll(items);


                    receiptsAdapter.notifyItemRangeInserted(positionStart, items.size());
                    // Clears the adapter's flag so it can report the next load-more.
                    receiptsAdapter.isLoading = false;
                    load_list = false;
                    if (listElements.size() == 0) {
                        receptNone.setVisibility(View.VISIBLE);
                    } else {
                        receptNone.setVisibility(View.INVISIBLE);
                    }
                } catch (
                        Exception e) {
                    e.printStackTrace();
                    load_list = false;
                    receptNone.setVisibility(View.VISIBLE);
                    if (!alert.isShowing()) {
                        alert.show();
                    }
                    return;
                }


                // Only reached after a successful append, because both error branches return
                // before it.
                LoadAnimation.setVisibility(View.GONE);

            }
        }).

                execute(server + "/api/v4/recepts/get", "POST", "q=" + query.getQuery(encode_url), "", "{locale:" + CURRENT_LOCALE + ",androidID:" + androidID + "}");
    }
}
