/*
 * Shows the "Chefs" database node as a two-column grid of cards and opens a chef's recipe list
 * when a card is tapped. A FirebaseRecyclerAdapter binds each child's image and title. A one-shot
 * read sets the empty-state layout, and a child listener redraws rows when data changes. A tap
 * stores the card's database key in the static currentPosition. When online, the tap either
 * navigates at once through firebaseRetriveMethod or first shows a preloaded interstitial whose
 * dismissal or failure callback performs the same navigation. The shared App counter decides which
 * taps show the ad, and onDestroyView must undo the listeners started in onCreateView.
 */
package com.Brirofen.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class ChefsFragment extends Fragment {
    RecyclerView mChefsList;
    ProgressBar listprogressBar;
    LinearLayout noData;
    /**
     * Static so the inner view holder's setTitle can apply it; it is reloaded from assets on every
     * onCreateView.
     */
    static Typeface typeface;
    /**
     * Holds the App counter value read on the last online tap made while an ad was loaded; this
     * class only compares it and does not write it back.
     */
    static int AdCounter;
    /**
     * Set on each card tap to the card's position plus one; firebaseRetriveMethod reads it later,
     * so it holds whichever card was tapped last.
     */
    public static int currentPosition=0;
    /**
     * Rebuilt by each firebaseRetriveMethod call; being static, it is shared by every instance of
     * this fragment.
     */
    static Query chefsQuery;
    Query query;
    /**
     * Static, and null until a load succeeds and again after the ad is dismissed or fails to show;
     * while it is null, taps navigate directly and the counter is left unchanged.
     */
    static InterstitialAd mInterstitialAd;
    static SharedPreferences preferences;
    FirebaseRecyclerAdapter<CategoriesModelClass, ChefsViewHolder> adapter;
    ChildEventListener chefsListener;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        // Must be loaded before any row binds, since setTitle applies this font to each title.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/didact.otf");
        noData=view.findViewById(R.id.no_layout);
        listprogressBar=view.findViewById(R.id.listProgressBar);
        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        mChefsList=view.findViewById(R.id.list);
        mChefsList.setHasFixedSize(true);
        mChefsList.setLayoutManager(new GridLayoutManager(getActivity(),2,RecyclerView.VERTICAL,false));
        // The ad load starts before the list loads so one may be ready by the first tap; nothing
        // waits for it.
        requestNewInterstitial();
        // The click handler relies on adapter position n holding key n+1, which needs keys 1, 2, 3
        // and so on with no gaps; Firebase sorts keys that parse as integers numerically.
        query= FirebaseDatabase.getInstance().getReference("Chefs").orderByKey();
        FirebaseRecyclerOptions<CategoriesModelClass> options=
                new FirebaseRecyclerOptions.Builder<CategoriesModelClass>()
                        .setQuery(query,CategoriesModelClass.class)
                        .build();
        adapter
                =new FirebaseRecyclerAdapter<CategoriesModelClass, ChefsViewHolder>(options) {
            @NonNull
            @Override
            public ChefsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chef_item_layout,viewGroup,false);
                return new ChefsViewHolder(view);
            }

            @Override
            public CategoriesModelClass getItem(int position) {

                return super.getItem(position);
            }

            @Override
            protected void onBindViewHolder(@NonNull ChefsViewHolder chefsViewHolder,
                                            int i, @NonNull CategoriesModelClass model) {
                // Holders are never recycled, so each bind gets a fresh holder with its own click
                // listener and no image left over from another row.
                chefsViewHolder.setIsRecyclable(false);
                // Glide loads the image asynchronously into the card.
                chefsViewHolder.setImage(getContext(),model.getImage());
                chefsViewHolder.setTitle(model.getTitle());

            }
        };
        // The adapter fills only while listening; onDestroyView stops it.
        adapter.startListening();
        mChefsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Runs once per view creation, so the empty-state layout reflects whether the node had any
        // child at that moment and is not updated if chefs are added later; onCancelled leaves it
        // as it was.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){
                    noData.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                else {
                    noData.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // A second live listener on the same query, removed in onDestroyView; each event only
        // redraws rows, because the adapter already tracks the data.
        chefsListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter is stopped and the child listener removed before super, so no callbacks
        // touch the destroyed views; the one-shot read is not removed here.
        adapter.stopListening();
        query.removeEventListener(chefsListener);
        super.onDestroyView();
    }
    /**
     * An inner class so it can call the fragment's firebaseRetriveMethod and getActivity, and read
     * the shared static ad state.
     */
    public class ChefsViewHolder extends RecyclerView.ViewHolder{

        View mView;
        CardView cardView;
        public ChefsViewHolder(@NonNull View itemView) {
            super(itemView);
            mView=itemView;
            cardView=mView.findViewById(R.id.item);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
             // chef keys in the database start at 1
             currentPosition = getLayoutPosition()+1;
                    ConnectivityManager connectivityManager=(ConnectivityManager)v.getContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE
                    );
                    // Offline taps only show a toast, but currentPosition has already been updated
                    // above.
                    if (connectivityManager.getActiveNetworkInfo()!=null
                            &&connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()){
                        // With an ad loaded, the App counter picks the path. Take a configured
                        // value of 3: at counter 1 a tap raises it to 2 and navigates, and at 2 it
                        // raises it to 3 and navigates. At 3 the ad shows and the counter drops
                        // back to 1, so every third such tap shows the ad. A counter above the
                        // configured value matches neither branch, and the tap does not navigate.
                        if (mInterstitialAd!=null) {
                               // show the interstitial once the click counter reaches the configured value
                               AdCounter = ((App) v.getContext().getApplicationContext()).getCounter();
                            // The counter string resource must parse as an integer, or parseInt
                            // throws NumberFormatException.
                            if (AdCounter == Integer.parseInt(v.getContext().getString(R.string.counter))) {
                               // Navigation on this path happens only after the ad is dismissed,
                               // in onAdDismissedFullScreenContent, or fails to show.
                               mInterstitialAd.show(ChefsFragment.this.getActivity());
                              ((App) v.getContext().getApplicationContext()).setCounter(1);
                             } else if (AdCounter< Integer.parseInt(v.getContext().getString(R.string.counter))) {
                               ((App) v.getContext().getApplicationContext()).setCounter(((App) v.getContext().getApplicationContext()).getCounter() + 1);

                              firebaseRetriveMethod(mView.getContext());
                         }
                        }
                        else {
                              // With no ad loaded, the counter is left untouched and navigation is
                              // immediate.
                              firebaseRetriveMethod(mView.getContext());

                        }
                    }else {
                        Toast.makeText(v.getContext(),v.getContext().getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        /**
         * Looks up the ImageView on each call rather than caching it in the holder.
         */
        public void setImage(Context context, String image){
            ImageView imageView=mView.findViewById(R.id.image);
            Glide.with(context).asBitmap().load(image).into(imageView);
        }
        public void setTitle(String title){
            TextView textView=mView.findViewById(R.id.titleText);
            textView.setText(title);
            textView.setTypeface(typeface);
        }


    }
    /**
     * The load is asynchronous; on success the result is stored in the static mInterstitialAd,
     * replacing any earlier one.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getContext(),
                getContext().getString(R.string.admob_interstitial_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                requestNewInterstitial();
                                // Navigation after dismissal uses the fragment's context, so the
                                // fragment must still be attached; currentPosition still holds the
                                // tapped card's key.
                                firebaseRetriveMethod(getContext());

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                                requestNewInterstitial();
                                firebaseRetriveMethod(getContext());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                                // Requests the next ad while this one is on screen;
                                // onAdDismissedFullScreenContent requests another when it closes.
                                requestNewInterstitial();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                       Log.i("TAG", loadAdError.getMessage());
                        // No retry is made here after a failed load, so taps navigate directly
                        // until requestNewInterstitial is called again.
                        mInterstitialAd = null;

                    }
                });
    }
    /**
     * Reads the whole "Chefs" node once and picks the child keyed by currentPosition, so a tap
     * must have set that field first. For example, tapping the third card sets currentPosition to
     * 3, and the image URL and name come from children "3/i" and "3/t".
     */
    public void firebaseRetriveMethod(Context context ) {
        chefsQuery= FirebaseDatabase.getInstance().getReference("Chefs").orderByKey();
        chefsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // String.valueOf turns a missing child's null into the text "null", which is then
                // passed on as the extra.
                String imageUrl = String.valueOf(dataSnapshot.child(currentPosition+"/i").getValue());
                String chefName= String.valueOf(dataSnapshot.child(currentPosition+"/t").getValue());
                Intent intent = new Intent(context,RecipesListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("image_url",imageUrl);
                intent.putExtra("chef_name",chefName);
                // Sent as an int key together with the fixed orderBy value "chef".
                intent.putExtra("chef_id",currentPosition);
                intent.putExtra("orderBy","chef");
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(  R.anim.goup,  R.anim.godown);

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a read failure only a toast appears and no screen opens.
                Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
