/*
 * Robolectric tests of RecipeDetailsActivity opened with an intent from Fixture.recipeIntent. They
 * cover the header, rating and viewer count, the chef card, the directions and video tabs, the
 * auto-advancing image pager with its gallery dialog, the FAB share menu, the report and delete
 * menu actions with their sign-in rules, and the review prompt. The open helper builds, sets up
 * and idles the activity, and RecipesListActivityTest and ReviewsTest reuse it. Several tests sign
 * in through Fixture first, because what the activity shows or allows depends on the current user.
 */
package com.Brirofen.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsActivityTest {
    @Rule
    public Fixture fixture = new Fixture();

    /**
     * Runs the full setup, then idles once so that pending work has filled the views before the
     * caller reads them.
     */
    static RecipeDetailsActivity open(String title) {
        RecipeDetailsActivity details = Robolectric.buildActivity(RecipeDetailsActivity.class,
                Fixture.recipeIntent(title)).setup().get();
        Fixture.idle();
        return details;
    }

    /**
     * Returns the first attached fragment of the given type. get() throws NoSuchElementException
     * when none is attached, so the test fails instead of receiving null.
     */
    private static <T> T fragment(RecipeDetailsActivity details, Class<T> type) {
        return details.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).findFirst().get();
    }

    @Test
    public void showsTheRecipeItsRatingViewsChefAndTabs() {
        RecipeDetailsActivity details = open("Tomato Soup");

        assertEquals("Tomato Soup", Fixture.text(details.getWindow().getDecorView(), R.id.recipeTitle));
        assertTrue(Fixture.text(details.getWindow().getDecorView(), R.id.ingredients).contains("6 tomatoes"));
        // The header is expected to show 4.5 stars, the rating count in parentheses, and the
        // viewer count.
        assertEquals(4.5f, ((RatingBar) details.findViewById(R.id.rating)).getRating(), 0.01f);
        assertEquals("(2)", Fixture.text(details.getWindow().getDecorView(), R.id.ratingCounter));
        assertEquals("2", Fixture.text(details.getWindow().getDecorView(), R.id.watch));
        assertEquals("Ann Baker", Fixture.text(details.getWindow().getDecorView(), R.id.chef_name));
        TabLayout tabs = details.findViewById(R.id.tab2);
        assertEquals("Directions", tabs.getTabAt(1).getText());
        assertTrue(((android.widget.TextView) fragment(details, DirectionsFragment.class).requireView())
                .getText().toString().startsWith("Soften the onion"));

        // With a video present, the notice is hidden and the button starts an ACTION_VIEW intent
        // for the recipe's watch link. Pancakes, in the next test, has no video, so the opposite
        // holds.
        View video = fragment(details, VideoFragment.class).requireView();
        assertEquals(View.GONE, video.findViewById(R.id.noVideo).getVisibility());
        video.findViewById(R.id.watchButton).performClick();
        Intent watch = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://www.youtube.com/watch?v=tomatoSoup1", watch.getDataString());
    }

    @Test
    public void recipeWithoutVideoSaysSo() {
        View video = fragment(open("Pancakes"), VideoFragment.class).requireView();
        assertEquals(View.VISIBLE, video.findViewById(R.id.noVideo).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.watchButton).getVisibility());
    }

    @Test
    public void signedInViewerIsCountedOnce() {
        // Viewers are stored by user id under watch, as the u-zed write in a later test shows.
        // Opening the same recipe twice as the same user must therefore leave the map at two
        // entries and the count at "2".
        Fixture.signIn("ann@example.com", "ann-pass");
        RecipeDetailsActivity details = open("Pancakes");
        assertEquals("2", Fixture.text(details.getWindow().getDecorView(), R.id.watch));

        RecipeDetailsActivity again = open("Pancakes");
        assertEquals("2", Fixture.text(again.getWindow().getDecorView(), R.id.watch));
        assertEquals(2, ((Map<?, ?>) Fixture.value("Recipes/2/watch")).size());
    }

    @Test
    public void headerPagerAdvancesAndOpensTheGallery() {
        RecipeDetailsActivity details = open("Tomato Soup");
        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Advancing the clock five seconds at a time moves the two-page pager to page 1 and then
        // wraps it back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, pager.getCurrentItem());

        // Clicking the current page opens the gallery at image "1"; imageNum counts from one while
        // the pager index counts from zero.
        pager.getChildAt(0).performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        assertEquals("1", Fixture.text(gallery.getWindow().getDecorView(), R.id.imageNum));
        gallery.findViewById(R.id.nextButton).performClick();
        Fixture.idle();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2", Fixture.text(gallery.getWindow().getDecorView(), R.id.imageNum));
        // Next on the last image wraps to index 0, but previous on index 0 stays put, so only
        // forward navigation wraps.
        gallery.findViewById(R.id.nextButton).performClick();
        Fixture.idle();
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
        gallery.findViewById(R.id.previousButton).performClick();
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());
        gallery.findViewById(R.id.closeButton).performClick();
        assertFalse(gallery.isShowing());
    }

    @Test
    public void closedRecipeStopsItsPagerAndItsDatabaseListener() {
        ActivityController<RecipeDetailsActivity> controller = Robolectric.buildActivity(RecipeDetailsActivity.class,
                Fixture.recipeIntent("Tomato Soup")).setup();
        Fixture.idle();
        RecipeDetailsActivity details = controller.get();
        // details keeps a reference so its views can still be read after destroy. Adding a viewer
        // and advancing the clock must leave page 0 and count "2", showing that both the pager
        // timer and the database listener were removed.
        controller.pause().stop().destroy();

        FirebaseDatabase.getInstance().getReference("Recipes/1/watch/u-zed").setValue("u-zed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2", Fixture.text(details.getWindow().getDecorView(), R.id.watch));
    }

    @Test
    public void chefCardOpensTheChefsRecipes() {
        RecipeDetailsActivity details = open("Garden Salad");
        // The chef card starts RecipesListActivity ordered by chef, with the chef's name as an
        // extra. Opening that intent must title the list with the same name.
        details.findViewById(R.id.chefCard).performClick();
        Intent chef = shadowOf(details).getNextStartedActivity();
        assertEquals(RecipesListActivity.class.getName(), chef.getComponent().getClassName());
        assertEquals("chef", chef.getStringExtra("orderBy"));
        assertEquals("Ben Cook", chef.getStringExtra("chef_name"));

        RecipesListActivity list = RecipesListActivityTest.open(chef);
        assertEquals("Ben Cook", list.getSupportActionBar().getTitle());
    }

    @Test
    public void fabMenuSharesTheRecipeAsTextAndAsImage() {
        RecipeDetailsActivity details = open("Tomato Soup");
        // The first FAB click opens the menu and the last one closes it, with isFABOpen tracking
        // the state.
        details.findViewById(R.id.fab).performClick();
        assertTrue(details.isFABOpen);

        details.findViewById(R.id.fab1).performClick();
        // Each share starts a wrapping intent, so the actual ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent text = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        String shared = text.getStringExtra(Intent.EXTRA_TEXT);
        // The text share is the title, a blank line, then the ingredients, with the video link
        // last.
        assertTrue(shared.startsWith("Tomato Soup\n\n"));
        assertTrue(shared.contains("500 ml stock"));
        assertTrue(shared.endsWith("https://www.youtube.com/watch?v=tomatoSoup1"));

        details.findViewById(R.id.fab2).performClick();
        Intent image = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image share carries a stream extra and a text made of the title plus the store link
        // for this package.
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Tomato Soup\nhttps://play.google.com/store/apps/details?id=com.Brirofen.recipes",
                image.getStringExtra(Intent.EXTRA_TEXT));

        details.findViewById(R.id.fab).performClick();
        assertFalse(details.isFABOpen);
    }

    @Test
    public void signedInUserReportsARecipeOnce() {
        Fixture.signIn("ben@example.com", "ben-pass");
        RecipeDetailsActivity details = open("Tomato Soup");
        // The same user reports twice. The first time is thanked, the second is refused, and only
        // one value ends up under Reports/1.
        for (String expected : new String[]{"Thank you, the recipe was reported", "This recipe has already been reported"}) {
            shadowOf(details).clickMenuItem(R.id.report);
            ShadowDialog.getLatestDialog().findViewById(R.id.reportButton).performClick();
            Fixture.idle();
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        assertEquals("1", Fixture.value("Reports/1"));
    }

    @Test
    public void signedOutReportAsksToSignIn() {
        // Signed out, report only shows a sign-in snackbar whose action opens LoginActivity, and
        // nothing is written under Reports.
        RecipeDetailsActivity details = open("Tomato Soup");
        shadowOf(details).clickMenuItem(R.id.report);
        Fixture.idle();
        assertEquals("You must sign in first", Fixture.snackbar(details));
        details.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertNull(Fixture.value("Reports/1"));
    }

    @Test
    public void onlyTheOwnerCanDeleteTheRecipe() {
        // The delete item is hidden for a signed-in user who is not the owner and shown for the
        // owner. The confirm dialog reuses the report layout's ids, and confirming removes
        // Recipes/1, shows a toast and finishes the activity.
        Fixture.signIn("ben@example.com", "ben-pass");
        RecipeDetailsActivity other = open("Tomato Soup");
        assertFalse(((Toolbar) other.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete).isVisible());

        Fixture.signIn("ann@example.com", "ann-pass");
        RecipeDetailsActivity owner = open("Tomato Soup");
        assertTrue(((Toolbar) owner.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete).isVisible());
        shadowOf(owner).clickMenuItem(R.id.delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete this recipe?", Fixture.text(dialog.getWindow().getDecorView(), R.id.reportText));
        dialog.findViewById(R.id.reportButton).performClick();
        Fixture.idle();
        assertEquals("Recipe deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(owner.isFinishing());
        assertNull(Fixture.value("Recipes/1"));
    }

    @Test
    public void comingBackFromARecipeAsksForAReviewOnTheNext() {
        // The first recipe gets no review request. Going Up from it finishes the activity, and the
        // next recipe opened has reviewInfo set.
        RecipeDetailsActivity first = open("Pancakes");
        assertNull(first.reviewInfo);
        shadowOf(first).clickMenuItem(android.R.id.home);
        assertTrue(first.isFinishing());

        RecipeDetailsActivity next = open("Tomato Soup");
        assertNotNull(next.reviewInfo);
    }
}
