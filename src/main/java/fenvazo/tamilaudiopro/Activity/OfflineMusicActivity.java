/*
 * Hosts a four-tab music library inside the base activity's content frame, with a tab strip and a
 * view pager kept in step with each other. onCreate inflates the layout, locks the drawer closed
 * and hides the inherited optional views. It then styles the toolbar and tabs from AppState flags.
 * The pager gets its adapter only once write-storage permission is granted, either straight away
 * in onCreate or later when the result for request code 1 arrives. Both the back key and the
 * toolbar home arrow collapse an expanded sliding panel before leaving the screen.
 */
package fenvazo.tamilaudiopro.Activity;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.odia.djremix.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.albums.AllSongsTabFragment;
import app.albums.AlbumsFragment2;
import app.albums.ArtistsFragment;
import app.albums.PlaylistsFragment;
import app.security.AppState;
import app.helper.ActivityHelper;

public class OfflineMusicActivity extends BaseActivity {
    ActivityHelper toolbarStyler;
    private OfflineMusicPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Wires the pager and tabs in both directions, so swiping moves the indicator and tapping a
     * tab turns the page. It relies on onCreate having already looked up viewPager and tabLayout
     * and built pagerAdapter.
     */
    private void setupViewPager() {
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager));
    }

    @Override
    public Boolean checkStoragePermission() {
        // A result of 0 means granted. Otherwise, on API 23 and later the runtime request is sent
        // with code 1, which onRequestPermissionsResult matches. Below 23 nothing is requested,
        // and false is still returned.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    @Override
    public void onBackPressed() {
        // slidingUpPanelLayout comes from BaseActivity. The first back press only collapses an
        // expanded panel, and a second press runs the normal back handling.
        if (this.slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            this.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The activity layout is inflated into the base frame, so toolbar_offline, container and
        // tabs can only be found after this line.
        getLayoutInflater().inflate(R.layout.activity_offline_music, contentFrameLayout);
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.optionalView.setVisibility(View.GONE);
        this.secondOptionalView.setVisibility(View.GONE);
        Toolbar nToolbar = (Toolbar) findViewById(R.id.toolbar_offline);
        nToolbar.setTitle(getString(R.string.music_library));
        setSupportActionBar(nToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (AppState.isFullScreen) {
            // full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.toolbarStyler = new ActivityHelper(this);
        if (AppState.isExpanded) {
            // The up-arrow drawable variant follows AppState.isExpanded, matching the toolbar
            // style that ActivityHelper applies below.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_black_24dp);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace_black_24dp2);
        }
        this.toolbarStyler.setupToolbar(nToolbar, getWindow(), getSupportActionBar(), "");
        this.pagerAdapter = new OfflineMusicPagerAdapter(getSupportFragmentManager());
        this.viewPager = (ViewPager) findViewById(R.id.container);
        // A limit of 5 is above the four pages, so every page stays in memory once it has been
        // created.
        this.viewPager.setOffscreenPageLimit(5);
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The white tab text and indicator are applied only when isExpanded is false and
        // isRefreshing is true.
        if (!AppState.isExpanded && AppState.isRefreshing) {
            this.tabLayout.setTabTextColors(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            this.tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));
        }
        if (AppState.isRefreshing) {
            // errorCount picks the tab background. Values 0 to 6 map to Toolbar_1 to Toolbar_7,
            // and any other value, such as 7 or -1, falls to Toolbar_8.
            switch (AppState.errorCount) {
                case 0:
                    this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.Toolbar_1));
                    break;
                case 1:
                    this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.Toolbar_2));
                    break;
                case 2:
                    this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.Toolbar_3));
                    break;
                case 3:
                    this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.Toolbar_4));
                    break;
                case 4:
                    this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.Toolbar_5));
                    break;
                case 5:
                    this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.Toolbar_6));
                    break;
                case 6:
                    this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.Toolbar_7));
                    break;
                default:
                    this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.Toolbar_8));
                    break;
            }
        }
        // When permission is missing, the pager stays without an adapter until a grant arrives in
        // onRequestPermissionsResult.
        if (checkStoragePermission().booleanValue()) {
            setupViewPager();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home
        if (id == android.R.id.home) {
            // The home arrow goes through onBackPressed, so it also collapses an expanded panel
            // before finishing.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strArr, int[] iArr) {
        switch (requestCode) {
            case 1:
                // The value is non-null only when at least one result came back and the first one
                // is 0, meaning granted. A cancelled dialog gives an empty array, which leads to
                // the toast.
                Object mStatus = (iArr.length > 0 && iArr[0] == 0) ? 1 : null;
                if (mStatus != null) {
                    setupViewPager();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
            // Case 1 falls through to here, and this case only returns.
            default:
                return;
        }
    }

    /**
     * Supplies the four tab pages. Being a state adapter, it can destroy pages and restore their
     * saved state.
     */
    public class OfflineMusicPagerAdapter extends FragmentStatePagerAdapter {
        OfflineMusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Positions 0 to 3 give all songs, artists, albums and playlists, and each fragment
            // receives its own position. Any other position also gets AlbumsFragment2.
            switch (position) {
                case 0:
                    fragment = AllSongsTabFragment.newInstance(position);
                    break;
                case 1:
                    fragment = ArtistsFragment.newInstance(position);
                    break;
                case 2:
                    fragment = AlbumsFragment2.newInstance(position);
                    break;
                case 3:
                    fragment = PlaylistsFragment.newInstance(position);
                    break;
                default:
                    fragment = AlbumsFragment2.newInstance(position);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem and the tabs defined in the layout, or
            // pages and tabs fall out of step.
            return 4;
        }
    }
}
