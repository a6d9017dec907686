/*
 * Robolectric tests of the recipe list screen against the stub server started by AppTest. They
 * cover the first page and its pictures, paging by offset until an empty page, the notice for no
 * results, retry after a failed load, and opening one recipe, both when it succeeds and when it
 * fails. listOf gives each list a fresh androidID, so offsets and requestsOf see only that
 * instance's requests. await drives the main looper until the background replies have been
 * handled.
 */
package com.peltetix.syxme.eatgood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.peltetix.syxme.eatgood.needClass.SelectQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ActivityListReceptTest extends AppTest {
    /**
     * True once the view holds a bitmap 48 pixels wide, the width these tests take as the
     * downloaded gallery picture rather than the placeholder.
     */
    static boolean showsGalleryPicture(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48;
    }

    static ActivityListRecept listOf(String... ct) {
        SelectQuery query = new SelectQuery();
        query.ct.addAll(Arrays.asList(ct));
        // System.nanoTime makes the androidID unique per instance, so requests still coming from
        // earlier tests are not counted; the filter goes in as a Serializable extra.
        Intent intent = new Intent().putExtra("androidID", String.valueOf(System.nanoTime())).putExtra("CURRENT_LOCALE", "en").putExtra("query", query);
        return Robolectric.buildActivity(ActivityListRecept.class, intent).setup().get();
    }

    @Test
    public void listShowsTheRecipesWithTheirPictures() throws Exception {
        ActivityListRecept list = openList(startMain());
        // Rows exist only after the reply from the background request has been handled on the main
        // looper.
        await(() -> list.recyclerList.findViewHolderForAdapterPosition(0) != null);
        View row = list.recyclerList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Щи <b>по-уральски</b>", text(row, R.id.name));
        assertEquals("Кислые щи с перловкой", text(row, R.id.desctiption));
        assertEquals("Первые блюда - Супы - Русская", text(row, R.id.catList));
        assertEquals("👍27 👎1", text(row, R.id.like_dis));
        assertEquals("8 ИНГРЕДИЕНТОВ  |  🍲3 ПОРЦИЙ   🕑1 ч 30 мин", text(row, R.id.info));
        assertEquals(View.GONE, list.LoadAnimation.getVisibility());
        assertEquals(0, (int) offsets(list.androidID).get(0));
        await(() -> showsGalleryPicture((ImageView) row.findViewById(R.id.image)));
    }

    @Test
    public void scrollingLoadsTheNextPagesUntilAnEmptyOne() throws Exception {
        ActivityListRecept list = openList(startMain());
        // For the empty filter the served data has 12 recipes: offset 0 returns ten and offset 10
        // the last two, the last with id 112.
        await(() -> list.listElements.size() == 12);
        assertEquals(112, list.listElements.get(11).id);
        list.recyclerList.scrollToPosition(11);
        // Reaching the last row asks for offset 12, which comes back empty and sets isZeroSend.
        await(() -> list.isZeroSend && !list.load_list);
        list.recyclerList.scrollToPosition(0);
        // A condition that is true at once just idles the main looper one time, so the scroll gets
        // handled.
        await(() -> true);
        list.recyclerList.scrollToPosition(11);
        await(() -> true);
        // After the empty page, scrolling to the end again sends nothing more: the offsets stay 0,
        // 10, 12 and the list keeps 12 rows.
        assertFalse(list.load_list);
        assertEquals(Arrays.asList(0, 10, 12), offsets(list.androidID));
        assertEquals(12, list.listElements.size());
    }

    @Test
    public void noRecipesShowsTheNotice() throws Exception {
        ActivityListRecept list = listOf("Выпечка", "Японская");
        await(() -> list.isZeroSend);
        assertEquals(View.VISIBLE, list.receptNone.getVisibility());
    }

    @Test
    public void failedListShowsTheAlertAndRetryRequestsAgain() throws Exception {
        System.setProperty("eatgood.server", deadServer());
        ActivityListRecept list = listOf();
        await(() -> list.alert.isShowing());
        // Retry reads the activity's server field, so pointing it at the live server makes the
        // second attempt succeed.
        list.server = url;
        list.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.listElements.size() >= 10);
    }

    @Test
    public void tapOpensTheRecipeDetails() throws Exception {
        ActivityListRecept list = listOf("Супы");
        await(() -> list.recyclerList.findViewHolderForAdapterPosition(0) != null);
        list.recyclerList.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(full_info_recept.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, new JSONObject(intent.getStringExtra("select_item")).getInt("id"));
        // The getOne body is q= followed by {"id":101} URL-encoded, sent with the list's locale
        // and androidID headers.
        assertTrue(requests.contains("/api/v4/recepts/getOne en " + list.androidID + " q=%7B%22id%22%3A101%7D"));

        full_info_recept details = Robolectric.buildActivity(full_info_recept.class, intent).setup().get();
        View screen = details.getWindow().getDecorView();
        // The list row shows the name's <b> tags as text, but the detail screen shows the name
        // without them.
        assertEquals("Щи по-уральски", text(screen, R.id.name));
        assertEquals("Кислые щи с перловкой", text(screen, R.id.desctiption));
        assertEquals("Первые блюда - Супы - Русская", text(screen, R.id.catList));
        await(() -> showsGalleryPicture((ImageView) screen.findViewById(R.id.image)));
    }

    @Test
    public void failedTapShowsTheAlert() throws Exception {
        ActivityListRecept list = listOf("Супы");
        await(() -> list.recyclerList.findViewHolderForAdapterPosition(0) != null);
        // Only the tap's request goes to the dead address, because the rows are already loaded.
        list.server = deadServer();
        list.recyclerList.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> list.alertSelect.isShowing());
        assertEquals(View.GONE, list.LoadAnimation.getVisibility());
        assertNull(shadowOf(list).peekNextStartedActivity());
    }
}
