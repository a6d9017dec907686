/*
 * Robolectric tests of two views that need no server: CustomList's rows built from a JSON array,
 * and the border and clipping drawn by RoundedShadowedLayout. The drawing test records the canvas
 * calls the card makes instead of reading pixels, and compares them in order.
 */
package com.peltetix.syxme.eatgood;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.peltetix.syxme.eatgood.helpers.RoundedShadowedLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewsTest extends AppTest {
    /**
     * A bare activity is enough as a context for the adapter and for inflation.
     */
    static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void customListShowsTheRowsOfItsArray() throws Exception {
        JSONArray recipes = new JSONArray("[{\"id\":1,\"name\":\"Щи <b>по-уральски</b>\",\"gallery\":[\"soup.jpg\"],\"like\":5,\"dislike\":2,\"desctiption\":\"\"},"
                + "{\"id\":2,\"name\":\"Сырники\",\"gallery\":[],\"like\":0,\"dislike\":0,\"desctiption\":\"Из творога\"},"
                + "{\"name\":\"Блины\"}, {}]");
        // Rows come from the array as given, and any of id, gallery, likes or description may be
        // missing.
        CustomList adapter = new CustomList(activity(), recipes);
        assertEquals(4, adapter.getCount());
        View first = adapter.getView(0, null, null);
        // The HTML tags in the name are not shown as text.
        assertEquals("Щи по-уральски", text(first, R.id.name));
        assertEquals("\uD83D\uDC4D5 \uD83D\uDC4E2", text(first, R.id.like_dis));
        // An empty description hides its view, and a non-empty one shows it.
        assertEquals(View.GONE, first.findViewById(R.id.desctiption).getVisibility());
        View second = adapter.getView(1, null, null);
        assertEquals(View.VISIBLE, second.findViewById(R.id.desctiption).getVisibility());
        assertEquals("Из творога", text(second, R.id.desctiption));
        // A row that lacks fields shows what it has, with no description.
        View third = adapter.getView(2, null, null);
        assertEquals("Блины", text(third, R.id.name));
        assertEquals("\uD83D\uDC4D0 \uD83D\uDC4E0", text(third, R.id.like_dis));
        assertEquals(View.GONE, third.findViewById(R.id.desctiption).getVisibility());
        // An empty object gives an empty name.
        assertEquals("", text(adapter.getView(3, null, null), R.id.name));
    }

    /** Draws the card and gives what it drew: the mask, and the border's colour and rectangle. */
    static List<Object> draw(RoundedShadowedLayout card) {
        final List<Object> drawn = new ArrayList<>();
        // This Canvas subclass only records what is drawn: a rounded rectangle adds its paint
        // colour and a copy of its rectangle, and a bitmap adds its size and blend mode.
        card.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn.add(paint.getColor());
                // The copy keeps the record fixed even if the card reuses the object for later
                // draws.
                drawn.add(new RectF(rect));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight() + " " + paint.getBlendMode());
            }
        });
        return drawn;
    }

    @Test
    public void roundedLayoutDrawsItsBorderAndClipsToIt() {
        RoundedShadowedLayout card = (RoundedShadowedLayout) LayoutInflater.from(activity()).inflate(R.layout.recycler_product, null);
        // Measured and laid out as a parent would do it, since the card's mask and border follow
        // its size.
        card.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 200, 100);
        String mask = "200x100 " + BlendMode.DST_IN;
        // At 200 by 100 the card draws the mask with DST_IN, then the grey border inset half a
        // pixel (0.5 to 199.5 across, 0.5 to 99.5 down), then the mask again.
        assertEquals(Arrays.asList(mask, 0xff919191, new RectF(0.5f, 0.5f, 199.5f, 99.5f), mask), draw(card));
        card.itemSelect();
        // Index 1 holds the border colour, because the mask comes first.
        assertEquals(0xff1565c0, draw(card).get(1));
        card.itemUnselect();
        assertEquals(0xff919191, draw(card).get(1));
        card.setBorderColor("#ff2e7d32");
        assertEquals(0xff2e7d32, draw(card).get(1));
        // With no height there is nothing to mask: the card draws its border alone.
        card.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 200, 0);
        // With height 0 there is no mask, so the colour moves to index 0, and the rectangle's
        // bottom is 0 minus 0.5, which is -0.5.
        assertEquals(Arrays.asList(0xff2e7d32, new RectF(0.5f, 0.5f, 199.5f, -0.5f)), draw(card));
    }
}
