/*
 * Robolectric tests that start MainActivity and check two things: its four tabs with the Recent
 * list in a fixed order, and that once the activity is destroyed, none of the first three tabs'
 * adapters react to later database writes. Both tests use the Fixture rule and call Fixture.idle()
 * after each action before asserting.
 */
package com.Brirofen.recipes;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Fixture fixture = new Fixture();

    @Test
    public void startShowsTheTabsAndTheRecentListFromTheDatabase() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixture.idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Favorites", tabs.getTabAt(3).getText());
        // The first fragment the manager holds is taken as the Recent tab, and its list must show
        // these five recipes in exactly this order, so any change to the list's ordering fails the
        // test.
        RecyclerView recent = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Lentil Curry", "Chocolate Cake", "Garden Salad", "Pancakes", "Tomato Soup"),
                Fixture.titles(recent));
    }

    @Test
    public void closedTabsStopFollowingTheDatabase() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fixture.idle();
        // The first three tabs' adapters are captured while the activity is alive, so they can
        // still be observed after it has been destroyed.
        List<RecyclerView.Adapter<?>> tabs = Arrays.asList(Fixture.tab(controller.get(), 0).getAdapter(),
                Fixture.tab(controller.get(), 1).getAdapter(), Fixture.tab(controller.get(), 2).getAdapter());
        controller.pause().stop().destroy();
        // A one-element array lets the anonymous observers share a mutable count, because captured
        // locals must be effectively final.
        int[] events = new int[1];
        for (RecyclerView.Adapter<?> adapter : tabs) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    events[0]++;
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    events[0]++;
                }
            });
        }

        // There is one write per tab source: a recipe, a category and a chef. Any listener still
        // attached would refresh its adapter and raise the count above zero.
        FirebaseDatabase.getInstance().getReference("Recipes/6/t").setValue("Flatbread");
        FirebaseDatabase.getInstance().getReference("Categories/3/t").setValue("Bread");
        FirebaseDatabase.getInstance().getReference("Chefs/3/t").setValue("Cara Diaz");
        Fixture.idle();
        assertEquals(0, events[0]);
    }
}
