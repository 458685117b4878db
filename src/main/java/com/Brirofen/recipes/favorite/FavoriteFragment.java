/*
 * Lists the saved favourites in a two-column grid. retrieve rebuilds the list from DBAdapter into
 * the same tvShows list the adapter holds. It runs on onResume and whenever the pager makes the
 * tab visible. The empty panel shows exactly when no row was read.
 */
package com.Brirofen.recipes.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brirofen.recipes.R;

import java.util.ArrayList;

/**
 * The recipes saved as favourites on this device; the list is read again each time the tab is
 * shown.
 */
public class FavoriteFragment extends Fragment {
    /**
     * Static so code outside the fragment can reach the current list and adapter; each
     * onCreateView replaces them.
     */
    static RecyclerView rv;
    static MyAdapter adapter;
    final ArrayList<TVShow> tvShows = new ArrayList<>();
    LinearLayout noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        noData = view.findViewById(R.id.no_layout);
        rv = view.findViewById(R.id.list);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        adapter = new MyAdapter(getActivity(), tvShows);
        rv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        retrieve();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when there is no view to fill yet.
        if (isVisibleToUser && getView() != null) {
            retrieve();
        }
    }

    private void retrieve() {
        tvShows.clear();
        DBAdapter db = new DBAdapter(getActivity());
        db.openDB();
        Cursor cursor = db.getTVShows();
        while (cursor.moveToNext()) {
            TVShow show = new TVShow();
            // Column 0 is the id, which the list does not keep.
            show.setName(cursor.getString(1));
            show.setImageUrl(cursor.getString(2));
            show.setKey(cursor.getString(3));
            tvShows.add(show);
        }
        cursor.close();
        db.closeDB();
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Example: an empty table leaves tvShows empty, so the no-data panel shows and the grid
        // stays blank.
        noData.setVisibility(tvShows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
