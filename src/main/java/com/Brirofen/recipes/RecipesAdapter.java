/*
 * Binds a list of TVShow entries, each with name, image URL, key and ratings, to the same row
 * layout the recipe grid uses, and handles taps and favorite toggles per row. Each entry already
 * carries its database key, so a tap re-reads the Recipes node and pulls that key's children
 * directly instead of mapping a position. Favorite state is kept both in a DBAdapter table and in
 * SharedPreferences under "favorite" plus the name. A toggle updates both stores, then refreshes
 * this adapter and the static RecipesListActivity.recipesAdapter.
 */
package com.Brirofen.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Brirofen.recipes.favorite.DBAdapter;
import com.Brirofen.recipes.favorite.TVShow;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class RecipesAdapter extends RecyclerView.Adapter<RecipeHolder> {
  Context context;
  ArrayList<TVShow> tvShows;
  SharedPreferences preferences;
  /**
   * Reloaded from assets on every bind.
   */
  static Typeface tf;
  /**
   * Static; it holds only the most recent tap's one-shot query.
   */
  static Query query2;


  public RecipesAdapter(Context context, ArrayList<TVShow> tvShows) {
    this.context = context;
    this.tvShows = tvShows;

  }

  @NonNull
  @Override
  public RecipeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_list_item_layout
        , parent,
        false);
    return new RecipeHolder(view);
  }

  @Override
  public void onBindViewHolder(final RecipeHolder holder, final int position) {

    // Only the first comma-separated URL is loaded into the image.
    Glide.with(context)
        .load((tvShows.get(position).getImageUrl()).split(",")[0])
        .into(holder.post_image);

    tf = Typeface.createFromAsset(holder.itemView.getContext().getAssets(), "fonts/didact.otf");
    holder.Title.setText(tvShows.get(position).getName());
    holder.Title.setTypeface(tf);

    int rate = tvShows.get(position).getRate();
    int numRates = tvShows.get(position).getnumRate();
    // Visibility is set on both branches because these holders are recycled and could keep another
    // row's hidden bar. A rate of 8 over 2 ratings shows 4 stars.
    if (rate > 0) {
      holder.ratingBar.setRating((float) rate / numRates);
      holder.ratingBar.setVisibility(View.VISIBLE);
      holder.ratingBar.invalidate();
    } else {
      holder.ratingBar.setVisibility(View.GONE);
    }

    // Refreshed on every bind; the favorite click handler reads this same field.
    preferences = PreferenceManager.getDefaultSharedPreferences(holder.itemView.getContext());

    // Both backgrounds are set explicitly so a recycled row never keeps the previous row's
    // favorite icon.
    if (preferences.getString("favorite" + tvShows.get(position).getName(), "").length() > 0) {
      holder.Favorite.setBackgroundResource(R.drawable.favorite_item_pressed);
    }else{
      holder.Favorite.setBackgroundResource(R.drawable.favorite_item);
    }


    // A tap makes a fresh one-time read of the whole Recipes node and opens the entry's recipe
    // from it.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String[] p = new String[1];
        query2 = FirebaseDatabase.getInstance().getReference().child("Recipes").orderByKey();
        query2.addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

            for (DataSnapshot ds1 : dataSnapshot.getChildren()) {
              p[0] = ds1.getKey();
            }

            // Every field is read under the entry's own key; String.valueOf gives the text "null"
            // for a missing child.
            final String img = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey() +
                "/i").getValue());
            final String title = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey() +
                "/t").getValue());
            final String ing = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey() +
                "/ing").getValue());
            final String dir = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey() +
                "/dir").getValue());
            final String v = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey() +
                "/v").getValue());
            final String r = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey() +
                "/r").getValue());
            final String n = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey() +
                "/nr").getValue());
            final String uid = String.valueOf(dataSnapshot.child(tvShows.get(position).getKey() +
                "/uid").getValue());

            Intent intent = new Intent(holder.itemView.getContext(), RecipeDetailsActivity.class);
            // NEW_TASK lets the start go through a plain Context as well as an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("image_url", img);
            intent.putExtra("title", title);
            intent.putExtra("ingredients", ing);
            intent.putExtra("direction", dir);
            intent.putExtra("video_url", v);
            intent.putExtra("rating", r);
            intent.putExtra("num_rating", n);
            // The key goes under the same "p" extra that RecentFragment fills.
            intent.putExtra("p", tvShows.get(position).getKey());
            intent.putExtra("uid", uid);
            holder.itemView.getContext().startActivity(intent);
            ((Activity) holder.itemView.getContext()).overridePendingTransition(
                R.anim.goup, R.anim.godown);

          }

          @Override
          public void onCancelled(@NonNull DatabaseError databaseError) {
            Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
          }
        });

      }
    });

    holder.Favorite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The database is opened before the branch, and each branch closes it after its write.
        DBAdapter db = new DBAdapter(holder.itemView.getContext());
        db.openDB();
        // An empty preference means not yet a favorite, so this adds the row and stores the key;
        // otherwise it removes both.
        if (preferences.getString("favorite" + tvShows.get(position).getName(), "").length() == 0) {
          db.add(tvShows.get(position).getName(), tvShows.get(position).getImageUrl(),
              tvShows.get(position).getKey());
          db.closeDB();

          SharedPreferences.Editor editor = preferences.edit();
          editor.putString("favorite" + tvShows.get(position).getName(),
              tvShows.get(position).getKey());
          editor.apply();

          holder.Favorite.setBackgroundResource(R.drawable.favorite_item_pressed);
          Snackbar.make(holder.Favorite,
              holder.itemView.getContext().getString(R.string.addfavorite),
              Snackbar.LENGTH_LONG).show();
        } else {
          // The database row is removed by matching the entry's image URL.
          db.deleteRowByUrl(tvShows.get(position).getImageUrl());
          db.closeDB();

          SharedPreferences.Editor editor = preferences.edit();
          editor.putString("favorite" + tvShows.get(position).getName(), "");
          editor.apply();

          holder.Favorite.setBackgroundResource(R.drawable.favorite_item);
          Snackbar.make(holder.Favorite,
              holder.itemView.getContext().getString(R.string.removefavorite),
              Snackbar.LENGTH_LONG).show();

        }
        // Refreshes this adapter and the list activity's adapter, so the static
        // RecipesListActivity.recipesAdapter must be non-null when a favorite is toggled.
        notifyDataSetChanged();
        RecipesListActivity.recipesAdapter.notifyDataSetChanged();
      }
    });

  }

  @Override
  public int getItemCount() {
    return tvShows.size();
  }
}
