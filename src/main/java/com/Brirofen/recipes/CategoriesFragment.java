/*
 * Builds a two-column grid bound to the Categories node, ordered by key, through a
 * FirebaseRecyclerAdapter that keeps the rows in step with the database. Each bound row loads its
 * image with Glide and sets its title in the didact font. A tap on a row starts
 * RecipesListActivity for that category. The adapter listens from view creation until
 * onDestroyView.
 */
package com.Brirofen.recipes;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Grid of categories read live from the "Categories" node; a tap opens RecipesListActivity with
 * the category key as p and its name as title.
 */
public class CategoriesFragment extends Fragment {
    /**
     * A field so that onDestroyView can stop the listening begun in onCreateView.
     */
    FirebaseRecyclerAdapter<CategoriesModelClass, RecyclerView.ViewHolder> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Loaded once per view and shared by every bound title.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/didact.otf");
        // fragment_home is also used by the favourites list; here its empty-data panel is hidden
        // at once and never shown again.
        view.findViewById(R.id.no_layout).setVisibility(View.GONE);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        FirebaseRecyclerOptions<CategoriesModelClass> options = new FirebaseRecyclerOptions.Builder<CategoriesModelClass>()
                .setQuery(FirebaseDatabase.getInstance().getReference("Categories").orderByKey(), CategoriesModelClass.class)
                .build();
        adapter = new FirebaseRecyclerAdapter<CategoriesModelClass, RecyclerView.ViewHolder>(options) {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The holder has no fields, so bind finds the views by id each time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chef_item_layout, parent, false)) {
                };
            }

            @Override
            protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                            @NonNull CategoriesModelClass model) {
                Glide.with(holder.itemView.getContext()).load(model.getImage())
                        .into((ImageView) holder.itemView.findViewById(R.id.image));
                TextView title = holder.itemView.findViewById(R.id.titleText);
                title.setText(model.getTitle());
                title.setTypeface(typeface);
                // The key is read at bind time, so the click passes the database key of the row it
                // was bound to, for example the third child in key order for position 2.
                String key = getRef(position).getKey();
                holder.itemView.findViewById(R.id.item).setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), RecipesListActivity.class);
                    intent.putExtra("p", key);
                    intent.putExtra("title", model.getTitle());
                    startActivity(intent);
                    // Applied after startActivity so the new screen opens with the goup and godown
                    // animations.
                    getActivity().overridePendingTransition(R.anim.goup, R.anim.godown);
                });
            }
        };
        // Starts the live query; rows appear only after the first snapshot arrives.
        adapter.startListening();
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        adapter.stopListening();
        super.onDestroyView();
    }
}
