/*
 * Robolectric tests of the Favorites tab, each run against a fresh copy of the data. Each test
 * saves a recipe from its details screen, which it opens through the Recent tab. It then switches
 * the pager to the Favorites tab and checks the list, the empty panel, removal, or opening by key.
 */
package com.Brirofen.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {
    @Rule
    public Fixture fixture = new Fixture();

    /** Saves the recipe from its details menu, then shows the Favorites tab of main. */
    private static RecyclerView saveAndShowFavorites(MainActivity main, String title) {
        // Opens the recipe the way a user would, from the Recent list, so the details screen gets
        // the intent extras that list builds.
        Intent intent = Fixture.tap(main, Fixture.tab(main, 0), title);
        RecipeDetailsActivity details = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup().get();
        Fixture.idle();
        shadowOf(details).clickMenuItem(R.id.saved);
        Fixture.idle();
        assertEquals("Added to favorites", Fixture.snackbar(details));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        Fixture.idle();
        return Fixture.tab(main, 3);
    }

    @Test
    public void recipeSavedFromItsDetailsShowsWhenTheTabIsShownAgain() {
        MainActivity main = Fixture.main();
        // All four tabs exist from the start because MainActivity keeps three offscreen pages, so
        // the Favorites view is there before it is shown.
        View noData = main.getSupportFragmentManager().getFragments().get(3).requireView().findViewById(R.id.no_layout);
        assertEquals(View.VISIBLE, noData.getVisibility());

        RecyclerView favorites = saveAndShowFavorites(main, "Pancakes");
        assertEquals(Collections.singletonList("Pancakes"), Fixture.titles(favorites));
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void favouriteButtonRemovesTheRowAtOnce() {
        MainActivity main = Fixture.main();
        RecyclerView favorites = saveAndShowFavorites(main, "Pancakes");

        Fixture.row(favorites, 0).findViewById(R.id.favorite).performClick();
        Fixture.idle();
        assertEquals("Removed from favorites", Fixture.snackbar(main));
        assertEquals(0, favorites.getAdapter().getItemCount());
        // Removal also clears the favourite marker on the Recent list and the stored preference.
        // The default x proves the preference key exists with an empty value.
        assertEquals("", RecentFragmentTest.favourites(main));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("favoritePancakes", "x"));
    }

    @Test
    public void tapOpensTheSavedRecipeByItsKey() {
        MainActivity main = Fixture.main();
        RecyclerView favorites = saveAndShowFavorites(main, "Lentil Curry");

        Intent details = Fixture.tap(main, favorites, "Lentil Curry");
        assertEquals(RecipeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The key saved in the favourite row is what the tap passes as p.
        assertEquals("5", details.getStringExtra("p"));
        assertEquals("lentilCurry5", details.getStringExtra("video_url"));
        assertTrue(details.getStringExtra("direction").contains("coconut"));
    }
}
