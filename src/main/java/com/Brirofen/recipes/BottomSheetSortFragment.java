package com.Brirofen.recipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Collections;
import java.util.Comparator;

/**
 * The sort choice of RecipesListActivity: newest, most viewed or best rated, kept in the
 * preference sortBy as 0, 1 or 2. The shown list is re-sorted at once and the menu icon follows.
 */
public class BottomSheetSortFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_sort, container, false);
        int[] options = {R.id.sortNewest, R.id.sortViews, R.id.sortRating};
        for (int i = 0; i < options.length; i++) {
            final int sortBy = i;
            view.findViewById(options[i]).setOnClickListener(v -> sort(sortBy));
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private void sort(int sortBy) {
        RecipesListActivity activity = (RecipesListActivity) requireActivity();
        RecipesListActivity.preferences.edit().putInt("sortBy", sortBy).apply();
        Comparator comparator = sortBy == 0 ? activity.new SortByNewest()
                : sortBy == 1 ? activity.new SortByMostViewed() : activity.new SortByBestRated();
        Collections.sort(activity.tvShows, comparator);
        RecipesListActivity.mRecipesList.getAdapter().notifyDataSetChanged();
        activity.invalidateOptionsMenu();
        dismiss();
    }
}
