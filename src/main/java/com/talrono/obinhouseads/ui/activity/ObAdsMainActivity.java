/*
 * Shows a toolbar and a tab strip above a pager holding Featured, Apps and Games fragments.
 * onCreate reads optional intent extras for the toolbar text colour, title, font resource and an
 * app id, styles the toolbar, and then links the pager to the tabs before filling it through
 * setupViewPager. The inner adapter records the page the pager makes primary, so onResume can pass
 * a resume on to that fragment. onDestroy detaches the adapter, drops view references and sets
 * appId back to 0.
 */
package com.talrono.obinhouseads.ui.activity;

import com.nra.biodatamaker.R;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrono.obinhouseads.ui.view.ObAdsNonSwipeableViewPager;

import java.util.ArrayList;

import unnamed.AppsFragment;
import unnamed.FeaturedFragment;
import unnamed.GamesFragment;

public class ObAdsMainActivity extends AppCompatActivity {

    private ObAdsNonSwipeableViewPager viewPager;
    private TabPagerAdapter adapter;
    private TextView toolbarTitle;
    private LinearLayout rootView;

    /**
     * Starts at 0, is replaced by the PARAM_APP_ID extra when one is present, and is set back to 0
     * in onDestroy.
     */
    private int appId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_ads_activity_main);

        viewPager = (ObAdsNonSwipeableViewPager) findViewById(R.id.viewpager);
        rootView = (LinearLayout) findViewById(R.id.rootView);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        // This adapter is empty; setupViewPager later swaps in a new adapter holding the three
        // fragments.
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        int textColor = ContextCompat.getColor(this, R.color.textColor);
        String toolbarTitleText = getString(R.string.ob_ads_name);
        // A value of 0 means no font resource; if styleToolbarTitle cannot load the font, the
        // error is caught there.
        int typefacePath = 0;

        Intent intent = getIntent();
        if (intent != null) {
            // Read optional toolbar styling and the app id passed by the caller.
            textColor = intent.getIntExtra("PARAM_TOOLBAR_TEXT_COLOR", textColor);
            // The title replaces the default only when the extra exists, while the int extras fall
            // back to the defaults passed in.
            String titleExtra = intent.getStringExtra("PARAM_TOOLBAR_TITLE");
            if (titleExtra != null) {
                toolbarTitleText = titleExtra;
            }
            // When this extra is missing the font id falls back to 0, not to the current value.
            typefacePath = intent.getIntExtra("PARAM_TITLE_FONT_PATH", 0);
            appId = intent.getIntExtra("PARAM_APP_ID", appId);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The action bar title is blanked because the visible title is the custom toolbarTitle
            // TextView.
            getSupportActionBar().setTitle("");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 21 and above finishAfterTransition lets any exit transition play; older
                // versions simply finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });

        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            // SRC_ATOP tints the up arrow with the same colour as the title text.
            toolbar.getNavigationIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }
        styleToolbarTitle(textColor, toolbarTitleText, typefacePath);

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // By default setupWithViewPager listens for adapter changes, so the tabs follow the
        // adapter that setupViewPager sets next.
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(viewPager);
    }

    /**
     * Sets the text and colour first, so if loading the font fails, the title still shows with its
     * default typeface and the stack trace is printed.
     */
    public void styleToolbarTitle(int textColor, String toolbarTitleText, int typefacePath) {
        toolbarTitle.setText(toolbarTitleText);
        toolbarTitle.setTextColor(textColor);
        //also set font on title
        try {
            Typeface font = ResourcesCompat.getFont(this, typefacePath);
            toolbarTitle.setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // This is null until the pager has called setPrimaryItem at least once, and then no
            // fragment is resumed.
            final Fragment currentFragment = adapter.getCurrentFragment();
            // Each branch calls onResume directly on the visible fragment, in addition to the
            // fragment's own lifecycle callbacks.
            if (currentFragment != null && currentFragment instanceof FeaturedFragment) {
                currentFragment.onResume();
            } else if (currentFragment != null && currentFragment instanceof AppsFragment) {
                currentFragment.onResume();
            } else if (currentFragment != null && currentFragment instanceof GamesFragment) {
                currentFragment.onResume();
            }
        }
    }

    /**
     * Tab order follows the order of the addFragment calls: Featured at index 0, Apps at 1, Games
     * at 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FeaturedFragment(), "Featured");
        adapter.addFragment(new AppsFragment(), "Apps");
        adapter.addFragment(new GamesFragment(), "Games");
        // Setting the adapter again replaces the empty adapter that onCreate attached earlier.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * fragments and titles are parallel lists that share an index, so getItem(1) and
     * getPageTitle(1) both refer to Apps.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        private Fragment currentFragment;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Must be called before the adapter is handed to the pager, because getCount is read from
         * the list size.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // View references are released after super.onDestroy, followed by the reset of the app id.
        releaseViews();
        resetAppId();
    }

    /*
     * release view references
     * */
    private void releaseViews() {
        if (viewPager != null) {
            // The adapter is detached from the pager before the pager reference is dropped.
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (toolbarTitle != null) {
            toolbarTitle = null;
        }
        if (rootView != null) {
            // Removes every child view before the root reference is cleared.
            rootView.removeAllViews();
            rootView = null;
        }
    }

    /*
     * reset appId value
     * */
    private void resetAppId() {
        if (appId != 0) {
            appId = 0;
        }
    }
}
