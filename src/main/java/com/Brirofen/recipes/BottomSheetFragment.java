/*
 * Shows a recipe's reviews in a bottom sheet and posts the signed-in user's review. onCreateView
 * binds a list to the live comments node of the recipe whose key is in RecipeDetailsActivity.id,
 * and wires the send button to post. post first checks the user's Blocked entry. It then reads the
 * whole recipe node once to rebuild the rating sum and count, writes the review, r and nr, and
 * updates the static rating views of RecipeDetailsActivity. onDestroyView removes the live
 * listener that onCreateView added.
 */
package com.Brirofen.recipes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reviews of the recipe open in RecipeDetailsActivity, kept live, and a form that posts the
 * signed-in user's review with a star rating. A writer keeps one review per recipe: posting again
 * replaces it, and the recipe's rating sum r and count nr follow.
 */
public class BottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * The adapter was handed this list, so it sees each refill made by the comments listener.
     */
    private final List<CommentsModel> comments = new ArrayList<>();
    private DatabaseReference recipe;
    /**
     * Kept so onDestroyView can detach exactly this listener.
     */
    private ValueEventListener commentsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_comments, container, false);
        CommentsAdapter adapter = new CommentsAdapter(getActivity(), R.layout.item_comment, comments);
        ((ListView) view.findViewById(R.id.commentsList)).setAdapter(adapter);
        // The static key is read when the view is created, so the sheet stays on this recipe even
        // if the value changes later.
        recipe = FirebaseDatabase.getInstance().getReference("Recipes").child(RecipeDetailsActivity.id);
        commentsListener = recipe.child("comments").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each change delivers the whole comments node, so the list is rebuilt from
                // scratch rather than patched, with one entry per writer uid.
                comments.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    comments.add(child.getValue(CommentsModel.class));
                }
                adapter.notifyDataSetChanged();
            }

            // On a failed or denied read nothing happens, and the list keeps its last contents.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        EditText commentText = view.findViewById(R.id.commentText);
        view.findViewById(R.id.sendButton).setOnClickListener(v -> {
            // Trimmed, so a review of only spaces counts as empty and is refused with a toast.
            String text = commentText.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.emptyComment), Toast.LENGTH_SHORT).show();
            } else {
                // The rating bar's float is truncated, so 3.5 stars is stored as 3.
                post(text, (int) ratingBar.getRating());
                // The field is cleared as soon as the post starts, before the database reads
                // finish.
                commentText.setText("");
            }
        });
        return view;
    }

    private void post(String text, int rating) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A user found under Blocked/<RecipeDetailsActivity.uid>/<own uid> gets a toast and
        // nothing is written.
        FirebaseDatabase.getInstance().getReference("Blocked").child(RecipeDetailsActivity.uid)
                .child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot blocked) {
                if (blocked.exists()) {
                    Toast.makeText(getContext(), getString(R.string.youAreBlocked), Toast.LENGTH_SHORT).show();
                    return;
                }
                recipe.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Present only if this user reviewed the recipe before; its old rating is
                        // then taken back out of the sum.
                        DataSnapshot previous = snapshot.child("comments/" + user.getUid() + "/rating");
                        Integer r = snapshot.child("r").getValue(Integer.class);
                        Integer nr = snapshot.child("nr").getValue(Integer.class);
                        // A missing r or nr counts as 0. Example: r=9, nr=3, and an earlier rating
                        // of 2 replaced by 5 gives sum 9+5-2=12 and count 3. A first review of 4
                        // gives 13 and 4.
                        int sum = (r == null ? 0 : r) + rating
                                - (previous.exists() ? previous.getValue(Integer.class) : 0);
                        int count = (nr == null ? 0 : nr) + (previous.exists() ? 0 : 1);
                        Map<String, Object> comment = new HashMap<>();
                        // Stored under the writer's uid, so a second post overwrites the first
                        // rather than adding another.
                        comment.put("UID", user.getUid());
                        comment.put("name", user.getDisplayName());
                        comment.put("photoUrl", user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString());
                        comment.put("text", text);
                        comment.put("rating", rating);
                        recipe.child("comments").child(user.getUid()).setValue(comment);
                        recipe.child("r").setValue(sum);
                        recipe.child("nr").setValue(count);
                        // Updates the details screen directly from the computed values: 12 over 3
                        // shows 4.0 stars and (3).
                        RecipeDetailsActivity.ratingBar.setRating((float) sum / count);
                        RecipeDetailsActivity.ratingCounter.setText("(" + count + ")");
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Without this the listener would keep refilling a list that no view shows.
        recipe.child("comments").removeEventListener(commentsListener);
        super.onDestroyView();
    }
}
