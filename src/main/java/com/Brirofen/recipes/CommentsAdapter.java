/*
 * Renders recipe reviews as list rows, each showing a CommentsModel's photo, name, text and
 * rating, and gives the recipe's owner a per-row dialog to remove a review or block its author.
 * Ownership is decided by comparing the signed-in user's uid with RecipeDetailsActivity.uid, and
 * the recipe comes from RecipeDetailsActivity.id, so both static fields must be set before rows
 * are drawn. Delete removes the review stored under the author's UID in that recipe's comments.
 * Delete-and-block first records the author under the owner's Blocked entry, then removes the
 * review the same way. Both actions check connectivity through isOnline first.
 */
package com.Brirofen.recipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<CommentsModel> {

    /**
     * getView inflates item_comment itself and does not call the superclass version, so the
     * resource id passed here does not shape the rows.
     */
    public CommentsAdapter(Context context, int resource, List<CommentsModel> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered; the context must be an Activity for
            // this cast.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_comment, parent, false);
        }
        ImageView photoImageView = convertView.findViewById(R.id.photoImageView);
        TextView messageTextView = convertView.findViewById(R.id.messageTextView);
        TextView nameTextView = convertView.findViewById(R.id.nameTextView);
        TextView reportButton=convertView.findViewById(R.id.reportButton);
        RatingBar ratingBar=convertView.findViewById(R.id.rating);
        // The font asset is loaded again for every row drawn.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/didact.otf");
       messageTextView.setTypeface(tf);
        nameTextView.setTypeface(tf);

        CommentsModel message = getItem(position);
            // With no photo URL a recycled row's earlier photo is cleared.
            if (message.getPhotoUrl() != null && !message.getPhotoUrl().equals(""))
                Glide.with(photoImageView.getContext()).load(message.getPhotoUrl()).into(photoImageView);
            else Glide.with(photoImageView.getContext()).clear(photoImageView);

            messageTextView.setText(message.getText());
       // With a null or empty name a recycled row's earlier name is cleared.
       if (message.getName()!=null&& !message.getName().equals(""))
           nameTextView.setText(message.getName());
       else nameTextView.setText("");
       ratingBar.setRating(message.getRating());
        // Visibility is set on every call, VISIBLE for the owner and GONE otherwise, because a
        // reused row may still show the button from an earlier bind; signed-out users never see
        // it.
        FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();
        if (user!=null) {
            // only the recipe owner can delete or block reviewers
            if (RecipeDetailsActivity.uid.equals(user.getUid())) {
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built for every tap; setCancelable(false) means only its
                    // three buttons close it.
                    final Dialog dialogReport = new Dialog(getContext());
                    dialogReport.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogReport.setContentView(R.layout.delete_block_dialog_layout);
                    dialogReport.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialogReport.setCancelable(false);
                    ImageView imageView=dialogReport.findViewById(R.id.imageView);
                    Button deleteBlockButton = dialogReport.findViewById(R.id.deleteBlockButton);
                    Button deleteButton = dialogReport.findViewById(R.id.deleteButton);
                    Button back = dialogReport.findViewById(R.id.back);
                    TextView reportText=dialogReport.findViewById(R.id.reportText);
                    imageView.setImageResource(R.mipmap.ic_launcher_round);
                    reportText.setTypeface(tf,Typeface.BOLD);
                    deleteBlockButton.setTypeface(tf,Typeface.BOLD);
                    deleteButton.setTypeface(tf,Typeface.BOLD);
                    back.setTypeface(tf);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled at once so a second tap cannot start another delete.
                            deleteButton.setEnabled(false);
                            if(isOnline()) {
                                // Reviews are keyed by the author's UID, so this targets exactly
                                // this author's review on recipe RecipeDetailsActivity.id.
                                final DatabaseReference refDirect = FirebaseDatabase.getInstance().getReference().
                                        child("Recipes/" + RecipeDetailsActivity.id+"/"+"comments");
                                refDirect.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // If the review is already gone, nothing is removed and no
                                        // toast appears; removeValue is not awaited, so the toast
                                        // shows before the server confirms.
                                        if (dataSnapshot.child(message.getUID()).exists()){
                                            refDirect.child(message.getUID()).removeValue();
                                            Toast.makeText(getContext(), getContext().getString(R.string.reviewDeleted), Toast.LENGTH_SHORT).show();

                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else Snackbar.make(parent, getContext().getString(R.string.checkInternet),
                                    Snackbar.LENGTH_SHORT).show();
                            // Dismissed straight away whether online or not; the read and the
                            // removal finish in the background.
                            dialogReport.dismiss();
                        }
                    });
                    deleteBlockButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteBlockButton.setEnabled(false);

                            if(isOnline()) {
                                // Blocked entries live under the owner's UID, with each blocked
                                // author's UID as both key and value.
                                final DatabaseReference refDirectBlock = FirebaseDatabase.getInstance().getReference().
                                        child("Blocked/" + user.getUid());
                                // The snapshot from this read is not used; the write starts once
                                // the read returns.
                                refDirectBlock.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        // onComplete runs whether the write succeeded or failed,
                                        // and in both cases the toast and the review removal
                                        // follow.
                                        refDirectBlock.child(message.getUID()).setValue(message.getUID()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                Toast.makeText(getContext(), getContext().getString(R.string.blocked), Toast.LENGTH_SHORT).show();

                                                // Same lookup as the delete button: the review
                                                // stored under the author's UID for the current
                                                // recipe.
                                                final DatabaseReference refDirect = FirebaseDatabase.getInstance().getReference().
                                                        child("Recipes/" + RecipeDetailsActivity.id+"/"+"comments");
                                                refDirect.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                        if (dataSnapshot.child(message.getUID()).exists()) {
                                                            refDirect.child(message.getUID()).removeValue();
                                                            Toast.makeText(getContext(), getContext().getString(R.string.reviewDeleted), Toast.LENGTH_SHORT).show();

                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else Snackbar.make(parent, getContext().getString(R.string.checkInternet),
                                    Snackbar.LENGTH_SHORT).show();

                            dialogReport.dismiss();

                        }
                    });
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Back only closes the dialog; nothing is written.
                            dialogReport.dismiss();
                        }
                    });
                    dialogReport.show();

                }
            });
        } else reportButton.setVisibility(View.GONE);}
        else reportButton.setVisibility(View.GONE);
        return convertView;
    }
    /**
     * Counts the device as online when an active network is connected or connecting; this does not
     * show whether the database itself is reachable.
     */
    public boolean isOnline() {
        ConnectivityManager c=(ConnectivityManager)getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return c.getActiveNetworkInfo()!=null
                && c.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
