package com.Brirofen.recipes;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The Directions tab of RecipeDetailsActivity: the recipe's directions HTML.
 */
public class DirectionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = (TextView) inflater.inflate(R.layout.fragment_text, container, false);
        text.setText(Html.fromHtml(RecipeDetailsActivity.direction));
        text.setTypeface(RecipeDetailsActivity.tf);
        return text;
    }
}
