package com.Brirofen.recipes;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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
        RecyclerView recent = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Lentil Curry", "Chocolate Cake", "Garden Salad", "Pancakes", "Tomato Soup"),
                Fixture.titles(recent));
    }
}
