package com.Brirofen.recipes;

/**
 * The Directions tab of RecipeDetailsActivity: the recipe's directions HTML.
 */
public class DirectionsFragment extends IngredientsFragment {

    @Override
    String html() {
        return RecipeDetailsActivity.direction;
    }
}
