/*
 * Robolectric tests of the Recent tab rows in MainActivity: star display, a favourite toggle that
 * writes both shared preferences and the local favourites database, taps that open
 * RecipeDetailsActivity while the App counter decides when the ad comes first, and the toast shown
 * without a network. The favourites helper reads the local database back as text and is reused by
 * RecipesListActivityTest.
 */
package com.Brirofen.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.Brirofen.recipes.favorite.DBAdapter;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {
    @Rule
    public Fixture fixture = new Fixture();

    @Test
    public void rowsShowAverageStarsAndHideThemWithoutRatings() {
        // In the Recent order, row 4 is Tomato Soup, which expects 4.5 stars. Row 3 is Pancakes,
        // which has no ratings, so its bar is hidden rather than showing zero.
        RecyclerView recent = Fixture.tab(Fixture.main(), 0);

        RatingBar soup = Fixture.row(recent, 4).findViewById(R.id.rating);
        assertEquals(4.5f, soup.getRating(), 0.01f);
        assertEquals(View.VISIBLE, soup.getVisibility());
        assertEquals(View.GONE, Fixture.row(recent, 3).findViewById(R.id.rating).getVisibility());
    }

    @Test
    public void favouriteButtonSavesThenRemovesTheRecipe() {
        MainActivity main = Fixture.main();
        // The same button view is clicked twice, so the second click has to read the saved state
        // and remove the favourite rather than add it again.
        View button = Fixture.row(Fixture.tab(main, 0), 1).findViewById(R.id.favorite);

        button.performClick();
        Fixture.idle();
        assertEquals("Added to favorites", Fixture.snackbar(main));
        // The preference key is "favorite" followed by the title, and its value is the recipe key,
        // here 4 for Chocolate Cake.
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(main).getString("favoriteChocolate Cake", ""));
        assertEquals("Chocolate Cake|4", favourites(main));
        // A freshly built MainActivity must draw the saved row with the pressed drawable, which
        // proves the state is read back from storage and not just kept on the first button.
        View saved = Fixture.row(Fixture.tab(Fixture.main(), 0), 1).findViewById(R.id.favorite);
        assertEquals(R.drawable.favorite_item_pressed, shadowOf(saved.getBackground()).getCreatedFromResId());

        button.performClick();
        Fixture.idle();
        assertEquals("Removed from favorites", Fixture.snackbar(main));
        // The default "x" tells a missing key apart from an emptied one: removal is expected to
        // leave the key in place with an empty value.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("favoriteChocolate Cake", "x"));
        assertEquals("", favourites(main));
    }

    @Test
    public void favouriteTappedAsTheListRefreshesSavesThatRow() {
        MainActivity main = Fixture.main();
        View button = Fixture.row(Fixture.tab(main, 0), 1).findViewById(R.id.favorite);
        // This write under recipe 1 just before the click triggers a list refresh. The click must
        // still save the row it was bound to, Chocolate Cake with key 4.
        FirebaseDatabase.getInstance().getReference("Recipes/1/watch/u-zed").setValue("u-zed");
        button.performClick();
        Fixture.idle();
        assertEquals("Chocolate Cake|4", favourites(main));
    }

    @Test
    public void tapOpensTheRecipeAndEveryThirdTapShowsTheAdFirst() {
        MainActivity main = Fixture.main();
        RecyclerView recent = Fixture.tab(main, 0);
        // Counter trace: the first tap leaves it at 2 and the second at 3. The third tap resets it
        // to 1 and still returns the recipe intent, here Tomato Soup with key "1".
        App app = (App) RuntimeEnvironment.getApplication();

        // Fixture.tap returns the intent the tap started; the no-network test below expects null
        // when nothing starts.
        Intent first = Fixture.tap(main, recent, "Garden Salad");
        assertEquals(RecipeDetailsActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("3", first.getStringExtra("p"));
        assertEquals("Garden Salad", first.getStringExtra("title"));
        assertEquals("10", first.getStringExtra("rating"));
        assertEquals("3", first.getStringExtra("num_rating"));
        assertEquals("u-ann", first.getStringExtra("uid"));
        assertTrue(first.getStringExtra("ingredients").contains("cucumber"));
        assertEquals(2, app.getCounter());

        Fixture.tap(main, recent, "Pancakes");
        assertEquals(3, app.getCounter());
        Intent afterAd = Fixture.tap(main, recent, "Tomato Soup");
        assertEquals("1", afterAd.getStringExtra("p"));
        assertEquals(1, app.getCounter());
    }

    @Test
    public void tapWithoutNetworkOnlyAsksToCheckTheConnection() {
        MainActivity main = Fixture.main();
        // With no active network set, the tap must start nothing and show only the toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertNull(Fixture.tap(main, Fixture.tab(main, 0), "Pancakes"));
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    /** The saved favourites as name|key lines. */
    static String favourites(Context context) {
        DBAdapter db = new DBAdapter(context);
        db.openDB();
        StringBuilder rows = new StringBuilder();
        // Column 1 is read as the name and column 3 as the key. An empty table yields the empty
        // string, which the removal assertions rely on.
        Cursor cursor = db.getTVShows();
        while (cursor.moveToNext()) {
            // The newline goes only between rows, so a single favourite gives one line with no
            // trailing break.
            rows.append(rows.length() > 0 ? "\n" : "").append(cursor.getString(1)).append('|').append(cursor.getString(3));
        }
        // The cursor is closed before the database it came from.
        cursor.close();
        db.closeDB();
        return rows.toString();
    }
}
