/*
 * A plain bean: unset ints stay 0 and unset strings stay null. FavoriteFragment fills only name,
 * image and key, so favourite rows carry no rating or view count.
 */
package com.Brirofen.recipes.favorite;

/**
 * One recipe row of a list: name, image URLs, key, rating sum, number of ratings and view count.
 */
public class TVShow {
    private String name;
    private String imageUrl;
    private String key;
    /**
     * This is the sum of all ratings, not the average; together with numRate it gives the stars,
     * for example 12 over 3 is 4.
     */
    private int rate;
    private int numRate;
    private int viewsCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getnumRate() {
        return numRate;
    }

    public void setnumRate(int numRate) {
        this.numRate = numRate;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }
}
