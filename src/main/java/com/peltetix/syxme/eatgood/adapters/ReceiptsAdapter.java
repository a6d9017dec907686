/*
 * Binds a list of recipe entries to rows of a RecyclerView and asks for more data as the user
 * nears the end of the list. The constructor adds a scroll listener to the given RecyclerView.
 * When the last visible row comes within ten rows of the end, the listener calls the LoadMoreItems
 * callback and then raises isLoading, which holds off further calls while it stays true.
 * onBindViewHolder fills a MainHolder from a ListElement and loads the first gallery picture
 * through ImageLoader using galleryUrl. It also tags the row with its position so one shared click
 * listener can report that position to ClickListener.
 */
package com.peltetix.syxme.eatgood.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltetix.syxme.eatgood.R;
import com.peltetix.syxme.eatgood.data.ListElement;
import com.peltetix.syxme.eatgood.imageutils.ImageLoader;

import java.util.ArrayList;

public class ReceiptsAdapter extends RecyclerView.Adapter<ReceiptsAdapter.MainHolder> {

    private final ArrayList<ListElement> items;
    private LoadMoreItems onLoadMoreListener;
    private ClickListener clickListener;
    private Context context;
    public boolean is_need_scrollLoad=true;
    public boolean is_loading = false;
    private int totalItemCount;
    private int lastVisibleItem;
    public boolean isLoading = true;
    private final int visibleThreshold = 10;
    private final int default_image = R.drawable.placeholder;

    private ImageLoader imgLoader;

    public ReceiptsAdapter(RecyclerView recyclerView, ArrayList<ListElement> items, Context context) {
        this.items = items;
        this.context = context;
        this.imgLoader = new ImageLoader(context);


        // The RecyclerView must already have a LinearLayoutManager set before this constructor
        // runs, because the cast here and the getItemCount calls on every scroll rely on it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // Example: with 30 items and row 20 the last visible, 30 <= 20 + 10 holds, so a
                // load is requested; with row 19 last visible it does not.
                if (is_need_scrollLoad){
                    if (!isLoading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }

            }
        });
    }

    public void onClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setOnLoadMoreListener(LoadMoreItems onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    public void completeLoad() {
        is_loading = false;
    }
    public void startLoad() {
        is_loading = true;
    }
    @Override
    public ReceiptsAdapter.MainHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_product, parent, false);
        return new ReceiptsAdapter.MainHolder(row);
    }


    @Override
    public void onBindViewHolder(ReceiptsAdapter.MainHolder holder, int position) {
        ListElement p = items.get(position);
        holder.name.setText(p.name);
        holder.description.setText(p.desctiption);
        // Category names are joined with " - ", so [Soup, Hot] shows "Soup - Hot"; cats, time and
        // gallery must be non-null when a row is bound.
        holder.catList.setText(TextUtils.join(" - ", p.cats));
        holder.like_dis.setText("👍"+p.like+" 👎"+p.dislike);
        // The cooking-time part is appended only when time is non-empty.
        if (p.time.length()>0)
            holder.info.setText(p.ingredients+" ИНГРЕДИЕНТОВ  |  🍲"+p.porce+" ПОРЦИЙ   🕑"+p.time);
        else
            holder.info.setText(p.ingredients+" ИНГРЕДИЕНТОВ  |  🍲"+p.porce+" ПОРЦИЙ");
        // Only the first gallery picture is shown. With an empty gallery the placeholder is set
        // directly, which also replaces any picture left in a recycled row.
        if (p.gallery.size()>0){
            String item= p.gallery.get(0);
            imgLoader.DisplayImage(R.drawable.placeholder,galleryUrl(item), holder.image);
        }else{
            holder.image.setImageResource(R.drawable.placeholder);
        }
        // All rows share one listener, which reads back the position stored as the tag, so
        // onClickListener must be called before rows can be tapped.
        holder.item.setOnClickListener(viewClickListener);
        holder.item.setTag(position);
    }

    /** The gallery server's url of a picture, ".jpg" replaced by ".png". */
    public static String galleryUrl(String item) {
        // The base comes from the eatgood.gallery system property when it is set, else from the
        // built-in default. For example, "pie.jpg" becomes base + "/data/gallery/pie.png", and
        // every ".jpg" in the name is replaced.
        return System.getProperty("eatgood.gallery", "http://203.0.113.10:7722")+"/data/gallery/"+item.replace(".jpg",".png");
    }

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickListener.onClick((Integer) v.getTag());
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the views of one recycler_product row, looked up once per inflated row so binding does
     * not search the layout again.
     */
    public static class MainHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        TextView like_dis;
        TextView info, catList;
        FrameLayout item;
        ImageView image;


        MainHolder(View v) {
            super(v);

            this.name = v.findViewById(R.id.name);
            this.info = v.findViewById(R.id.info);
            this.catList = v.findViewById(R.id.catList);
            this.description = v.findViewById(R.id.desctiption);
            this.like_dis = v.findViewById(R.id.like_dis);
            this.item = v.findViewById(R.id.item);
            this.image = v.findViewById(R.id.image);
        }

    }

    public interface ClickListener {
        void onClick(int pos);
    }

    public interface LoadMoreItems {
        void onLoadMore();
    }
}
