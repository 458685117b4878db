/*
 * Caches the image, title and favourite views of one favourites row; they are found once in the
 * row view when the holder is built.
 */
package com.Brirofen.recipes.favorite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Brirofen.recipes.R;

public class MyHolder extends RecyclerView.ViewHolder {
    ImageView post_image;
    TextView Title;
    TextView Favorite;

    public MyHolder(View itemView) {
        super(itemView);
        post_image = itemView.findViewById(R.id.image);
        Title = itemView.findViewById(R.id.titleText);
        Favorite = itemView.findViewById(R.id.favorite);
    }
}
