/*
 * Robolectric tests of sign-in and of the reviews bottom sheet opened from RecipeDetailsActivity.
 * They cover empty fields and a wrong password, posting and replacing a review with the rating
 * fields it writes, the owner's delete and block actions, and row reuse in the review list.
 * openReviews clicks the comment button and returns the BottomSheetFragment's view, post sets
 * stars and text and sends, rows renders each adapter row as text, and ownerDeletes clicks a row's
 * delete button and then one of the dialog's buttons.
 */
package com.Brirofen.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {
    @Rule
    public Fixture fixture = new Fixture();

    private static View openReviews(RecipeDetailsActivity details) {
        details.findViewById(R.id.commentButton).performClick();
        Fixture.idle();
        // get() fails the test if no BottomSheetFragment was added.
        return details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetFragment).findFirst().get().requireView();
    }

    private static void post(View sheet, String text, int stars) {
        ((RatingBar) sheet.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) sheet.findViewById(R.id.commentText)).setText(text);
        sheet.findViewById(R.id.sendButton).performClick();
        Fixture.idle();
    }

    /** The review rows as "name: text" for those whose delete button shows, else "name". */
    private static List<String> rows(View sheet) {
        ListView list = sheet.findViewById(R.id.commentsList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so its text never comes from a recycled
            // view.
            View row = list.getAdapter().getView(i, null, list);
            // Every row gives name and text, and " [delete]" is appended when its reportButton is
            // visible.
            rows.add(Fixture.text(row, R.id.nameTextView) + ": " + Fixture.text(row, R.id.messageTextView)
                    + (row.findViewById(R.id.reportButton).getVisibility() == View.VISIBLE ? " [delete]" : ""));
        }
        return rows;
    }

    private static void ownerDeletes(View sheet, int row, int button) {
        ListView list = sheet.findViewById(R.id.commentsList);
        list.getAdapter().getView(row, null, list).findViewById(R.id.reportButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Fixture.idle();
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswordsAndOpensMainOnSuccess() {
        // An email alone gives the empty-field toast. A wrong password shows the auth error and
        // starts nothing. The right one starts MainActivity, after which the Garden Salad sheet
        // lists three reviews.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        email.setText("ann@example.com");
        login.findViewById(R.id.signInButton).performClick();
        Fixture.idle();
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.findViewById(R.id.signInButton).performClick();
        Fixture.idle();
        assertEquals("The password is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("ann-pass");
        login.findViewById(R.id.signInButton).performClick();
        Fixture.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, rows(openReviews(RecipeDetailsActivityTest.open("Garden Salad"))).size());
    }

    @Test
    public void signedOutReviewsAskToSignIn() {
        RecipeDetailsActivity details = RecipeDetailsActivityTest.open("Tomato Soup");
        details.findViewById(R.id.commentButton).performClick();
        Fixture.idle();
        assertEquals("You must sign in first", Fixture.snackbar(details));
        details.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postingAReviewUpdatesTheRatingAndASecondOneReplacesIt() {
        Fixture.signIn("ann@example.com", "ann-pass");
        RecipeDetailsActivity details = RecipeDetailsActivityTest.open("Pancakes");
        View sheet = openReviews(details);

        // A blank text is refused with a toast, and nothing is written under comments.
        post(sheet, "  ", 3);
        assertEquals("Write your review first", ShadowToast.getTextOfLatestToast());
        assertNull(Fixture.value("Recipes/2/comments"));

        // The review is stored under the writer's user id with text, name and rating. As the only
        // review it sets r to 4 and nr to 1, and the header shows 4 stars and "(1)".
        post(sheet, "Fluffy", 4);
        Map<?, ?> review = (Map<?, ?>) Fixture.value("Recipes/2/comments/u-ann");
        assertEquals("Fluffy", review.get("text"));
        assertEquals("Ann Baker", review.get("name"));
        assertEquals(4L, review.get("rating"));
        assertEquals(4L, Fixture.value("Recipes/2/r"));
        assertEquals(1L, Fixture.value("Recipes/2/nr"));
        assertEquals(4f, ((RatingBar) details.findViewById(R.id.rating)).getRating(), 0.01f);
        assertEquals("(1)", Fixture.text(details.getWindow().getDecorView(), R.id.ratingCounter));
        assertEquals("[Ann Baker: Fluffy]", rows(sheet).toString());

        // A second post by the same user overwrites that entry: r becomes 2, nr stays 1, and the
        // list still holds one row.
        post(sheet, "A bit dry", 2);
        assertEquals(2L, Fixture.value("Recipes/2/r"));
        assertEquals(1L, Fixture.value("Recipes/2/nr"));
        assertEquals("[Ann Baker: A bit dry]", rows(sheet).toString());
    }

    @Test
    public void ownerDeletesAReviewAndBlocksAWriterWhoThenCannotPost() {
        Fixture.signIn("ann@example.com", "ann-pass");
        View sheet = openReviews(RecipeDetailsActivityTest.open("Tomato Soup"));
        // For the owner, every row shows the delete button, so both rows end in " [delete]".
        assertEquals("[Ben Cook: Lovely and warm [delete], Cara Diaz: Best soup I know [delete]]", rows(sheet).toString());

        ownerDeletes(sheet, 1, R.id.deleteButton);
        assertEquals("Review deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("[Ben Cook: Lovely and warm [delete]]", rows(sheet).toString());

        // Delete-and-block on the remaining row removes the last review and records the writer
        // under Blocked, keyed by owner id and then writer id.
        ownerDeletes(sheet, 0, R.id.deleteBlockButton);
        // showedToast checks every toast shown, not only the latest, because the block message
        // need not be the last toast.
        assertTrue(ShadowToast.showedToast("The writer is blocked"));
        assertEquals("u-ben", Fixture.value("Blocked/u-ann/u-ben"));
        assertNull(Fixture.value("Recipes/1/comments"));

        Fixture.signIn("ben@example.com", "ben-pass");
        View blocked = openReviews(RecipeDetailsActivityTest.open("Tomato Soup"));
        // The blocked writer's post is refused with a toast, and comments stay empty.
        post(blocked, "Let me in", 1);
        assertEquals("The recipe's owner has blocked your reviews", ShadowToast.getTextOfLatestToast());
        assertNull(Fixture.value("Recipes/1/comments"));
    }

    @Test
    public void reusedRowDropsTheEarlierReviewersNameAndPhoto() {
        // This review has no name field and is written under u-zed before the sheet opens; it
        // becomes the third row.
        Map<String, Object> review = new HashMap<>();
        review.put("UID", "u-zed");
        review.put("text", "Nice");
        review.put("rating", 3);
        FirebaseDatabase.getInstance().getReference("Recipes/1/comments/u-zed").setValue(review);
        Fixture.signIn("ben@example.com", "ben-pass");
        ListView list = openReviews(RecipeDetailsActivityTest.open("Tomato Soup")).findViewById(R.id.commentsList);

        // Row 0 is built first and passed as the convertView for row 2. The reused view must clear
        // the earlier name and photo, because this review supplies neither.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals("Nice", Fixture.text(row, R.id.messageTextView));
        assertEquals("", Fixture.text(row, R.id.nameTextView));
        assertNull(((ImageView) row.findViewById(R.id.photoImageView)).getDrawable());
    }

    @Test
    public void otherReadersSeeNoDeleteButton() {
        // A signed-in reader who is not the owner sees the same rows without delete buttons.
        Fixture.signIn("ben@example.com", "ben-pass");
        View sheet = openReviews(RecipeDetailsActivityTest.open("Tomato Soup"));
        assertEquals("[Ben Cook: Lovely and warm, Cara Diaz: Best soup I know]", rows(sheet).toString());
    }
}
