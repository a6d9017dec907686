/*
 * Robolectric tests of the start screen Main against the stub server. They cover loading the menu
 * into the spinners, reusing the cached menu on a later start, and a cached first category without
 * subcategories. They also cover retry after a failed load, the recipe count on the button as the
 * filter changes, the filter handed to the recipe list, raw bodies under the ja locale, and
 * isInteger. Counts and names are those of the served recipe data.
 */
package com.peltetix.syxme.eatgood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.peltetix.syxme.eatgood.needClass.SelectQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

public class MainTest extends AppTest {
    @Test
    public void startLoadsTheMenuIntoTheSpinners() throws Exception {
        Main main = startMain();
        // Four categories and five cuisines come from the served menu; the subcategory spinner
        // holds the first category's single entry.
        assertEquals(4, main.spinner_category.getCount());
        assertEquals(1, main.spinner_subcategory.getCount());
        assertEquals(5, main.spinner_kuhna.getCount());
        assertEquals("Любое меню", main.spinner_menu.getSelectedItem());
        assertEquals(View.INVISIBLE, main.progressBar.getVisibility());
        assertEquals("/api/v4/data/get en " + main.androidID + " ", requestsOf(main.androidID).get(0));
    }

    @Test
    public void nextStartFillsTheSpinnersFromTheCacheWithoutARequest() throws Exception {
        startMain();
        // Built without the launch intent, it reads the SharedPreferences saved by the first
        // start, so its spinners are filled without a menu request.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(4, again.spinner_category.getCount());
        // AsyncTask sends one request after another: a menu request would come before this count.
        again.spinner_kuhna.setSelection(2);
        await(() -> again.loadBtn.getText().toString().equals("Показать рецепт (2)"));
        for (String request : requestsOf(again.androidID)) {
            assertFalse(request, request.startsWith("/api/v4/data/get"));
        }
    }

    @Test
    public void aFirstCategoryWithoutSubcategoriesLeavesTheirSpinnerEmpty() throws Exception {
        // A cached list of one entry with only a name, followed by null, stored under category,
        // kuhni and menu in mypref. The spinner shows that one entry, and the subcategory spinner
        // shows nothing.
        String one = "[{\"name\":\"Любое\"},null]";
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit()
                .putString("category", one).putString("kuhni", one).putString("menu", one).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(1, main.spinner_category.getCount());
        assertEquals(0, main.spinner_subcategory.getCount());
    }

    @Test
    public void failedLoadShowsTheAlertAndRetryLoadsAgain() throws Exception {
        // Set before the activity exists, so the first menu request fails and the spinners stay
        // empty.
        System.setProperty("eatgood.server", deadServer());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> main.alert.isShowing());
        assertEquals(0, main.spinner_category.getCount());
        main.server = url;
        main.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> main.spinner_category.getCount() == 4);
    }

    @Test
    public void choosingACategoryFillsItsSubcategories() throws Exception {
        Main main = startMain();
        main.spinner_category.setSelection(1);
        // Category 1 gives three subcategory entries: the "any" entry first, then its two
        // subcategories.
        await(() -> main.spinner_subcategory.getCount() == 3);
        assertEquals(Arrays.asList("Любая подкатегория", "Супы", "Борщи"), main.dataSubCategory);
    }

    @Test
    public void countFollowsStartSpinnersWordsAndStepPhotoSwitch() throws Exception {
        Main main = startMain();
        // With no filter the count is 12. Cuisine 2 narrows it to 2, the word постный to 1, and
        // the step-photo switch to 0.
        await(() -> main.loadBtn.getText().toString().equals("Показать рецепт (12)"));
        main.spinner_kuhna.setSelection(2);
        await(() -> main.loadBtn.getText().toString().equals("Показать рецепт (2)"));
        // Index 1 is the count query that follows the menu request; under en the q value is
        // URL-encoded, so it starts with the encoded brace %7B.
        String count = requestsOf(main.androidID).get(1);
        assertTrue(count, count.startsWith("/api/v4/recepts/get en " + main.androidID + " q=%7B"));
        main.words.setText("постный");
        await(() -> main.loadBtn.getText().toString().equals("Показать рецепт (1)"));
        main.switch_button.setChecked(true);
        await(() -> main.loadBtn.getText().toString().equals("Показать рецепт (0)"));
        assertEquals(1, main.query.oi);
    }

    @Test
    public void buttonOpensTheListWithTheFilter() throws Exception {
        Main main = startMain();
        main.spinner_category.setSelection(1);
        await(() -> main.spinner_subcategory.getCount() == 3);
        main.spinner_subcategory.setSelection(2);
        main.spinner_menu.setSelection(1);
        await(() -> main.spinner_menu.getSelectedItemPosition() == 1);
        Intent intent = pressButton(main);
        assertEquals(main.androidID, intent.getStringExtra("androidID"));
        assertEquals("en", intent.getStringExtra("CURRENT_LOCALE"));
        SelectQuery query = (SelectQuery) intent.getSerializableExtra("query");
        // ct carries the chosen subcategory in place of its category, then the menu; the untouched
        // cuisine spinner adds no name.
        assertEquals(Arrays.asList("Борщи", "Постное"), query.ct);
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseSendsTheBodiesWithoutEncoding() throws Exception {
        Main main = startMain();
        // Under the ja locale Main turns URL-encoding off, so bodies go out as raw JSON.
        assertFalse(main.encode_url);
        main.spinner_kuhna.setSelection(2);
        await(() -> main.loadBtn.getText().toString().equals("Показать рецепт (2)"));
        ActivityListRecept list = openList(main);
        await(() -> list.listElements.size() == 2);
        List<String> sent = requestsOf(main.androidID);
        // The sublist skips the menu request, whose body is empty; every count and list request
        // after it starts with q={".
        for (String request : sent.subList(1, sent.size())) {
            assertTrue(request, request.startsWith("/api/v4/recepts/get ja " + main.androidID + " q={\""));
        }
    }

    @Test
    public void isIntegerTakesOnlyWholeNumbers() {
        assertTrue(Main.isInteger("12"));
        assertTrue(Main.isInteger("-3"));
        // Empty text, a lone minus, an inner minus and brackets are rejected, while digits with an
        // optional leading minus pass.
        assertFalse(Main.isInteger(""));
        assertFalse(Main.isInteger("-"));
        assertFalse(Main.isInteger("1-2"));
        assertFalse(Main.isInteger("[]"));
    }
}
