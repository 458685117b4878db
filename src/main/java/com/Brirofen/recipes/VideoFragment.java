package com.Brirofen.recipes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The Video tab of RecipeDetailsActivity: a button that opens the recipe's YouTube video, or a
 * text saying that the recipe has none.
 */
public class VideoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        String video = RecipeDetailsActivity.video_url;
        if (!video.equals("null") && !video.equals("")) {
            view.findViewById(R.id.watchButton).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + video))));
            view.findViewById(R.id.noVideo).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.watchButton).setVisibility(View.GONE);
        }
        return view;
    }
}
