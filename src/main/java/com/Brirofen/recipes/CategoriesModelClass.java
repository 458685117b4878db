package com.Brirofen.recipes;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A category or a chef record; the database mapper fills the public fields by key name.
 */
@IgnoreExtraProperties
public class CategoriesModelClass {

    public String i;
    public String t;

    public String getImage() {
        return i;
    }

    public String getTitle() {
        return t;
    }
}
