/*
 * Shows one recipe text, parsed as HTML, in a single TextView with the details screen's typeface.
 * Subclasses change only which static text html returns.
 */
package com.Brirofen.recipes;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The Ingredients tab of RecipeDetailsActivity: the recipe's ingredients HTML.
 */
public class IngredientsFragment extends Fragment {

    /**
     * Read at each onCreateView, so the tab shows whatever RecipeDetailsActivity holds at that
     * moment.
     */
    String html() {
        return RecipeDetailsActivity.ingredients;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = (TextView) inflater.inflate(R.layout.fragment_text, container, false);
        text.setText(Html.fromHtml(html()));
        text.setTypeface(RecipeDetailsActivity.tf);
        return text;
    }
}
