/*
 * Sets up a ViewPager with four fragment tabs linked to a TabLayout, plus a toolbar search view.
 * Submitting a query starts RecipesListActivity with the query as the queryText extra; typing
 * alone does nothing here. TabsAdapter ties tab order, titles and fragments together: the titles
 * array sets the page count, and getItem maps each position to its fragment.
 */
package com.Brirofen.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.Brirofen.recipes.favorite.FavoriteFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The start screen: tabs Recent, Categories, Chefs and Favorites, and a search action that opens
 * the matching recipes in RecipesListActivity.
 */
public class MainActivity extends AppCompatActivity {
    /** Set when the user comes back from a recipe; the next recipe opened asks for a store review. */
    static boolean readyForReview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        // Every tab stays alive, so the favourites list that MyAdapter refreshes always exists.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Cast from the search item's action view, so the menu must declare a SearchView there.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, RecipesListActivity.class);
                intent.putExtra("queryText", query);
                startActivity(intent);
                overridePendingTransition(R.anim.goup, R.anim.godown);
                // Returning true marks the submit as handled, so SearchView takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling.
                return false;
            }
        });
        return true;
    }

    class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Its length is the page count, so a new title needs a matching case in getItem.
         */
        String[] tabs = {getString(R.string.recent), getString(R.string.categories),
                getString(R.string.chefs), getString(R.string.favorites)};

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 each get their own fragment; position 3, and any position past it,
            // gets FavoriteFragment.
            switch (position) {
                case 0:
                    return new RecentFragment();
                case 1:
                    return new CategoriesFragment();
                case 2:
                    return new ChefsFragment();
                default:
                    return new FavoriteFragment();
            }
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }
}
