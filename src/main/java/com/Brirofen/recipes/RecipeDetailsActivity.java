/*
 * Shows one recipe whose fields arrive as string intent extras. The screen has a header pager of
 * its comma-separated images, a tabbed pager of ingredient, instruction and video fragments, and a
 * rating, watch count and chef card read from the Realtime Database. It also offers favorite,
 * share, report, delete and comment actions. onCreate copies the extras into fields and then wires
 * views, listeners and database lookups; several fields are static, so they are shared by every
 * instance and keep the values of whichever instance was created last. A self-reposting Handler
 * runnable and a persistent Recipes listener start in onCreate and are removed in onDestroy. The
 * favorite action writes both a DBAdapter row and a SharedPreferences key built from the title,
 * and the share buttons render a view to a PNG file and send its file Uri.
 */
package com.Brirofen.recipes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.Brirofen.recipes.favorite.DBAdapter;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class RecipeDetailsActivity extends AppCompatActivity {
    /**
     * Public static view references, reassigned on every onCreate, so code outside this instance
     * can reach the rating views of the most recently created screen.
     */
    public static TextView ratingCounter;
    public static RatingBar ratingBar;
    TextView recipeTitle,
            ingredientTV,
            instructionsTV,
            ingredientTitle,
            instructionsTitle,
            chefName,
            watchTV,
            appURLTV;
    ImageView recipeImageView,
            imageView,
            chefImageView;
    FloatingActionButton fab1;
    FloatingActionButton fab2;
    CustomPagerAdapter mCustomPagerAdapter;
    CustomPagerAdapter2 mCustomPagerAdapter2;
    ViewPager mViewPager2;
    ViewPager mViewPager;
    SharedPreferences preferences;
    /**
     * Recipe key taken from the "p" extra; it is the child key under Recipes and Reports, the
     * value stored in the favorite preference and the id passed to DBAdapter.add. Being static, a
     * newer instance overwrites it for all.
     */
    static String id;
    /**
     * Ingredients and directions are HTML strings rendered with Html.fromHtml; video_url is a
     * video id, and the text "null" or an empty string means there is no video.
     */
    public static String ingredients,
            direction,
            video_url;
    /**
     * Owner's user id from the extras; it must equal the signed-in user's uid for the delete item
     * to appear and for the delete dialog to open.
     */
    static String uid;
    /**
     * rating and num_rating are numeric strings, or the text "null" when absent; image_url is a
     * comma-separated list of image URLs, split again by each image adapter.
     */
    String title,
            image_url,
            rating,
            num_rating;
    /**
     * True while the two mini buttons are shown; only showFABMenu and closeFABMenu change it, and
     * fab reads it to choose between them.
     */
    boolean isFABOpen = false;
    /**
     * Read once when the activity is constructed, so a sign-in or sign-out made elsewhere is not
     * seen until a new instance is created.
     */
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    Button commentButton;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    CardView chefCard;
    ScrollView scrollView;
    /**
     * Loaded in onCreate before toolbarTextAppernce and the comment button use it; static, so it
     * is shared across instances.
     */
    static Typeface tf;
    ReviewInfo reviewInfo;
    public static AdView mAdView;
    /**
     * Drives the header pager's auto-advance runnable; kept as a field so onDestroy can clear its
     * queue.
     */
    Handler handler;
    /**
     * Kept so onDestroy can detach the persistent Recipes listener added in onCreate.
     */
    ValueEventListener recipesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras must be read before the adapters are built, because each CustomPagerAdapter
        // splits image_url in its field initializer and the toolbar and text views use title,
        // ingredients and direction.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // set the navigation bar to the same color of the action bar
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // The completion callback is empty and the ad request below is made right away without
        // waiting for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Every value is read as a String; with no extras at all, static fields keep the values of
        // an earlier instance and the others stay null.
        Bundle b1 = getIntent().getExtras();
        if (b1 != null) {
            id = b1.getString("p");
            title = b1.getString("title");
            ingredients = b1.getString("ingredients");
            direction = b1.getString("direction");
            image_url = b1.getString("image_url");
            video_url = b1.getString("video_url");
            rating = b1.getString("rating");
            num_rating = b1.getString("num_rating");
            uid = b1.getString("uid");
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        // Must run before toolbarTextAppernce, which applies this font to both title states.
        tf = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes getSupportActionBar non-null here, which enables
        // the up arrow handled as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ratingBar = findViewById(R.id.rating);
        ratingCounter = findViewById(R.id.ratingCounter);
        chefName = findViewById(R.id.chef_name);
        chefImageView = findViewById(R.id.chef_image);
        chefCard = findViewById(R.id.chefCard);
        commentButton = findViewById(R.id.commentButton);
        watchTV = findViewById(R.id.watch);

        // For a signed-in user, records a view under Recipes/<id>/watch/<uid> with the uid as
        // value, writing only when that child is missing. Repeat visits by the same user therefore
        // add nothing, and the watch count stays one entry per user.
        if (user != null) {
            final DatabaseReference refDirectUser = FirebaseDatabase.getInstance().getReference();

            refDirectUser.child("Recipes").child(String.valueOf(id))
                    .child("watch")
                    .child(user.getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (!dataSnapshot.exists()) {
                                refDirectUser.child("Recipes").child(String.valueOf(id))
                                        .child("watch").child(user.getUid()).setValue(user.getUid());
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }


        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(title);

        // Both helpers use collapsingToolbarLayout, so it has to be assigned first.
        dynamicToolbarColor();

        toolbarTextAppernce();

        mCustomPagerAdapter = new CustomPagerAdapter(this);
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabDots);
        // Passing true lets the tab strip refresh itself when the adapter's data changes; here the
        // tabs act as page dots for the header images.
        tabLayout.setupWithViewPager(mViewPager, true);

        // view pager for (ingredients, instructions, video)
        mCustomPagerAdapter2 = new CustomPagerAdapter2(getSupportFragmentManager(), 3);
        // The adapter was built with a count of 3, matching its three titles and the three
        // fragment cases in getItem.
        mViewPager2 = findViewById(R.id.pager2);
        mViewPager2.setAdapter(mCustomPagerAdapter2);
        TabLayout tabLayout2 = findViewById(R.id.tab2);
        tabLayout2.setupWithViewPager(mViewPager2, true);
        mViewPager2.setCurrentItem(0);
        mViewPager2.setOffscreenPageLimit(3); // hold 3 fragments in memory

        // The header pager advances every 5000 ms and wraps to the first page after the last. With
        // 3 images the order is 0, 1, 2, 0. The runnable reposts itself each time it runs, until
        // onDestroy removes it.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a single image, 0 + 1 < 1 fails, so the runnable keeps selecting page 0
                // every five seconds.
                if (mViewPager.getCurrentItem() + 1 < mCustomPagerAdapter.getCount()) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                } else {
                    mViewPager.setCurrentItem(0);
                }
                handler.postDelayed(this, 5000);
            }
        }, 5000);

        // The average is rating divided by num_rating; for example "18" over "4" gives 4.5 stars.
        // The count label is guarded by its own check.
        if (!rating.equals("null")) {
            float overall = Float.parseFloat(rating) / Float.parseFloat(num_rating);
            ratingBar.setRating(overall);
            ratingBar.invalidate();
        }
        if (!num_rating.equals("null")) {
            // For example, num_rating "4" shows as "(4)".
            ratingCounter.setText("(" + num_rating + ")");
        }

        // This is a persistent listener on the whole Recipes node, so it re-runs on every change
        // anywhere under it until onDestroy removes it. The watch counter and the chef card refresh
        // each time, and a new Chefs lookup and click listener are set up on every run.
        recipesListener = FirebaseDatabase.getInstance().getReference("Recipes").orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each watching user is one child of watch, so three users who opened the recipe
                // show "3".
                if (dataSnapshot.child(String.valueOf(id)).child("watch").exists()) {
                    watchTV.setText("" + dataSnapshot.child(String.valueOf(id)).child("watch").getChildrenCount());
                }

                // The chef card is filled only when the recipe has a "cn" value; that value is
                // used as the key into the Chefs node.
                if (dataSnapshot.child(String.valueOf(id)).child("cn").getValue() != null) {

                    // One-element arrays let the anonymous listeners below write and read values,
                    // because captured locals must be effectively final. chef_name starts as ""
                    // and image_url as null, and they hold those values until the Chefs read
                    // returns.
                    final String[] chefKey = new String[1];
                    chefKey[0] = String.valueOf(dataSnapshot.child(String.valueOf(id)).child("cn").getValue());
                    final String[] image_url = new String[1];
                    final String[] chef_name = {""};

                    if (chefKey[0] != null) {
                        // Reads the whole Chefs node once and looks up the chefKey child. Its "t"
                        // value sets the chef label and its "i" value is loaded into the chef
                        // image; both are also saved for the click intent.
                        FirebaseDatabase.getInstance().getReference("Chefs").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot.child(chefKey[0]).child("t").getValue() != null) {
                                    chefName.setText(String.valueOf(dataSnapshot.child(chefKey[0]).child("t").getValue()));
                                    chef_name[0] = String.valueOf(dataSnapshot.child(chefKey[0]).child("t").getValue());
                                }

                                if (dataSnapshot.child(chefKey[0]).child("i").getValue() != null) {

                                    Glide.with(getApplicationContext()).load(String.valueOf(dataSnapshot.child(chefKey[0]).child("i").getValue())).into(chefImageView);
                                    image_url[0] = String.valueOf(dataSnapshot.child(chefKey[0]).child("i").getValue());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }

                    // A new listener replaces the previous one each time the Recipes data changes,
                    // so the click always uses the most recent chefKey.
                    chefCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // go to chef's recipes page when user click on a chef name

                            Intent intent = new Intent(RecipeDetailsActivity.this, RecipesListActivity.class);
                            // NEW_TASK with CLEAR_TASK finishes the current task, including this
                            // screen, so back does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("image_url", image_url[0]);
                            intent.putExtra("chef_name", chef_name[0]);
                            // The chef key must be a decimal integer string, since Integer.valueOf
                            // throws NumberFormatException otherwise.
                            intent.putExtra("chef_id", Integer.valueOf(chefKey[0]));
                            intent.putExtra("orderBy", "chef");

                            startActivity(intent);
                            overridePendingTransition(R.anim.goup, R.anim.godown);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Starts the in-app review flow only while the static readyForReview flag is set; the up
        // button on this screen sets it to true. If requestReviewFlow fails, nothing happens, and
        // the launch result is ignored because its listener is empty.
        if (MainActivity.readyForReview) {
            // ask user to rate the app in Google Play

            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(RecipeDetailsActivity.this, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                    });
                }
            });
        }


        scrollView = findViewById(R.id.scrollView);
        ingredientTV = findViewById(R.id.ingredients);
        ingredientTitle = findViewById(R.id.ingredientsTitle);
        instructionsTV = findViewById(R.id.instructions);
        instructionsTitle = findViewById(R.id.instructionsTitle);
        recipeTitle = findViewById(R.id.recipeTitle);
        appURLTV = findViewById(R.id.appURL);
        recipeImageView = findViewById(R.id.recipeImageView);

        recipeTitle.setText(title);
        // The HTML in ingredients and direction is converted to styled text; both must be non-null
        // here.
        ingredientTV.setText(Html.fromHtml(ingredients));
        instructionsTV.setText(Html.fromHtml(direction));
        // Only the first comma-separated URL is loaded into the header image; for example,
        // "a.jpg,b.jpg" loads "a.jpg", and a string with no comma is used whole.
        String[] image_urlList = image_url.split(",");
        Glide.with(this).load(image_urlList[0]).into(recipeImageView);

        // add item to FAB.
        fab1 = findViewById(R.id.fab1);
        fab2 = findViewById(R.id.fab2);

        // share video link and recipe details
        fab1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareText();
            }
        });

        // share recipe as image
        fab2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareAsImage();
            }
        });

        // Uses the static font loaded earlier in this method.
        commentButton.setTypeface(tf);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, which stops the pager runnable
        // that would otherwise keep reposting itself.
        handler.removeCallbacksAndMessages(null);
        FirebaseDatabase.getInstance().getReference("Recipes").removeEventListener(recipesListener);
        super.onDestroy();
    }

    // Toolbar scrim colors
    private void dynamicToolbarColor() {
        // The content scrim uses colorPrimary and shows over the toolbar when it collapses; the
        // status bar scrim uses colorPrimaryDark.
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryDark));
    }

    private void toolbarTextAppernce() {
        // The styles set text size and color for each state, and the typefaces below are applied
        // on top of them. tf must already be loaded.
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);

        collapsingToolbarLayout.setCollapsedTitleTypeface(tf);
        collapsingToolbarLayout.setExpandedTitleTypeface(tf);
    }

    /**
     * Public with a single View parameter, the signature required for an android:onClick layout
     * handler; each call flips the mini buttons between shown and hidden.
     */
    public void fab(View view) {

        if (!isFABOpen) {
            showFABMenu();
        } else {
            closeFABMenu();
        }
    }

    private void shareText() {
        // Any exception, including the lack of an app to take the chooser, is caught and shown as
        // the shareFailed toast.
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // imageView is whichever header page CustomPagerAdapter inflated last. A null Uri,
            // from a non-bitmap drawable or a failed write, just leaves the stream out.
            Uri uriLink = getLocalBitmapUri(imageView);

            if (uriLink != null) {
                share.putExtra(Intent.EXTRA_STREAM, uriLink);
            }
            // add youtube link if available
            if (!video_url.equals("null") && !video_url.equals("")) {
                share.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + Html.fromHtml(ingredients) + "\n\n" + Html.fromHtml(direction) + "\n\nhttps://www.youtube.com/watch?v=" + video_url);
            } else {
                share.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + Html.fromHtml(ingredients) + "\n\n" + Html.fromHtml(direction));
            }

            share.setType("image/*");
            startActivity(Intent.createChooser(share, getString(R.string.share_nav)));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.shareFailed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Create image from scrollView(entire view of the RecipeDetailsActivity)
     * and share recipe as image
     */
    private void shareAsImage() {

        // Renders the whole scroll content to a PNG, attaches it, and adds the title plus a store
        // link built from this app's package name.
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            Uri uriLink2 = getLocalBitmapUri2(scrollView);

            if (uriLink2 != null) {
                share.putExtra(Intent.EXTRA_STREAM, uriLink2);
            }
            share.putExtra(Intent.EXTRA_TEXT, title + "\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName());
            share.setType("image/*");
            startActivity(Intent.createChooser(share, getString(R.string.share_nav)));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.shareFailed), Toast.LENGTH_SHORT).show();
        }
    }

    // share image
    public Uri getLocalBitmapUri(ImageView imageView) {

        // Returns null without writing anything when the drawable is not a BitmapDrawable, for
        // example while the image is still empty. It also returns null if writing the file throws
        // IOException.
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getString(R.string.app_name) + "/");
            // mkdirs creates the public folder on every call, but that folder is only used on API
            // 29 and above.
            file.mkdirs();
            String timetamp = "/" + System.currentTimeMillis() + "share_image.png";
            File file2;
            // API 29 and above write to Pictures/<app_name>/ in shared storage, named like
            // "12345share_image.png". Older versions write to this app's own external Pictures
            // folder, named like "share_image_12345.png". The leading slash in timetamp resolves
            // to a child of the folder.
            if (Build.VERSION.SDK_INT >= 29) {
                file2 = new File(file, timetamp);
            } else {
                file2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            }
            FileOutputStream out = new FileOutputStream(file2);
            // PNG is lossless, so Bitmap.compress ignores this quality value.
            int compressQuality = 90;
            bmp.compress(Bitmap.CompressFormat.PNG, compressQuality, out);
            out.close();
            bmpUri = Uri.fromFile(file2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    // share scrollView (entire view of the RecipeDetailsActivity)
    public Uri getLocalBitmapUri2(ScrollView scrollView) {
        // Sizes the bitmap from the scroll view's first child, which is the full content height
        // rather than the visible height, so the whole page is captured. A zero width or height
        // makes createBitmap throw IllegalArgumentException, which shareAsImage's catch turns into
        // the failure toast.
        Bitmap bmp = getBitmapFromView(scrollView, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());
        Uri bmpUri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getString(R.string.app_name) + "/");

            file.mkdirs();
            String timetamp = "/" + System.currentTimeMillis() + "share_image.png";
            File file2;
            if (Build.VERSION.SDK_INT >= 29) {
                file2 = new File(file, timetamp);
            } else {
                file2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            }
            FileOutputStream out = new FileOutputStream(file2);
            int compressQuality = 90;
            bmp.compress(Bitmap.CompressFormat.PNG, compressQuality, out);
            out.close();
            bmpUri = Uri.fromFile(file2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private Bitmap getBitmapFromView(View view, int height, int width) {
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 5000 page needs about 21.6 MB.
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is drawn first so transparent parts of the content are not transparent in
        // the PNG; a view without a background gets a white fill instead.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);

        final MenuItem i1 = menu.findItem(R.id.saved);
        MenuItem i2 = menu.findItem(R.id.delete);

        // An empty preference value means the recipe is not a favorite; any other value is the
        // recipe id saved when it was added. The key is built from the title, so recipes with the
        // same title share one flag.
        if (preferences.getString("favorite" + title, "").length() == 0) {
            i1.setIcon(R.drawable.favorite_item);
        } else {
            i1.setIcon(R.drawable.favorite_item_pressed_white);
        }

        // Only the recipe's owner sees the delete item; this code makes it visible and never hides
        // it.
        if (user != null && uid != null && uid.equals(user.getUid())) {
            i2.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.saved:
                // The pressed icon is shown at once and then replaced by the final icon in
                // whichever branch runs.
                item.setIcon(R.drawable.save_press);

                final SharedPreferences.Editor editor;

                if (preferences.getString("favorite" + title, "").length() == 0) {

                    // Adding writes the row and then sets the preference to the id, so the local
                    // list and the menu icon agree on the next onCreateOptionsMenu.
                    DBAdapter db = new DBAdapter(this);
                    db.openDB();
                    db.add(title, image_url, id);
                    db.closeDB();


                    editor = preferences.edit();
                    editor.putString("favorite" + title, String.valueOf(id));
                    editor.apply();

                    item.setIcon(R.drawable.favorite_item_pressed_white);
                    Snackbar.make(ratingBar, getString(R.string.addfavorite), Snackbar.LENGTH_LONG).show();
                } else {
                    // Removal deletes the row whose image URL matches, rather than matching by id,
                    // and resets the preference to an empty string.
                    DBAdapter db = new DBAdapter(this);

                    db.openDB();
                    db.deleteRowByUrl(image_url);
                    db.closeDB();

                    editor = preferences.edit();
                    editor.putString("favorite" + title, "");
                    editor.apply();

                    item.setIcon(R.drawable.favorite_item);

                    Snackbar.make(ratingBar, getString(R.string.removefavorite), Snackbar.LENGTH_LONG).show();
                }

                break;

            case R.id.delete:

                // Delete recipe from firebase (only for the recipe's owner)

                if (user != null && uid != null && uid.equals(user.getUid())) {

                    final Dialog dialogDelete = new Dialog(this);
                    dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogDelete.setContentView(R.layout.report_dialog_layout);
                    dialogDelete.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialogDelete.setCancelable(false);
                    ImageView dialogImage = dialogDelete.findViewById(R.id.imageView);
                    final Button buttonDelete = dialogDelete.findViewById(R.id.reportButton);
                    Button backButton = dialogDelete.findViewById(R.id.back);
                    TextView reportText = dialogDelete.findViewById(R.id.reportText);
                    reportText.setText(getString(R.string.deleteRecipe));
                    buttonDelete.setText(getString(R.string.delete));
                    dialogImage.setImageResource(R.mipmap.ic_launcher_round);
                    // Loads the font again into a local variable that shadows the static tf inside
                    // this block.
                    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");
                    reportText.setTypeface(tf, Typeface.BOLD);
                    buttonDelete.setTypeface(tf);
                    backButton.setTypeface(tf);

                    buttonDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling the button stops a second tap from starting another read
                            // before the dialog closes.
                            buttonDelete.setEnabled(false);
                            final DatabaseReference refDirect;

                            if (isOnline()) {
                                refDirect = FirebaseDatabase.getInstance().getReference();

                                // Reads the database root once to test that Recipes/<id> still
                                // exists; only then does it remove the recipe, show the toast and
                                // finish this screen.
                                refDirect.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        if (dataSnapshot.child("Recipes").child(id).exists()) {
                                            refDirect.child("Recipes").child(id).removeValue();
                                            Toast.makeText(RecipeDetailsActivity.this, getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                            } else {
                                Snackbar.make(buttonDelete, getString(R.string.checkInternet), Snackbar.LENGTH_SHORT).show();
                            }
                            // The dialog closes right away; the delete result arrives later in the
                            // async callback.
                            dialogDelete.dismiss();
                        }
                    });
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogDelete.dismiss();
                        }
                    });
                    dialogDelete.show();
                }

                break;

            case android.R.id.home:
                finish(); // Back button
                // Setting the flag lets the next details screen start the review flow.
                MainActivity.readyForReview = true;
                break;

            case R.id.report:

                // Reporting needs a signed-in user; guests get a snackbar whose action opens
                // LoginActivity in a cleared task.
                if (user != null) {
                    final Dialog dialogReport = new Dialog(this);
                    dialogReport.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogReport.setContentView(R.layout.report_dialog_layout);
                    dialogReport.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialogReport.setCancelable(false);
                    ImageView dialogImage = dialogReport.findViewById(R.id.imageView);
                    final Button buttonReport = dialogReport.findViewById(R.id.reportButton);
                    Button backButton = dialogReport.findViewById(R.id.back);
                    TextView reportText = dialogReport.findViewById(R.id.reportText);
                    dialogImage.setImageResource(R.mipmap.ic_launcher_round);
                    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/didact.otf");
                    reportText.setTypeface(tf, Typeface.BOLD);
                    buttonReport.setTypeface(tf);
                    backButton.setTypeface(tf);
                    buttonReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonReport.setEnabled(false);
                            final DatabaseReference refDirect;

                            if (isOnline()) {
                                refDirect = FirebaseDatabase.getInstance().getReference();

                                refDirect.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // A recipe is reported at most once: an existing
                                        // Reports/<id> entry only shows alreadyReported, otherwise
                                        // the id is written as both key and value.
                                        if (dataSnapshot.child("Reports").child(id).exists()) {
                                            Toast.makeText(RecipeDetailsActivity.this, getString(R.string.alreadyReported), Toast.LENGTH_SHORT).show();
                                        } else {
                                            refDirect.child("Reports").child(id).setValue(id);
                                            Toast.makeText(RecipeDetailsActivity.this, getString(R.string.reported), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                            } else {
                                Snackbar.make(buttonReport, getString(R.string.checkInternet), Snackbar.LENGTH_SHORT).show();
                            }
                            dialogReport.dismiss();
                        }
                    });
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogReport.dismiss();
                        }
                    });
                    dialogReport.show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.mustLogin), Snackbar.LENGTH_LONG).setAction(getString(R.string.registerNow), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RecipeDetailsActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.goup, R.anim.godown);
                        }
                    }).show();
                }
                break;
        }
        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    // Show comments and replies for each recipe
    public void showComments(View view) {

        // Public with a View parameter, the signature of an android:onClick layout handler;
        // comments open only for a signed-in user.
        if (user != null) {
            showBottomSheetDialog();
        } else {
            Snackbar.make(commentButton, getString(R.string.mustLogin), Snackbar.LENGTH_LONG).setAction(getString(R.string.registerNow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecipeDetailsActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.goup, R.anim.godown);

                }
            }).show();
        }
    }

    // Show comments and replies for each recipe
    public void showBottomSheetDialog() {
        BottomSheetFragment bottomSheetDialog = new BottomSheetFragment();
        // A fragment that has not been added yet has a null tag, so the sheet is shown without
        // one.
        bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
    }

    // Dialog to show recipe's images
    public void ViewPagerDialog(final List<String> image_urls, Context mContext) {
        // Shows a fullscreen image pager that opens on the same index the header pager is showing.
        // Its images come from a fresh split of image_url inside CustomPagerAdapter3.
        final Dialog dialogViewPager = new Dialog(RecipeDetailsActivity.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialogViewPager.setContentView(R.layout.images_dialog_layout);

        dialogViewPager.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogViewPager.setCancelable(true);

        CustomPagerAdapter3 mCustomPagerAdapter3 = new CustomPagerAdapter3(this);
        final ViewPager imagesPager = dialogViewPager.findViewById(R.id.pager);
        imagesPager.setAdapter(mCustomPagerAdapter3);

        imagesPager.setCurrentItem(mViewPager.getCurrentItem());

        Button closeButton = dialogViewPager.findViewById(R.id.closeButton);
        Button nextButton = dialogViewPager.findViewById(R.id.nextButton);
        Button previousButton = dialogViewPager.findViewById(R.id.previousButton);
        final TextView imageNumTV = dialogViewPager.findViewById(R.id.imageNum);

        // The counter is 1-based, so page index 0 shows "1".
        imageNumTV.setText("" + (imagesPager.getCurrentItem() + 1));

        imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The counter is updated while the page is still scrolling, from the pager's
                // current item rather than the scroll position.
                imageNumTV.setText("" + (imagesPager.getCurrentItem() + 1));
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogViewPager.dismiss();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next wraps from the last image to the first; for example, with 3 images, index 2
                // goes to 0.
                if (imagesPager.getCurrentItem() == mCustomPagerAdapter3.getCount() - 1) {
                    imagesPager.setCurrentItem(0);
                } else {
                    imagesPager.setCurrentItem(imagesPager.getCurrentItem() + 1);
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous stops at the first image and does not wrap.
                if (imagesPager.getCurrentItem() > 0) {
                    imagesPager.setCurrentItem(imagesPager.getCurrentItem() - 1);
                }
            }
        });

        dialogViewPager.show();
    }


    // view pager for the images of the recipe
    class CustomPagerAdapter extends PagerAdapter {

        /**
         * Splits image_url once, when the adapter is built, so later changes to image_url are not
         * reflected. split drops trailing empty entries, so "a,b," gives 2 pages.
         */
        Context mContext;
        LayoutInflater mLayoutInflater;
        String[] image_urls = image_url.split(",");

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return image_urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page root in pager_item must be a LinearLayout, or this cast and the one in
            // destroyItem throw ClassCastException.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            // Each inflated page overwrites the imageView field, and shareText reads the image
            // from it.
            imageView = itemView.findViewById(R.id.imageView);
            if (image_urls.length > 0) {
                Glide.with(RecipeDetailsActivity.this).load(image_urls[position]).into(imageView);
            } else {
                imageView.setBackgroundResource(R.mipmap.ic_launcher);
                imageView.setImageBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                imageView.setAlpha(3);
            }

            container.addView(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap re-splits the URL list and opens the fullscreen image dialog.
                    final String[] image_urlList = image_url.split(",");
                    ViewPagerDialog(Arrays.asList(image_urlList), RecipeDetailsActivity.this);
                }
            });

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    // view pager for (ingredients, instructions, and video)
    class CustomPagerAdapter2 extends FragmentStatePagerAdapter {

        int mNumOfTabs;
        /**
         * Titles are resolved once, at construction; getPageTitle indexes this array, so the tab
         * count must not exceed these 3 entries.
         */
        String[] tabs = {getString(R.string.ingredients), getString(R.string.Instructions), getString(R.string.video)};

        public CustomPagerAdapter2(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public Fragment getItem(int position) {

            // Positions 0 to 2 map to the ingredients, directions and video fragments; any other
            // position returns null.
            switch (position) {

                case 0:
                    return new IngredientsFragment();

                case 1:
                    return new DirectionsFragment();

                case 2:
                    return new VideoFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    class CustomPagerAdapter3 extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        /**
         * Same split as the header adapter, taken when the dialog builds this adapter.
         */
        String[] image_urls = image_url.split(",");

        public CustomPagerAdapter3(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return image_urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // pager_item2's root must also be a LinearLayout for this cast and destroyItem's cast
            // to succeed.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item2, container, false);
            PhotoView photoView = itemView.findViewById(R.id.imageView);
            if (image_urls.length > 0) {
                // PhotoView lets the user zoom into the image loaded here.
                Glide.with(mContext).load(image_urls[position]).into(photoView);
            } else {
                photoView.setBackgroundResource(R.mipmap.ic_launcher);
                photoView.setImageBitmap(((BitmapDrawable) photoView.getDrawable()).getBitmap());
                photoView.setAlpha(3);
            }

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    private void showFABMenu() {
        // Slides the two mini buttons to different offsets so they stack without overlapping;
        // closeFABMenu animates both back to 0.
        isFABOpen = true;
        fab1.animate().translationY(getResources().getDimension(R.dimen.standard_55));
        fab2.animate().translationY(getResources().getDimension(R.dimen.standard_105));
    }

    private void closeFABMenu() {
        isFABOpen = false;
        fab1.animate().translationY(0);
        fab2.animate().translationY(0);
    }

    // check connection
    public boolean isOnline() {

        // getActiveNetworkInfo is null when no default network exists. A network that is still
        // connecting also counts as online, so the database calls can still wait for it.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
