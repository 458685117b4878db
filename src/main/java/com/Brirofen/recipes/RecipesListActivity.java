/*
 * Shows a two-column grid of recipes from the Firebase "Recipes" node in one of three modes,
 * chosen from the launching intent's extras: by chef id (orderBy "chef"), by text search
 * (queryText), or by category number p. onCreate picks the mode and runs a single-value query that
 * fills tvShows. It sorts the list with the comparator chosen by the "sortBy" preference (0
 * newest, 1 most viewed, 2 best rated) and binds it to MyAdapter or RecipesAdapter. Tapping a card
 * runs the matching firebaseRetrive* method, which queries that mode again, turns currentPosition
 * into a recipe key and opens RecipeDetailsActivity; an interstitial ad may show first, and its
 * dismiss callback runs the same lookup. The favorite button queries the same way and toggles a
 * DBAdapter row plus a "favorite"+title preference.
 */
package com.Brirofen.recipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brirofen.recipes.favorite.DBAdapter;
import com.Brirofen.recipes.favorite.MyAdapter;
import com.Brirofen.recipes.favorite.TVShow;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecipesListActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance; it is null until a load succeeds and is set back
     * to null after a dismiss, a failed show or a failed load, and the card click handler checks
     * it before showing.
     */
    static InterstitialAd mInterstitialAd;
    AdView mAdView;
    /**
     * chef_id is the value matched against each recipe's "cn" child in chef mode; AdCounter holds
     * the last value read from the App counter on a card tap.
     */
    static int chef_id, allNods, AdCounter;
    static RecyclerView mRecipesList;
    static Typeface typeface;
    /**
     * Static so onResume can refresh it; it is built over the same tvShows list as adapter, so
     * refilling that list changes what either adapter shows.
     */
    static RecipesAdapter recipesAdapter;
    MyAdapter adapter;
    /**
     * These are static and only overwritten when the intent has extras, so without extras they
     * keep the values from an earlier launch; p must parse as an int in category mode.
     */
    static String title, queryText, p, orderBy, chef_name;
    static SharedPreferences preferences;
    /**
     * Backing list for both adapters; each retrieve method clears it before its query and fills it
     * in the callback.
     */
    ArrayList<TVShow> tvShows = new ArrayList<TVShow>();
    ProgressBar listprogressBar;
    Query query;
    FirebaseRecyclerAdapter<RecipesModelClass, RecipesViewHolder> firebaseRecyclerAdapter2;
    /**
     * Keys gathered by the list-building queries, in the order the snapshot returns its children.
     */
    List<String> storesCodes = new ArrayList<>();
    /**
     * Keys gathered by the click-time queries; cleared before each query so the index math in the
     * callbacks sees only the current result.
     */
    List<String> recipesCodes = new ArrayList<>();
    LinearLayout noData;
    /**
     * Adapter position of the last tapped card or favorite button; the asynchronous callbacks read
     * it later, so it always reflects the latest tap.
     */
    public static int currentPosition;
    /**
     * Holds the most recent click-time query; each click or retrieve call replaces it.
     */
    static Query query2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));

        // Bundle.getString returns null for a missing key and getInt returns 0, so an absent
        // "chef_id" queries chef 0 and an absent "queryText" leaves search mode off.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            p = b.getString("p");
            title = b.getString("title");
            orderBy = b.getString("orderBy");
            chef_name = b.getString("chef_name");
            chef_id = b.getInt("chef_id");
            queryText = b.getString("queryText");
        }

        // The default preferences hold the "sortBy" choice read when sorting and the
        // "favorite"+title flags toggled by the favorite button.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Starts the Mobile Ads SDK with an empty completion listener; the banner and interstitial
        // requests below are issued right away without waiting for it.
        MobileAds.initialize(RecipesListActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Kept in a static field so RecipesViewHolder.setTitle can apply it to every card title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");
        noData = findViewById(R.id.no_layout);

        listprogressBar = findViewById(R.id.listProgressBar);

        mRecipesList = findViewById(R.id.list);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mRecipesList.setHasFixedSize(false);

        // Sets the title from the extras; chef and search modes replace it below.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Two columns, scrolling vertically, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        mRecipesList.setLayoutManager(gridLayoutManager);
        // Search mode binds MyAdapter, while chef and category modes bind RecipesAdapter; both
        // wrap tvShows.
        adapter = new MyAdapter(this, tvShows);
        recipesAdapter = new RecipesAdapter(this, tvShows);

        // Chef mode wins over search, and search wins over category. With orderBy "chef" and a
        // queryText both present, only the chef query runs. Only when neither applies does the
        // category query run, and it needs p.
        if (orderBy != null && orderBy.equals("chef")) {
            getSupportActionBar().setTitle(chef_name);
            retrieveRecipesByChefs();
        } else if (queryText != null) {
            getSupportActionBar().setTitle(getString(R.string.searchResulte) + " " + queryText);
            retrieveSearch();
        } else
            retrieveRecipesByCategories();

        // load the interstitial ad.
        requestNewInterstitial();
    }

    /**
     * Each successful load stores the ad in the static field and attaches callbacks that request
     * the next ad when the current one is dismissed, fails to show or is shown. This keeps a fresh
     * ad loading after each use. The unit id comes from a string resource.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_interstitial_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                // After dismissal, the tap that triggered the ad goes on to open
                                // the details screen for currentPosition in the current mode.
                                requestNewInterstitial();
                                if (orderBy != null && orderBy.equals("chef")) {
                                    firebaseRetriveChefs();
                                } else if (queryText != null) {
                                    firebaseRetriveSearch();
                                } else
                                    firebaseRetrive();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                                requestNewInterstitial();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                                requestNewInterstitial();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        // With the field null, card taps skip the ad branch and open details at
                        // once.
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sort_menu, menu);
        MenuItem item = menu.findItem(R.id.action_sort);
        // A missing "sortBy" reads as 0, so the newest icon shows by default; a value outside 0 to
        // 2 keeps the icon the menu resource declares.
        if (preferences.getInt("sortBy", 0) == 0)
            item.setIcon(R.drawable.newest);
        else if (preferences.getInt("sortBy", 0) == 1)
            item.setIcon(R.drawable.views);
        else if (preferences.getInt("sortBy", 0) == 2)
            item.setIcon(R.drawable.rating);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // NEW_TASK together with CLEAR_TASK clears the current task and starts
                // MainActivity as its new root, so back from there does not return here.
                Intent intent = new Intent(RecipesListActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.goup, R.anim.godown);
                return true;
            case R.id.action_sort:
                // Sort changes are handled by BottomSheetSortFragment, shown over this screen.
                BottomSheetSortFragment bottomSheetSortFragment = new BottomSheetSortFragment();
                bottomSheetSortFragment.show(getSupportFragmentManager(), bottomSheetSortFragment.getTag());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Only RecipesAdapter is refreshed, because search mode binds MyAdapter instead.
        if (queryText == null)
            recipesAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Unlike the other two modes, this reads the whole "Recipes" node and filters on the device. A
     * recipe is kept when queryText occurs, ignoring case, in its title, directions or
     * ingredients. For example, "egg" matches ingredients "2 Eggs".
     */
    private void retrieveSearch() {
        tvShows.clear();
        storesCodes.clear();

        // Attaching the empty list before the query clears earlier results from the screen while
        // the data loads.
        mRecipesList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Recipes");
        databaseReference.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    storesCodes.add(child.getKey());
                }
                for (int i = 0; i < storesCodes.size(); i++) {
                    String key = storesCodes.get(i);
                    // String.valueOf turns a missing value into the text "null" rather than a null
                    // reference, so the toLowerCase calls below receive a string.
                    String title = String.valueOf(snapshot.child(key + "/t").getValue());
                    String image = String.valueOf(snapshot.child(key + "/i").getValue());
                    String directions = String.valueOf(snapshot.child(key + "/dir").getValue());
                    String ing = String.valueOf(snapshot.child(key + "/ing").getValue());
                    // "r" and "nr" go through their string form to Integer.parseInt; absent
                    // children give 0. The view count is the number of children under "watch", so
                    // three entries give 3.
                    int rate = snapshot.child(storesCodes.get(i) + "/r").exists() ? Integer.parseInt(String.valueOf(snapshot.child(storesCodes.get(i) + "/r").getValue())) : 0;
                    int nRate = snapshot.child(storesCodes.get(i) + "/nr").exists() ? Integer.parseInt(String.valueOf(snapshot.child(storesCodes.get(i) + "/nr").getValue())) : 0;
                    int viewsCount = snapshot.child(storesCodes.get(i) + "/watch").exists() ? (int) snapshot.child(storesCodes.get(i) + "/watch").getChildrenCount() : 0;
                    TVShow recipe = new TVShow();
                    recipe.setName(title);
                    recipe.setImageUrl(image);
                    recipe.setKey(key);
                    recipe.setRate(rate);
                    recipe.setnumRate(nRate);
                    recipe.setViewsCount(viewsCount);
                    if (title.toLowerCase().contains(queryText.toLowerCase()) || directions.toLowerCase().contains(queryText.toLowerCase())
                            || ing.toLowerCase().contains(queryText.toLowerCase()))
                        tvShows.add(recipe);

                    // Sorting and rebinding happen on every pass of the loop, so after the last
                    // pass the list holds every match in the chosen order.
                    if (preferences.getInt("sortBy", 0) == 0)
                        Collections.sort(tvShows, new SortByNewest());
                    else if (preferences.getInt("sortBy", 0) == 1)
                        Collections.sort(tvShows, new SortByMostViewed());
                    else if (preferences.getInt("sortBy", 0) == 2)
                        Collections.sort(tvShows, new SortByBestRated());
                    mRecipesList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // This visibility is set only inside the loop; a snapshot with no children
                    // skips the loop and leaves noData as it was.
                    if (tvShows.size() == 0)
                        noData.setVisibility(View.VISIBLE);
                    else
                        noData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void retrieveRecipesByCategories() {
        tvShows.clear();
        storesCodes.clear();

        mRecipesList.setAdapter(recipesAdapter);
        recipesAdapter.notifyDataSetChanged();

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Recipes");
        // The server filters on child "c" equal to p as an int; Integer.parseInt throws
        // NumberFormatException if p is null or not a decimal integer.
        databaseReference.orderByChild("c").equalTo(Integer.parseInt(p)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    storesCodes.add(child.getKey());
                }
                for (int i = 0; i < storesCodes.size(); i++) {
                    String key = storesCodes.get(i);
                    // Only the fields the grid card needs are read here; directions and
                    // ingredients are fetched again when a card is opened.
                    String title = String.valueOf(snapshot.child(storesCodes.get(i) + "/t").getValue());
                    String image = String.valueOf(snapshot.child(storesCodes.get(i) + "/i").getValue());
                    int rate = snapshot.child(storesCodes.get(i) + "/r").exists() ? Integer.parseInt(String.valueOf(snapshot.child(storesCodes.get(i) + "/r").getValue())) : 0;
                    int nRate = snapshot.child(storesCodes.get(i) + "/nr").exists() ? Integer.parseInt(String.valueOf(snapshot.child(storesCodes.get(i) + "/nr").getValue())) : 0;
                    int viewsCount = snapshot.child(storesCodes.get(i) + "/watch").exists() ? (int) snapshot.child(storesCodes.get(i) + "/watch").getChildrenCount() : 0;
                    TVShow recipe = new TVShow();
                    recipe.setName(title);
                    recipe.setImageUrl(image);
                    recipe.setKey(key);
                    recipe.setRate(rate);
                    recipe.setnumRate(nRate);
                    recipe.setViewsCount(viewsCount);
                    tvShows.add(recipe);

                    if (preferences.getInt("sortBy", 0) == 0)
                        Collections.sort(tvShows, new SortByNewest());
                    else if (preferences.getInt("sortBy", 0) == 1)
                        Collections.sort(tvShows, new SortByMostViewed());
                    else if (preferences.getInt("sortBy", 0) == 2)
                        Collections.sort(tvShows, new SortByBestRated());
                    mRecipesList.setAdapter(recipesAdapter);
                    recipesAdapter.notifyDataSetChanged();

                    if (tvShows.size() == 0)
                        noData.setVisibility(View.VISIBLE);
                    else
                        noData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void retrieveRecipesByChefs() {
        tvShows.clear();
        storesCodes.clear();

        mRecipesList.setAdapter(recipesAdapter);
        recipesAdapter.notifyDataSetChanged();

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Recipes");
        // The server filters on child "cn" equal to chef_id; a missing extra leaves chef_id at 0.
        databaseReference.orderByChild("cn").equalTo(chef_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    storesCodes.add(child.getKey());
                }
                for (int i = 0; i < storesCodes.size(); i++) {
                    String key = storesCodes.get(i);
                    String title = String.valueOf(snapshot.child(storesCodes.get(i) + "/t").getValue());
                    String image = String.valueOf(snapshot.child(storesCodes.get(i) + "/i").getValue());
                    // Same defaults as the other modes: missing "r" or "nr" give 0, and a missing
                    // "watch" gives 0 views.
                    int rate = snapshot.child(storesCodes.get(i) + "/r").exists() ? Integer.parseInt(String.valueOf(snapshot.child(storesCodes.get(i) + "/r").getValue())) : 0;
                    int nRate = snapshot.child(storesCodes.get(i) + "/nr").exists() ? Integer.parseInt(String.valueOf(snapshot.child(storesCodes.get(i) + "/nr").getValue())) : 0;
                    int viewsCount = snapshot.child(storesCodes.get(i) + "/watch").exists() ? (int) snapshot.child(storesCodes.get(i) + "/watch").getChildrenCount() : 0;
                    TVShow recipe = new TVShow();
                    recipe.setName(title);
                    recipe.setImageUrl(image);
                    recipe.setKey(key);
                    recipe.setRate(rate);
                    recipe.setnumRate(nRate);
                    recipe.setViewsCount(viewsCount);
                    tvShows.add(recipe);

                    if (preferences.getInt("sortBy", 0) == 0)
                        Collections.sort(tvShows, new SortByNewest());
                    else if (preferences.getInt("sortBy", 0) == 1)
                        Collections.sort(tvShows, new SortByMostViewed());
                    else if (preferences.getInt("sortBy", 0) == 2)
                        Collections.sort(tvShows, new SortByBestRated());

                    mRecipesList.setAdapter(recipesAdapter);
                    recipesAdapter.notifyDataSetChanged();

                    if (tvShows.size() == 0)
                        noData.setVisibility(View.VISIBLE);
                    else
                        noData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this activity; MainActivity is then started as the root of a
        // cleared task, as with the home button.
        super.onBackPressed();
        Intent intent = new Intent(RecipesListActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.goup, R.anim.godown);
    }

    /**
     * Descending by key parsed as a long, so key "12" comes before key "7"; any key that is not a
     * decimal number makes Long.valueOf throw NumberFormatException during the sort.
     */
    public class SortByNewest implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            return Long.valueOf(((TVShow) arg0).getKey()) < Long.valueOf(((TVShow) arg1).getKey()) ? 1 :
                    (Long.valueOf(((TVShow) arg0).getKey()) == Long.valueOf(((TVShow) arg1).getKey()) ? 0 : -1);
        }
    }

    /**
     * Descending by view count: a recipe with 5 views comes before one with 2, and equal counts
     * compare as 0.
     */
    public class SortByMostViewed implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            return ((TVShow) arg0).getViewsCount() < ((TVShow) arg1).getViewsCount() ? 1 :
                    (((TVShow) arg0).getViewsCount() == ((TVShow) arg1).getViewsCount() ? 0 : -1);
        }
    }

    /**
     * Descending by average rating, which is the total r divided by the count nr. For example, r=9
     * and nr=2 gives 4.5. An unrated recipe, 0 over 0, gives NaN and ranks as 0, last.
     */
    public class SortByBestRated implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            // The float cast comes before the division, so r=7 and nr=2 gives 3.5 rather than 3; a
            // positive r over nr 0 gives Infinity, which sorts ahead of every finite average.
            float rate0 = (float) ((TVShow) arg0).getRate() / ((TVShow) arg0).getnumRate();
            float rate1 = (float) ((TVShow) arg1).getRate() / ((TVShow) arg1).getnumRate();
            // Passing rate1 first reverses Float.compare's natural ascending order, which makes
            // the sort descending.
            return Float.compare(Float.isNaN(rate1) ? 0 : rate1, Float.isNaN(rate0) ? 0 : rate0);
        }
    }

    /**
     * As an inner class, it reads the activity's mode fields and calls its retrieve methods
     * directly; the constructor wires both the favorite button and the whole card.
     */
    public class RecipesViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView favoriteButton;

        public RecipesViewHolder(final View itemView) {
            super(itemView);
            mView = itemView;
            favoriteButton = itemView.findViewById(R.id.favorite);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each favorite tap runs a fresh query for the current mode instead of reading
                    // tvShows, then picks the recipe key from the result by position.
                    recipesCodes.clear();
                    currentPosition = getAdapterPosition();
                    if (orderBy != null && orderBy.equals("chef")) {
                        query2 = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("cn");
                        query2.equalTo(chef_id).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    recipesCodes.add(child.getKey());
                                }
                                // The index counts from the end of the query result. With 5 keys,
                                // position 0 takes index 4 and position 4 takes index 0. The
                                // result must hold more keys than currentPosition.
                                String p = recipesCodes.get(recipesCodes.size() - currentPosition - 1);
                                String image = String.valueOf(snapshot.child(p + "/i").getValue());
                                String recipesName = String.valueOf(snapshot.child(p + "/t").getValue());

                                // An empty or absent "favorite"+title value means the recipe is
                                // not a favorite. Adding stores a DB row with title, image and key
                                // and writes the key to the preference. Removing deletes the row
                                // matching the image URL and writes "". Recipes that share a title
                                // share one flag.
                                if (preferences.getString("favorite" + recipesName, "").length() == 0) {
                                    DBAdapter db = new DBAdapter(itemView.getContext());
                                    db.openDB();
                                    db.add(recipesName, image, p);
                                    db.closeDB();

                                    // apply() updates the in-memory preferences at once and writes
                                    // to disk in the background.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("favorite" + recipesName, p);
                                    editor.apply();
                                    // The button background is changed to match the new state; the
                                    // snackbar confirms the change.
                                    favoriteButton.setBackgroundResource(R.drawable.favorite_item_pressed);
                                    Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.addfavorite), Snackbar.LENGTH_LONG).show();
                                } else {
                                    DBAdapter db = new DBAdapter(itemView.getContext());
                                    db.openDB();
                                    db.deleteRowByUrl(image);
                                    db.closeDB();

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("favorite" + recipesName, "");
                                    editor.apply();
                                    favoriteButton.setBackgroundResource(R.drawable.favorite_item);
                                    Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.removefavorite), Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    } else if (queryText != null) {
                        query2 = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("t");
                        query2.startAt(queryText)
                                .endAt(queryText + "\uf8ff").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    recipesCodes.add(child.getKey());
                                }
                                String p = recipesCodes.get(recipesCodes.size() - currentPosition - 1);
                                String image = String.valueOf(snapshot.child(p + "/i").getValue());
                                String recipesName = String.valueOf(snapshot.child(p + "/t").getValue());

                                if (preferences.getString("favorite" + recipesName, "").length() == 0) {
                                    DBAdapter db = new DBAdapter(itemView.getContext());
                                    db.openDB();
                                    db.add(recipesName, image, p);
                                    db.closeDB();

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("favorite" + recipesName, p);
                                    editor.apply();
                                    favoriteButton.setBackgroundResource(R.drawable.favorite_item_pressed);
                                    Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.addfavorite), Snackbar.LENGTH_LONG).show();
                                } else {
                                    DBAdapter db = new DBAdapter(itemView.getContext());
                                    db.openDB();
                                    db.deleteRowByUrl(image);
                                    db.closeDB();

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("favorite" + recipesName, "");
                                    editor.apply();
                                    favoriteButton.setBackgroundResource(R.drawable.favorite_item);
                                    Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.removefavorite), Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    } else {
                        // Category branch: the same toggle over recipes whose "c" equals p.
                        query2 = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("c");
                        query2.equalTo(Integer.parseInt(p)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    recipesCodes.add(child.getKey());
                                }
                                String p = recipesCodes.get(recipesCodes.size() - currentPosition - 1);
                                String image = String.valueOf(snapshot.child(p + "/i").getValue());
                                String recipesName = String.valueOf(snapshot.child(p + "/t").getValue());

                                if (preferences.getString("favorite" + recipesName, "").length() == 0) {
                                    DBAdapter db = new DBAdapter(itemView.getContext());
                                    db.openDB();
                                    db.add(recipesName, image, p);
                                    db.closeDB();

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("favorite" + recipesName, p);
                                    editor.apply();
                                    favoriteButton.setBackgroundResource(R.drawable.favorite_item_pressed);
                                    Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.addfavorite), Snackbar.LENGTH_LONG).show();
                                } else {
                                    DBAdapter db = new DBAdapter(itemView.getContext());
                                    db.openDB();
                                    db.deleteRowByUrl(image);
                                    db.closeDB();

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("favorite" + recipesName, "");
                                    editor.apply();
                                    favoriteButton.setBackgroundResource(R.drawable.favorite_item);
                                    Snackbar.make(favoriteButton, itemView.getContext().getString(R.string.removefavorite), Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The active network check decides between opening the recipe and showing the
                    // no-connection toast.
                    ConnectivityManager connManager = (ConnectivityManager) v.getContext().getSystemService(CONNECTIVITY_SERVICE);
                    if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnectedOrConnecting()) {

                        // Recorded before any ad is shown so the dismiss callback opens the same
                        // card the user tapped.
                        currentPosition = getAdapterPosition();
                        if (mInterstitialAd != null) {
                            AdCounter = ((App) v.getContext().getApplicationContext()).getCounter();
                            // The limit comes from the "counter" string resource. With limit 3 and
                            // App counter 1, taps open details and raise the counter to 2, then 3;
                            // the next tap shows the ad and resets it to 1, and the details open
                            // after dismissal. A counter above the limit matches neither branch,
                            // so the tap does nothing.
                            if (AdCounter == Integer.parseInt(v.getContext().getString(R.string.counter))) {
                                mInterstitialAd.show(RecipesListActivity.this);
                                ((App) v.getContext().getApplicationContext()).setCounter(1);
                            } else if (AdCounter < Integer.parseInt(v.getContext().getString(R.string.counter))) {
                                ((App) v.getContext().getApplicationContext()).setCounter(((App) v.getContext().getApplicationContext()).getCounter() + 1);
                                if (orderBy != null && orderBy.equals("chef"))
                                    firebaseRetriveChefs();
                                else if (queryText != null)
                                    firebaseRetriveSearch();
                                else
                                    firebaseRetrive();
                            }
                        } else {
                            // Without a loaded ad, the tap opens details directly and leaves the
                            // App counter unchanged.
                            if (orderBy != null && orderBy.equals("chef"))
                                firebaseRetriveChefs();
                            else if (queryText != null)
                                firebaseRetriveSearch();
                            else
                                firebaseRetrive();
                        }

                    } else
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Glide loads only the first element, so the array needs at least one entry.
         */
        public void setImage(Context ctx, String image[]) {
            ImageView imageView = mView.findViewById(R.id.image);
            Glide.with(ctx).load(image[0]).into(imageView);
        }

        /**
         * Uses the static typeface loaded in onCreate, so onCreate must run before any card is
         * bound.
         */
        public void setTitle(String Title) {
            TextView textView = mView.findViewById(R.id.titleText);
            textView.setText(Title);
            textView.setTypeface(RecipesListActivity.typeface);
        }

        /**
         * Only sets the pressed look; the unpressed look is set by the favorite button's remove
         * branch.
         */
        public void setFavorite() {
            TextView post_favorite = mView.findViewById(R.id.favorite);
            post_favorite.setBackgroundResource(R.drawable.favorite_item_pressed);
        }

        //        Rating
        public void setRate(int rate, int nRate) {
            // The bar shows the average r/nr, so rate 9 with nRate 2 shows 4.5; when rate is 0 or
            // below, the bar is hidden rather than showing zero stars.
            RatingBar rb = mView.findViewById(R.id.rating);
            if (rate > 0) {
                rb.setRating((float) rate / nRate);
                rb.setVisibility(View.VISIBLE);
                rb.invalidate();
            } else
                rb.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the details screen for the tapped search result. It repeats the title-prefix query,
     * maps currentPosition to a key by counting from the end, reads the recipe's fields as strings
     * and passes them as extras.
     */
    public void firebaseRetriveSearch() {
        recipesCodes.clear();
        query2 = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("t");
        query2.startAt(queryText)
                .endAt(queryText + "\uf8ff").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    recipesCodes.add(child.getKey());
                }
                // The index rule from the favorite button applies here, and there is no size check
                // before the lookup.
                String p = recipesCodes.get(recipesCodes.size() - currentPosition - 1);
                Log.d("ppppp", currentPosition + " >>" + recipesCodes.size());
                String image = String.valueOf(snapshot.child(p + "/i").getValue());
                String title = String.valueOf(snapshot.child(p + "/t").getValue());
                String ingredients = String.valueOf(snapshot.child(p + "/ing").getValue());
                String direction = String.valueOf(snapshot.child(p + "/dir").getValue());
                String video = String.valueOf(snapshot.child(p + "/v").getValue());
                // Rating and rating count are passed as strings; a missing child arrives as the
                // text "null".
                String rating = String.valueOf(snapshot.child(p + "/r").getValue());
                String numRating = String.valueOf(snapshot.child(p + "/nr").getValue());
                String uid = String.valueOf(snapshot.child(p + "/uid").getValue());

                Intent intent = new Intent(RecipesListActivity.this, RecipeDetailsActivity.class);
                // NEW_TASK is set on the intent even though it starts from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("image_url", image);
                intent.putExtra("title", title);
                intent.putExtra("ingredients", ingredients);
                intent.putExtra("direction", direction);
                intent.putExtra("video_url", video);
                intent.putExtra("rating", rating);
                intent.putExtra("num_rating", numRating);
                // The recipe key goes out under "p", the same extra name this screen reads its
                // category from.
                intent.putExtra("p", p);
                intent.putExtra("uid", uid);
                startActivity(intent);
                overridePendingTransition(R.anim.goup, R.anim.godown);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same lookup for chef mode, but the size check means an empty result opens nothing.
     */
    public void firebaseRetriveChefs() {
        recipesCodes.clear();
        query2 = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("cn");
        query2.equalTo(chef_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    recipesCodes.add(child.getKey());
                }
                if (recipesCodes.size() > 0) {
                    // With the query returning 3 keys and currentPosition 0, this picks index 2,
                    // the last key returned.
                    String p = recipesCodes.get(recipesCodes.size() - currentPosition - 1);
                    Log.d("ppppp", currentPosition + " >>" + recipesCodes.size());
                    String image = String.valueOf(snapshot.child(p + "/i").getValue());
                    String title = String.valueOf(snapshot.child(p + "/t").getValue());
                    String ingredients = String.valueOf(snapshot.child(p + "/ing").getValue());
                    String direction = String.valueOf(snapshot.child(p + "/dir").getValue());
                    String video = String.valueOf(snapshot.child(p + "/v").getValue());
                    String rating = String.valueOf(snapshot.child(p + "/r").getValue());
                    String numRating = String.valueOf(snapshot.child(p + "/nr").getValue());
                    String uid = String.valueOf(snapshot.child(p + "/uid").getValue());

                    Intent intent = new Intent(RecipesListActivity.this, RecipeDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("image_url", image);
                    intent.putExtra("title", title);
                    intent.putExtra("ingredients", ingredients);
                    intent.putExtra("direction", direction);
                    intent.putExtra("video_url", video);
                    intent.putExtra("rating", rating);
                    intent.putExtra("num_rating", numRating);
                    intent.putExtra("p", p);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    overridePendingTransition(R.anim.goup, R.anim.godown);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same lookup for category mode; p must parse as an int here as well, and the local p inside
     * the callback holds the recipe key, not the category.
     */
    public void firebaseRetrive() {
        recipesCodes.clear();
        query2 = FirebaseDatabase.getInstance().getReference("Recipes").orderByChild("c");
        query2.equalTo(Integer.parseInt(p)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    recipesCodes.add(child.getKey());
                }
                // No size check here: an empty result or a position past the last key makes get
                // throw.
                String p = recipesCodes.get(recipesCodes.size() - currentPosition - 1);
                Log.d("ppppp", currentPosition + " >>" + recipesCodes.size());
                String image = String.valueOf(snapshot.child(p + "/i").getValue());
                String title = String.valueOf(snapshot.child(p + "/t").getValue());
                String ingredients = String.valueOf(snapshot.child(p + "/ing").getValue());
                String direction = String.valueOf(snapshot.child(p + "/dir").getValue());
                String video = String.valueOf(snapshot.child(p + "/v").getValue());
                String rating = String.valueOf(snapshot.child(p + "/r").getValue());
                String numRating = String.valueOf(snapshot.child(p + "/nr").getValue());
                String uid = String.valueOf(snapshot.child(p + "/uid").getValue());

                Intent intent = new Intent(RecipesListActivity.this, RecipeDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("image_url", image);
                intent.putExtra("title", title);
                intent.putExtra("ingredients", ingredients);
                intent.putExtra("direction", direction);
                intent.putExtra("video_url", video);
                intent.putExtra("rating", rating);
                intent.putExtra("num_rating", numRating);
                intent.putExtra("p", p);
                intent.putExtra("uid", uid);
                startActivity(intent);
                overridePendingTransition(R.anim.goup, R.anim.godown);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

}
