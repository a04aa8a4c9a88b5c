/*
 * Walks the products screen of the main activity from the category list to product details and
 * back, with a pregnant profile set up before the activity starts. The list is grouped: each
 * category title is followed by the names and descriptions of its products, all read in screen
 * order through AppHost.visibleTexts.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.views.BuebchenActionBar;

public class ProductsTest extends AppTestCase {

    @Test
    public void catalogueFilterSearchHeartAndDetails() {
        pregnantProfile(20);
        startMain();
        assertTrue(openMenu(5, 0) instanceof ProductsFragment);
        ListView categories = (ListView) view(R.id.categories_list_view);
        // The reader yields four categories, and the list shows them after the whole-catalogue
        // row.
        assertEquals(Arrays.asList("Вся продукция", "В период беременности", "Уход за кожей", "Кормление", "Аксессуары"),
                AppHost.visibleTexts(categories));
        ListView list = (ListView) view(R.id.products_list_view);
        assertEquals(Arrays.asList("В период беременности", "Крем от растяжек"), AppHost.visibleTexts(list).subList(0, 2));

        // Position 2 is "Уход за кожей": its title plus two products, each with a name and a
        // description, give five texts.
        categories.performItemClick(categories.getChildAt(2), 2, 0);
        idle();
        assertEquals(Arrays.asList("Уход за кожей", "Детский шампунь", "Мягко очищает волосы и кожу головы малыша, не щиплет глаза.",
                "Детский крем", "Защищает нежную кожу малыша от раздражения под подгузником."), AppHost.visibleTexts(list));

        // the search looks through the whole catalogue and groups what it finds by category
        BuebchenActionBar bar = (BuebchenActionBar) view(R.id.products_action_bar);
        bar.rightButton.performClick();
        bar.searchField.setText("Бутылочка");
        bar.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(Arrays.asList("Кормление", "Бутылочка для кормления", "Бутылочка 150 мл с силиконовой соской для малышей с рождения.",
                "Бутылочка с ручками", "Бутылочка 300 мл с ручками, удобная для малышей от 6 месяцев."), AppHost.visibleTexts(list));

        ((ViewGroup) list.getChildAt(0).findViewById(R.id.products_row_items_container)).getChildAt(0).performClick();
        idle();
        assertTrue(shown() instanceof ProductDetailsFragment);
        assertEquals(Arrays.asList("О продукте", "Кормление", "Бутылочка для кормления",
                "Бутылочка 150 мл с силиконовой соской для малышей с рождения."), AppHost.visibleTexts(shown().getView()));
        view(R.id.details_heart_image_view).performClick();
        assertEquals("1", ((TextView) view(R.id.menu_favorits_button)).getText().toString());

        main.onBackPressed();
        idle();
        // Back returns to the search result, one group of two products, which is still five texts.
        assertEquals(5, AppHost.visibleTexts(list).size());
        // the picked category is kept for the next visit
        openMenu(5, 1);
        // Leaving and reopening the menu item shows the category picked before the search, not the
        // search result.
        openMenu(5, 0);
        assertEquals("Уход за кожей", AppHost.visibleTexts(view(R.id.products_list_view)).get(0));
    }
}
