/*
 * Data holder that Firebase fills from each Recipes child: the public fields i, t, r and nr take
 * the values stored under those keys, and the getters give them readable names for RecentFragment.
 * Firebase builds instances through the no-argument constructor, and @IgnoreExtraProperties lets
 * other children such as ing or dir be skipped.
 */
package com.Brirofen.recipes;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class RecipesModelClass {

    // Field names match the keys stored in the database
    public String i;
    public String t;
    public int r;
    public int nr;

    public RecipesModelClass(final String image, final String title, final int rate, final int numRate) {
        this.i = image;
        this.t = title;
        this.r = rate;
        this.nr = numRate;
    }

    public RecipesModelClass() {
    }

    public String getImage() {
        return i;
    }

    public void setImage(final String image) {
        this.i = image;
    }

    public String getTitle() {
        return t;
    }

    public void setTitle(final String title) {
        this.t = title;
    }

    public int getRate() {
        return r;
    }

    public void setRate(final int rate) {
        this.r = rate;
    }

    public int getnumRate() {
        return nr;
    }

    public void setnumRate(final int numRate) {
        this.nr = numRate;
    }
}
