package com.Brirofen.recipes;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One review under Recipes/<key>/comments/<writer uid>; the database mapper fills the public
 * fields by key name.
 */
@IgnoreExtraProperties
public class CommentsModel {

    public String UID;
    public String name;
    public String photoUrl;
    public String text;
    public int rating;

    public String getUID() {
        return UID;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getText() {
        return text;
    }

    public int getRating() {
        return rating;
    }
}
