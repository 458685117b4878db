/*
 * Shows the user's saved favorite recipes in a RecyclerView and lets them open or unfavorite each
 * one. onBindViewHolder fills a row from the shared list. It loads the first image URL and the
 * title, then sets the heart icon from a SharedPreferences flag stored under "favorite" plus the
 * recipe name. Tapping a row reads the whole "Recipes" node from Firebase once and opens
 * RecipeDetailsActivity with the fields found under that recipe's key. Tapping the heart toggles
 * the DBAdapter row and the preference flag together, then rebuilds the list from the database and
 * refreshes FavoriteFragment's adapter.
 */
package com.Brirofen.recipes.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Brirofen.recipes.R;
import com.Brirofen.recipes.RecipeDetailsActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The list passed in is held by reference, not copied, and the favorite handler clears and refills
 * that same object. The caller's list therefore changes too.
 */
public class MyAdapter extends RecyclerView.Adapter<MyHolder> {
    Context c;
    ArrayList<TVShow> tvShows;
    /**
     * Static and reassigned from the font asset on every bind, so all rows share the last loaded
     * Typeface.
     */
    static Typeface tf;
    /**
     * Assigned during binding and read later by the heart click handler. This works because that
     * handler is only attached inside onBindViewHolder, after the assignment.
     */
    SharedPreferences preferences;


    public MyAdapter(Context c, ArrayList<TVShow> tvShows) {
        this.c = c;
        this.tvShows = tvShows;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_item_layout,parent,false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Image URLs are stored comma-separated and only the first is shown. For example,
        // "a.jpg,b.jpg" loads "a.jpg", and a value with no comma loads whole.
        Glide.with(c).load(tvShows.get(position).getImageUrl().split(",")[0]).into(holder.post_image);
        tf = Typeface.createFromAsset(holder.itemView.getContext().getAssets(), "fonts/didact.otf");
        holder.Title.setText(tvShows.get(position).getName());
        holder.Title.setTypeface(tf);
        preferences = PreferenceManager.getDefaultSharedPreferences(holder.itemView.getContext());
        // An empty string, which is also the default when the key is missing, means not a
        // favorite. A saved favorite stores its recipe key here instead.
        String isChecked = preferences.getString("favorite"+tvShows.get(position).getName(), "");
        if (isChecked.length() > 0) {
            holder.Favorite.setBackgroundResource(R.drawable.favorite_item_pressed);
        } else {
            holder.Favorite.setBackgroundResource(R.drawable.favorite_item);
        }
        //when item is clicked
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] PostKey = new String[1];
                // Fetches every recipe ordered by key in a single read. The fields for this row
                // are then picked out by relative child paths below.
                query2 = FirebaseDatabase.getInstance().getReference("Recipes").orderByKey();
                query2.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            PostKey[0] = postSnapshot.getKey();

                        }

                        // Each field lives at "<key>/<short name>". When a child is absent,
                        // getValue returns null and String.valueOf turns it into the text "null",
                        // which is what the extra then carries.
                        String imageUrlIntent = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey()+"/i").getValue());
                        String titleIntent = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey()+"/t").getValue());
                        String ingredientsIntent = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey()+"/ing").getValue());
                        String directionIntent = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey()+"/dir").getValue());
                        String videoIntent = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey()+"/v").getValue());
                        String ratingIntent = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey()+"/r").getValue());
                        String num_ratingIntent = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey()+"/nr").getValue());
                        String uidIntent = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey()+"/uid").getValue());


                        //open details activity and pass the recipe data
                        Intent intent = new Intent(holder.itemView.getContext(), RecipeDetailsActivity.class);
                        // NEW_TASK allows starting the activity from the row view's context,
                        // whatever kind of context that is.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("image_url", imageUrlIntent);
                        intent.putExtra("title", titleIntent);
                        intent.putExtra("ingredients", ingredientsIntent);
                        intent.putExtra("direction", directionIntent);
                        intent.putExtra("video_url", videoIntent);
                        intent.putExtra("rating", ratingIntent);
                        intent.putExtra("num_rating", num_ratingIntent);
                        intent.putExtra("p", tvShows.get(position).getKey());
                        intent.putExtra("uid", uidIntent);
                        // The next step casts the same context to Activity to set the slide
                        // transition, so the list must be hosted in an Activity.
                        holder.itemView.getContext().startActivity(intent);
                        ((Activity)holder.itemView.getContext()).overridePendingTransition(R.anim.goup, R.anim.godown);
                    }

                    // Errors are ignored, so a cancelled read simply opens nothing.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        holder.Favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    //Access Database
                    DBAdapter db = new DBAdapter(holder.itemView.getContext());
                    db.openDB();
                    // The flag is re-read at click time instead of reusing the value from binding.
                    // This keeps repeated taps toggling correctly.
                    String isChecked = preferences.getString("favorite"+tvShows.get(position).getName(), "");
                    if (isChecked.length() == 0) {
                        //Add row by name, image url and key
                        db.add(tvShows.get(position).getName(), tvShows.get(position).getImageUrl(), tvShows.get(position).getKey());
                        db.closeDB();
                       SharedPreferences.Editor editor = preferences.edit();
                        // The recipe key doubles as the "favorite" marker. A recipe whose key is
                        // an empty string would still read as not favorited.
                        editor.putString("favorite"+tvShows.get(position).getName(), tvShows.get(position).getKey());
                        editor.apply();
                        holder.Favorite.setBackgroundResource(R.drawable.favorite_item_pressed);
                        Snackbar.make(holder.Favorite, holder.itemView.getContext().getString(R.string.addfavorite), Snackbar.LENGTH_LONG).show();

                    } else {
                        //Delete row by image url
                        db.deleteRowByUrl(tvShows.get(position).getImageUrl());
                        db.closeDB();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("favorite"+tvShows.get(position).getName(), "");
                        editor.apply();
                        holder.Favorite.setBackgroundResource(R.drawable.favorite_item);
                        Snackbar.make(holder.Favorite, holder.itemView.getContext().getString(R.string.removefavorite), Snackbar.LENGTH_LONG).show();


                    }

                // After either branch, the list is rebuilt from the database so it reflects the
                // add or delete. Cursor columns 1, 2 and 3 are read as title, image URL and key,
                // and column 0 is skipped.
                tvShows.clear();
                //Reload favorites from the database
                db.openDB();
                Cursor cursor = db.getTVShows();
                while (cursor.moveToNext()) {
                    String Title = cursor.getString(1);
                    String ImageUrl = cursor.getString(2);
                    String Key = cursor.getString(3);

                    TVShow e = new TVShow();
                    e.setName(Title);
                    e.setImageUrl(ImageUrl);
                    e.setKey(Key);

                    tvShows.add(e);
                }
                cursor.close();
                db.closeDB();
                notifyDataSetChanged();
                // Re-attaching FavoriteFragment's static adapter forces the fragment's
                // RecyclerView to redraw from the refreshed data.
                FavoriteFragment.rv.setAdapter(FavoriteFragment.adapter);
                FavoriteFragment.adapter.notifyDataSetChanged();
            }

        });

    }
    static Query query2;

    @Override
    public int getItemCount() {

        // Reflects the current shared list, including any refill done by the heart handler.
        return tvShows.size();
    }
}
