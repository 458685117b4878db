/*
 * Holds one recipe row of a RecyclerView. Its image, title, rating bar and favourite text are
 * looked up once when the holder is created, so binding code can set them directly.
 */
package com.Brirofen.recipes;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecipeHolder extends RecyclerView.ViewHolder {
    ImageView post_image;
    TextView Title;
    RatingBar ratingBar;
    TextView Favorite;

    public RecipeHolder(@NonNull View itemView) {
        super(itemView);
        post_image = itemView.findViewById(R.id.image);
        Title = itemView.findViewById(R.id.titleText);
        ratingBar = itemView.findViewById(R.id.rating);
        Favorite = itemView.findViewById(R.id.favorite);
    }
}
