/*
 * Robolectric tests of RecipesListActivity reached from MainActivity's category and chef tabs,
 * from the search action, and from intents built directly. They check the title, row order, empty
 * results, the sort dialog and its stored choice, favourites and navigation. The open helper
 * builds and idles the activity for an intent, titles reads the row titles, search submits a query
 * through MainActivity's SearchView and returns the intent that starts, and find walks a view tree
 * by class.
 */
package com.Brirofen.recipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecipesListActivityTest {
    @Rule
    public Fixture fixture = new Fixture();

    static RecipesListActivity open(Intent intent) {
        RecipesListActivity list = Robolectric.buildActivity(RecipesListActivity.class, intent).setup().get();
        Fixture.idle();
        return list;
    }

    static List<String> titles(RecipesListActivity list) {
        return Fixture.titles(list.findViewById(R.id.list));
    }

    @Test
    public void categoryTabOpensTheRecipesOfThatCategory() {
        MainActivity main = Fixture.main();
        // The category tab passes its key as extra p. Savory has key "1" and lists three recipes
        // in the default order.
        Intent intent = Fixture.tap(main, Fixture.tab(main, 1), "Savory");
        assertEquals("1", intent.getStringExtra("p"));

        RecipesListActivity list = open(intent);
        assertEquals("Savory", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Lentil Curry", "Garden Salad", "Tomato Soup"), titles(list));
    }

    @Test
    public void chefTabOpensTheRecipesOfThatChefWithTheAdOnEveryThirdTap() {
        MainActivity main = Fixture.main();
        RecyclerView chefs = Fixture.tab(main, 2);
        // This test taps the chef tab three times. The first tap opens that chef's two recipes;
        // the third finds the App counter back at 1 and still returns the intent with chef_id 1.
        Intent intent = Fixture.tap(main, chefs, "Ben Cook");

        RecipesListActivity list = open(intent);
        assertEquals("Ben Cook", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Garden Salad", "Pancakes"), titles(list));

        Fixture.tap(main, chefs, "Ann Baker");
        Intent afterAd = Fixture.tap(main, chefs, "Ann Baker");
        assertEquals(1, afterAd.getIntExtra("chef_id", 0));
        assertEquals(1, ((App) RuntimeEnvironment.getApplication()).getCounter());
    }

    @Test
    public void searchFindsTitlesDirectionsAndIngredientsIgnoringCase() {
        // Matching ignores case and looks beyond titles: TOMATO also finds Garden Salad. A query
        // with no match leaves the adapter empty and shows no_layout.
        RecipesListActivity list = open(search("TOMATO"));
        assertEquals("Search results for TOMATO", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Garden Salad", "Tomato Soup"), titles(list));
        assertEquals(View.GONE, list.findViewById(R.id.no_layout).getVisibility());

        RecipesListActivity none = open(search("sushi"));
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_layout).getVisibility());
    }

    @Test
    public void sortChoiceReordersTheListChangesTheIconAndIsKept() {
        // A category intent needs only p and title, so it can be built without going through
        // MainActivity.
        Intent category = new Intent().putExtra("p", "1").putExtra("title", "Savory");
        RecipesListActivity list = open(category);

        // Sorting Savory by views gives Garden Salad, Tomato Soup, Lentil Curry. Sorting by rating
        // gives Tomato Soup, Lentil Curry, Garden Salad and stores sortBy as 2. The action icon
        // follows each choice.
        sort(list, R.id.sortViews);
        assertEquals(Arrays.asList("Garden Salad", "Tomato Soup", "Lentil Curry"), titles(list));
        assertEquals(R.drawable.views, sortIcon(list));

        sort(list, R.id.sortRating);
        assertEquals(Arrays.asList("Tomato Soup", "Lentil Curry", "Garden Salad"), titles(list));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(list).getInt("sortBy", 0));
        assertEquals(R.drawable.rating, sortIcon(list));

        // Lists opened afterwards, whether by category or by search, start in the stored rating
        // order, so the preference applies to every kind of list.
        RecipesListActivity again = open(category);
        assertEquals(Arrays.asList("Tomato Soup", "Lentil Curry", "Garden Salad"), titles(again));
        assertEquals(Arrays.asList("Chocolate Cake", "Tomato Soup", "Lentil Curry", "Garden Salad", "Pancakes"),
                titles(open(search("in"))));
    }

    @Test
    public void listRowTogglesTheFavouriteAndOpensItsRecipe() {
        RecipesListActivity list = open(new Intent().putExtra("p", "1").putExtra("title", "Savory"));
        RecyclerView rows = list.findViewById(R.id.list);

        Fixture.row(rows, 1).findViewById(R.id.favorite).performClick();
        Fixture.idle();
        assertEquals("Added to favorites", Fixture.snackbar(list));
        assertEquals("Garden Salad|3", RecentFragmentTest.favourites(list));

        Intent details = Fixture.tap(list, rows, "Garden Salad");
        assertEquals("3", details.getStringExtra("p"));
        assertEquals("Garden Salad", details.getStringExtra("title"));
    }

    @Test
    public void reusedRowShowsTheStarsOfARatedRecipe() {
        RecipesListActivity list = open(new Intent().putExtra("p", "2").putExtra("title", "Sweet"));
        RecipesAdapter adapter = (RecipesAdapter) ((RecyclerView) list.findViewById(R.id.list)).getAdapter();
        // One holder is bound first to an unrated row, which hides the stars, and then to a rated
        // one. The bar must become visible again at 5, so binding has to set visibility both ways.
        RecipeHolder holder = adapter.createViewHolder(list.findViewById(R.id.list), 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.ratingBar.getVisibility());
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.ratingBar.getVisibility());
        assertEquals(5f, holder.ratingBar.getRating(), 0.01f);
    }

    @Test
    public void searchRowSavesTheFavouriteUnderTheRecipeKey() {
        RecipesListActivity list = open(search("tomato"));
        // Row 0 of the tomato search is Garden Salad, and it is saved under key 3, the same key a
        // category row uses.
        Fixture.row(list.findViewById(R.id.list), 0).findViewById(R.id.favorite).performClick();
        Fixture.idle();
        assertEquals("Garden Salad|3", RecentFragmentTest.favourites(list));
    }

    @Test
    public void upAndBackGoToMainActivity() {
        RecipesListActivity list = open(new Intent().putExtra("p", "2").putExtra("title", "Sweet"));
        // Both Up and Back must start MainActivity.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Submits a search from MainActivity's search action and returns the intent it starts. */
    static Intent search(String text) {
        MainActivity main = Fixture.main();
        find(main.getWindow().getDecorView(), SearchView.class).setQuery(text, true);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first and pre-order: returns the view itself if it matches, otherwise the first match
     * among its children in order, or null when the tree holds none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idles after opening the dialog so it is the latest dialog, then idles again after the click
     * so the list has been reordered before the caller asserts.
     */
    private static void sort(RecipesListActivity list, int option) {
        shadowOf(list).clickMenuItem(R.id.action_sort);
        Fixture.idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        Fixture.idle();
    }

    /**
     * Returns the resource id the sort action's icon was created from, which changes with the
     * chosen order.
     */
    private static int sortIcon(RecipesListActivity list) {
        ActionMenuItemView item = list.getWindow().getDecorView().findViewById(R.id.action_sort);
        return shadowOf(item.getItemData().getIcon()).getCreatedFromResId();
    }
}
