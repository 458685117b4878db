/*
 * Shows every child of the database's Recipes node in a two-column grid, in reverse key order, and
 * opens a tapped recipe's detail screen, sometimes after an interstitial ad. onCreateView builds a
 * FirebaseUI adapter whose getItem reverses positions. It then adds a one-time read that toggles
 * the empty-state layout and a child listener that refreshes the grid; onDestroyView detaches
 * both. A tap stores the row's position in the static currentPosition, and firebaseRetrive
 * re-reads the whole node, maps that position back to a key the same reversed way, and starts
 * RecipeDetailsActivity. Favorites are kept in two places at once: a DBAdapter table and a
 * SharedPreferences entry keyed by "favorite" plus the title.
 */
package com.Brirofen.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brirofen.recipes.favorite.DBAdapter;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends Fragment {
    RecyclerView mRecipesList;
    FirebaseRecyclerAdapter<RecipesModelClass, RecipesViewHolder> firebaseRecyclerAdapter2;
    Query query;
    /**
     * Static and reassigned on every favorite tap and every firebaseRetrive call, so it only ever
     * holds the latest one-shot query.
     */
    static Query query2;
    /**
     * Written by getItem on every call, so it holds the item count seen by the most recent bind.
     */
    static int allNods = 0;
    /**
     * Keys of the Recipes node in key order. It is shared by the favorite toggle and
     * firebaseRetrive, and each of them clears and refills it inside its own read before indexing
     * into it.
     */
    final List<String> recipesCodes = new ArrayList<>();
    private GridLayoutManager mLayoutManager;
    /**
     * Static and assigned in onCreateView; both the bind code and the holder's click handlers read
     * it, so they depend on onCreateView having run first.
     */
    static SharedPreferences preferences;
    /**
     * Layout position of the last tapped row. It is static so the ad callbacks in
     * requestNewInterstitial can open that row later through firebaseRetrive.
     */
    public static int currentPosition;
    /**
     * Copy of the application-wide tap counter, read from App on each online tap while an ad is
     * loaded.
     */
    static int AdCounter = 0;
    LinearLayout noData;
    /**
     * Null until a load succeeds, and set back to null after a dismiss, a failed show or a failed
     * load; a tap only takes the ad path while it is non-null.
     */
    static InterstitialAd mInterstitialAd;
    /**
     * Loaded in onCreateView and applied to every title in setTitle.
     */
    static Typeface typeface;
    ProgressBar listprogressBar;
    /**
     * Kept so onDestroyView can remove this exact listener from the query.
     */
    ChildEventListener recipesListener;

    public RecentFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/didact.otf");

        noData = rootView.findViewById(R.id.no_layout);
        listprogressBar = rootView.findViewById(R.id.listProgressBar);

        mRecipesList = rootView.findViewById(R.id.list);
        // Must be set before the adapter binds, because onBindViewHolder reads the favorite flag
        // from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The ad starts loading as soon as the view is built, so it may already be ready by the
        // first tap.
        requestNewInterstitial();

        mRecipesList.setHasFixedSize(false);
        mRecipesList.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayout.VERTICAL, false));

        // Rows come back in ascending key order; getItem reverses that order for display.
        query = FirebaseDatabase.getInstance().getReference().child("Recipes").orderByKey();

        FirebaseRecyclerOptions<RecipesModelClass> options = new FirebaseRecyclerOptions.Builder<RecipesModelClass>()
                .setQuery(query, RecipesModelClass.class)
                .build();

        firebaseRecyclerAdapter2 = new FirebaseRecyclerAdapter<RecipesModelClass, RecipesViewHolder>(options) {
            @NonNull
            @Override
            public RecipesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recipes_list_item_layout, parent, false);
                return new RecipesViewHolder(view);
            }

            // Items are shown newest first
            @Override
            public RecipesModelClass getItem(int position) {

                allNods = getItemCount();

                // Position 0 maps to the last snapshot. With 5 items, position 0 reads index 4 and
                // position 4 reads index 0.
                return super.getItem(allNods - position - 1);
            }

            @Override
            protected void onBindViewHolder(@NonNull RecipesViewHolder holder, int position,
                                            @NonNull RecipesModelClass model) {
                // Rows are never recycled because bind only ever sets the pressed favorite
                // background and never resets it; a reused view would otherwise keep another row's
                // icon.
                holder.setIsRecyclable(false);
                if (model.getImage() != null) {
                    String image_url = model.getImage();
                    // The image field can hold several comma-separated URLs; "a.jpg,b.jpg" splits
                    // into two entries and setImage loads only the first.
                    String[] urls = image_url.split(",");
                    holder.setImage(getContext(), urls);
                }
                holder.setTitle(model.getTitle());
                holder.setRate(model.getRate(), model.getnumRate());
                // Any non-empty value marks the title as a favorite. The toggle stores the recipe
                // key there and writes "" on removal.
                if (preferences.getString("favorite" + model.getTitle(), "").length() != 0) {
                    holder.setFavorite();
                }
            }
        };

        // The adapter starts listening here and onDestroyView stops it.
        firebaseRecyclerAdapter2.startListening();
        mRecipesList.setAdapter(firebaseRecyclerAdapter2);
        firebaseRecyclerAdapter2.notifyDataSetChanged();

        // A single read of the same query decides the empty state: if the node does not exist, the
        // no-data layout is shown instead of the grid.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    noData.setVisibility(View.GONE);
                    firebaseRecyclerAdapter2.notifyDataSetChanged();
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Any add, change or remove triggers a full refresh, because the reversed getItem changes
        // every position whenever the count changes. onDestroyView removes this listener.
        recipesListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                firebaseRecyclerAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                firebaseRecyclerAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                firebaseRecyclerAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The adapter and the child listener are detached before the view goes away, so neither
        // can keep notifying an adapter whose list is gone.
        firebaseRecyclerAdapter2.stopListening();
        query.removeEventListener(recipesListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Re-binds every row on resume, so each favorite icon re-reads its preference entry.
        firebaseRecyclerAdapter2.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the fragment is added with a view, which also keeps this call
        // from touching the adapter before onCreateView has created it.
        if (isVisible()) {
            if (isVisibleToUser) {
                firebaseRecyclerAdapter2.notifyDataSetChanged();
            }
        }
    }

    /**
     * Inner, not static, so its handlers can reach the fragment's recipesCodes, currentPosition,
     * preferences and firebaseRetrive.
     */
    public class RecipesViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView favoriteButton;

        public RecipesViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;

            favoriteButton = itemView.findViewById(R.id.favorite);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before the read so keys from an earlier read are not appended twice.
                    recipesCodes.clear();
                    query2 = FirebaseDatabase.getInstance().getReference().child("Recipes").orderByKey();
                    query2.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {

                            // Collects all keys in the same ascending order the adapter's query
                            // uses.
                            for (DataSnapshot ds1 : dataSnapshot.getChildren()) {
                                recipesCodes.add(ds1.getKey());
                            }
                            // Repeats the newest-first mapping of getItem: with 10 keys and
                            // the row shown at position 2 this picks index 7. It relies on the
                            // fresh snapshot having the same count and order as the adapter.
                            String p = recipesCodes.get(recipesCodes.size() - getLayoutPosition() - 1);

                            // Reads the "i" and "t" children of the chosen key, the same fields
                            // RecipesModelClass maps to image and title; String.valueOf turns a
                            // missing child into the text "null".
                            final String img = String.valueOf(dataSnapshot.child(p + "/i").getValue());
                            final String favoriteName =
                                    String.valueOf(dataSnapshot.child(p + "/t").getValue());
                            // An empty preference means the title is not yet a favorite, so the
                            // recipe is added; otherwise it is removed.
                            if (preferences.getString("favorite" + favoriteName, "").length() == 0) {
                                DBAdapter db = new DBAdapter(itemView.getContext());
                                db.openDB();
                                // The database row stores title, image string and recipe key, and
                                // the preference stores the key, so both sources mark the recipe
                                // together.
                                db.add(favoriteName, img, p);
                                db.closeDB();

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("favorite" + favoriteName, p);
                                editor.apply();

                                favoriteButton.setBackgroundResource(R.drawable.favorite_item_pressed);
                                Snackbar.make(favoriteButton,
                                        itemView.getContext().getString(R.string.addfavorite),
                                        Snackbar.LENGTH_LONG).show();
                            } else {
                                DBAdapter db = new DBAdapter(itemView.getContext());
                                db.openDB();
                                // Removal finds the database row by its image string, not by title
                                // or key.
                                db.deleteRowByUrl(img);
                                db.closeDB();

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("favorite" + favoriteName, "");
                                editor.apply();

                                // The icon is updated here directly because rows are not re-bound
                                // after a toggle.
                                favoriteButton.setBackgroundResource(R.drawable.favorite_item);
                                Snackbar.make(favoriteButton,
                                        itemView.getContext().getString(R.string.removefavorite),
                                        Snackbar.LENGTH_LONG).show();

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is saved before any asynchronous work, because firebaseRetrive
                    // may run only later, from an ad callback.
                    currentPosition = getLayoutPosition();
                    final ConnectivityManager cm = (ConnectivityManager)
                            v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo ni = cm.getActiveNetworkInfo();
                    // Without an active or connecting network, only a toast is shown and nothing
                    // opens.
                    if (ni != null && ni.isConnectedOrConnecting()) {
                        if (mInterstitialAd != null) {

                            // The App counter counts taps between ads. With a threshold of 3: a
                            // count of 1 or 2 is incremented and the recipe opens at once, while a
                            // count of 3 shows the ad and resets the count to 1.
                            AdCounter = ((App) v.getContext().getApplicationContext()).getCounter();
                            if (AdCounter ==
                                    Integer.parseInt(v.getContext().getString(R.string.counter))) {
                                // On this branch the recipe is opened only from
                                // onAdDismissedFullScreenContent, so the detail screen appears
                                // after the ad closes, or from onAdFailedToShowFullScreenContent.
                                mInterstitialAd.show(getActivity());
                                ((App) v.getContext().getApplicationContext()).setCounter(1);
                            } else {
                                // Below the threshold, the count is incremented on the App
                                // instance and the recipe opens immediately.
                                if (AdCounter <
                                        Integer.parseInt(v.getContext().getString(R.string.counter))) {
                                    ((App) v.getContext().getApplicationContext()).setCounter(((App) v.getContext().getApplicationContext()).getCounter() + 1);
                                    firebaseRetrive();
                                }
                            }
                        } else {
                            // No ad has loaded, so the recipe opens directly and the counter is
                            // left unchanged.
                            firebaseRetrive();
                        }
                    } else {
                        Toast.makeText(v.getContext(),
                                v.getContext().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }

        public void setImage(final Context ctx, final String[] image) {
            final ImageView post_image = mView.findViewById(R.id.image);
            // Glide loads only the first entry of the split URL list into the row's image view.
            Glide.with(ctx)
                    .load(image[0])
                    .into(post_image);


        }

        public void setTitle(final String title) {
            TextView post_title = mView.findViewById(R.id.titleText);
            post_title.setText(title);
            // Uses the static typeface loaded in onCreateView.
            post_title.setTypeface(typeface);
        }

        /**
         * Only ever switches the icon to its pressed state; the unpressed state comes from the row
         * layout, since rows are not recycled.
         */
        public void setFavorite() {
            final TextView post_favorite = mView.findViewById(R.id.favorite);
            post_favorite.setBackgroundResource(R.drawable.favorite_item_pressed);
        }

        public void setRate(final int rate, int numRates) {
            final RatingBar post_rating = mView.findViewById(R.id.rating);
            if (rate > 0) {
                // Shows the stored rate divided by the number of ratings: a rate of 9 over 2
                // ratings gives 4.5 stars. A rate of 0 or less hides the bar.
                post_rating.setRating((float) rate / numRates);
                post_rating.invalidate();
            } else {
                post_rating.setVisibility(View.GONE);
            }
        }
    }

    // Loads an interstitial ad
    public void requestNewInterstitial() {
        // Loads an ad into mInterstitialAd using getContext(), so the fragment must be attached.
        // Dismissing the ad or failing to show it clears the reference, starts a new load and
        // opens the pending recipe at currentPosition.
        final AdRequest adRequest = new AdRequest.Builder()
                .build();

        InterstitialAd.load(getContext(),
                getContext().getString(R.string.admob_interstitial_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                // A new load starts before the recipe opens, so an ad can be ready
                                // for the next threshold tap.
                                requestNewInterstitial();
                                firebaseRetrive();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                                requestNewInterstitial();
                                firebaseRetrive();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                                // A new load also starts as soon as the ad is shown, before the
                                // user dismisses it.
                                requestNewInterstitial();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAG", loadAdError.getMessage());
                        // With the reference null, later taps skip the ad path and open recipes
                        // directly.
                        mInterstitialAd = null;
                    }
                });

    }

    /**
     * Re-reads the Recipes node, maps currentPosition to a key with the reversed index, and starts
     * RecipeDetailsActivity with that recipe's children as extras. With 10 keys and
     * currentPosition 0, index 9, the last key, is used.
     */
    public void firebaseRetrive() {
        recipesCodes.clear();
        query2 = FirebaseDatabase.getInstance().getReference().child("Recipes").orderByKey();
        query2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {

                for (DataSnapshot ds1 : dataSnapshot.getChildren()) {
                    recipesCodes.add(ds1.getKey());
                }
                String p = recipesCodes.get(recipesCodes.size() - currentPosition - 1);
                Log.d("ppppp", currentPosition + " >>" + recipesCodes.size());
                // Each child is turned into text with String.valueOf, so a missing child arrives
                // in the intent as "null".
                final String img = String.valueOf(dataSnapshot.child(p + "/i").getValue());
                final String title =
                        String.valueOf(dataSnapshot.child(p + "/t").getValue());
                final String ing =
                        String.valueOf(dataSnapshot.child(p + "/ing").getValue());
                final String dir =
                        String.valueOf(dataSnapshot.child(p + "/dir").getValue());
                final String v = String.valueOf(dataSnapshot.child(p + "/v").getValue());
                final String r = String.valueOf(dataSnapshot.child(p + "/r").getValue());
                final String n = String.valueOf(dataSnapshot.child(p + "/nr").getValue());
                final String uid = String.valueOf(dataSnapshot.child(p + "/uid").getValue());

                Intent intent = new Intent(getContext(), RecipeDetailsActivity.class);
                // NEW_TASK lets the start go through a plain Context as well as an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("image_url", img);
                intent.putExtra("title", title);
                intent.putExtra("ingredients", ing);
                intent.putExtra("direction", dir);
                intent.putExtra("video_url", v);
                intent.putExtra("rating", r);
                intent.putExtra("num_rating", n);
                intent.putExtra("p", p);
                intent.putExtra("uid", uid);
                // The cast below requires the fragment's context to be an Activity.
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(
                        R.anim.goup, R.anim.godown);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read only shows its message; no detail screen opens.
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
