/*
 * A JUnit rule that, before each test, copies the database and account JSON files into a temporary
 * folder and publishes their paths in two system properties; the folder is deleted afterwards. The
 * static helpers drive screens under Robolectric. Most of them end by idling the main looper, so
 * posted work such as database callbacks runs before the test reads results. row lays a list out
 * at a fixed size so its view holders exist to inspect.
 */
package com.Brirofen.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Gives each test its own copy of the sample database and accounts, and helpers to drive the screens. */
public class Fixture extends ExternalResource {
    /**
     * Created in before and deleted in after, so no test sees another test's writes.
     */
    private final TemporaryFolder folder = new TemporaryFolder();

    @Override
    protected void before() throws Throwable {
        folder.create();
        // The properties name the copies, so writes during a test leave the source files
        // unchanged.
        System.setProperty("firebase.database.file", copy("stubs/database.json"));
        System.setProperty("firebase.auth.file", copy("stubs/accounts.json"));
    }

    @Override
    protected void after() {
        folder.delete();
    }

    private String copy(String path) throws Exception {
        File target = folder.newFile();
        // newFile has already created the target file, so the copy must replace it or it would
        // throw.
        Files.copy(new File(path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getPath();
    }

    public static void idle() {
        // Runs every task queued on the main looper, including listener callbacks, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The list of tab 0 (Recent), 1 (Categories), 2 (Chefs) or 3 (Favorites). */
    public static RecyclerView tab(MainActivity main, int position) {
        // Relies on the fragment manager listing the four tab fragments in tab order.
        return main.getSupportFragmentManager().getFragments().get(position).requireView().findViewById(R.id.list);
    }

    /** Taps the row of the given list that shows the title and returns the activity it starts. */
    public static Intent tap(Activity activity, RecyclerView list, String title) {
        // A title that is not in the list gives index -1, which has no holder, so the call fails
        // there.
        row(list, titles(list).indexOf(title)).performClick();
        idle();
        // Takes the next started intent off the shadow's queue, or returns null if none was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent with which the Recent tab opens the recipe of that title. */
    public static Intent recipeIntent(String title) {
        MainActivity main = main();
        return tap(main, tab(main, 0), title);
    }

    public static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    /** What the database holds at a path now. */
    public static Object value(String path) {
        // The one-element array lets the callback hand its value out; if the callback has not run
        // after idling, null is returned.
        Object[] result = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    /** Signs in through LoginActivity as a user would. */
    public static void signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signInButton).performClick();
        idle();
    }

    /** The titles shown by a list, in the order of its rows. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), R.id.titleText));
        }
        return titles;
    }

    public static View row(RecyclerView list, int position) {
        // A fixed 480 by 10000 layout makes the list create holders for the rows that fit; a row
        // outside that area has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Every text on screen under a view, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden or off-screen views add nothing, and neither do their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
