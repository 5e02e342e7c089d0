/*
 * Builds a home screen of horizontal rows (a banner pager, recent items, artists, trending songs,
 * new albums, two album rows and locally played songs) plus a sleep-timer countdown. onCreateView
 * wires the views and tap handlers, then either requests the "home" payload through HomeTask or,
 * when AppState.recentItems already holds data, refills every row from the static AppState lists
 * that an earlier load filled. A successful home result fills the rows, then starts loadAlbums,
 * which on success chains loadAlbums2, and calls loadRecent, which reads local recent songs and
 * ends by showing the banner ads. Song taps go through ActivityHelper.handleItemClick with a label
 * string, and the ErrorListener given to that helper matches the same labels to build
 * AppState.playQueue and start PlayerService. The timer dialogs share their state through
 * DurationParser's static fields: an alarm, its PendingIntent and the paused flag that keeps the
 * once-a-second countdown going.
 */
package app.albums;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.odia.djremix.R;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adapter.AlbumAdapter4;
import app.adapter.ArtistAdapter;
import app.adapter.BannerPagerAdapter;
import app.adapter.HomeSongAdapter;
import app.adapter.LatestSongAdapter;
import app.callback.ErrorListener;
import app.callback.LiveStreamListener;
import app.callback.LoadAllListener;
import app.callback.PercentListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;
import app.network.NetworkHelper;
import app.security.AppState;
import app.task.AlbumFetchTask;
import app.task.HomeTask;
import fenvazo.tamilaudiopro.Activity.BaseActivity;
import fenvazo.tamilaudiopro.Activity.MainActivity;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Receiver.MyReceiver;
import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.DurationParser;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;
import fenvazo.tamilaudiopro.views.Number_Picker.NumberPicker;

public class HomeFragment extends Fragment {

    /**
     * Replaced in onCreateView by an instance carrying the ErrorListener; tap callbacks read this
     * field when they run, so they reach that second instance.
     */
    private ActivityHelper apiClient;
    LinearLayout searchLayout;
    LinearLayout homeContainer;
    /**
     * Local store of played songs; loadRecent reads its recent list, once with a limit of "15" and
     * then with AppState.pageLimit.
     */
    DownloadTracker localStore;
    private FrameLayout emptyContainer;
    LinearLayout mostLayout;
    private FragmentManager fragmentManager;
    private TextView timerText;
    private TextView stopTimerText;
    LinearLayout artistLayout;
    private TextView allSongsText;
    ProgressBar albumProgress;
    private TextView allArtistText;
    LinearLayout albumLayout;
    private TextView allAlbumsText;
    private LinearLayout recentAlbumsContainer;
    LinearLayout adView1;
    ProgressBar homeProgress;
    LinearLayout adView2;
    LinearLayout favoriteLayout;
    RecyclerView recentRecycler;
    private LinearLayout featuredContainer;
    /**
     * Shared variable reassigned once per horizontal row in onCreateView; after setup it refers to
     * the manager of the locally played row.
     */
    LinearLayoutManager layoutManager;
    RecyclerView songsRecycler;
    RecyclerView todayRecycler;
    RecyclerView newAlbumRecycler;
    RecyclerView albumRecycler;
    RecyclerView album2Recycler;
    RecyclerView artistRecycler;
    private LinearLayout topArtistContainer;
    private LinearLayout absContainer;
    private LinearLayout trendingContainer;
    private LinearLayout newAlbumContainer;
    private LinearLayout topAlbumContainer;
    private LinearLayout topAlbumContainer2;
    LatestSongAdapter songAdapter;
    AlbumAdapter4 topAlbumAdapter;
    AlbumAdapter4 album2Adapter;
    ArtistAdapter artistAdapter;
    AlbumAdapter4 newAlbumAdapter;
    private  EnchantedViewPager featuredPager;
    private  BannerPagerAdapter featuredAdapter;
    /**
     * Set by onError to "trend", "home" or "recent" and compared with AppState.searchQuery to
     * decide whether the play queue must be rebuilt from the tapped row's list.
     */
    private String currentCategory = "all";

    private ArrayList<Banner> featuredList;
    /**
     * Backs the locally played row; onError queues this list under the "home" label, so it must be
     * the same list the row's adapter shows.
     */
    private ArrayList<Song> homeSongs;

    private ArrayList<Song> trendingSongs;
    private HomeSongAdapter trendingAdapter;

    /**
     * Adapter for the recent row from the home payload; loadHome and the restore branch both build
     * it over recentSongs.
     */
    private RecyclerView.Adapter recentAdapter;
    private ArrayList<Song> recentSongs;
    ArrayList<Album> newAlbums;
    ArrayList<Album> albums;
    ArrayList<Album> albums2;
    ArrayList<Artist> artists;
    /**
     * Holds the message of the latest empty or failed load; each later load overwrites it.
     */
    String errorMessage;
    /**
     * Runs the once-a-second countdown of updateTimer; its pending callbacks are removed when a
     * new timer starts and when the view is destroyed.
     */
    private final Handler timerHandler = new Handler();

    /**
     * Requests the first album row and mirrors a non-empty result into AppState.downloadItems for
     * the restore branch of onCreateView.
     */
    private void loadAlbums() {
        new AlbumFetchTask(new LiveStreamListener() {
            @Override
            public void onStart() {
                // The row is shown as soon as the request starts while the list is still empty; an
                // empty result hides it again.
                if (albums.size() == 0) {
                    albums.clear();
                    topAlbumContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String status, String message, String category, ArrayList<Album> items) {
                // Results that arrive when getActivity() returns null are dropped without touching any view.
                if (getActivity() != null) {
                    // "1" marks success; any other status only records the server error message
                    // and touches no view.
                    if (status.equals("1")) {
                        // A message of "-1" is handled as an unauthorized answer and routed to the
                        // helper's error dialog with the returned category instead of filling the
                        // row.
                        if (!message.equals("-1")) {
                            if (items.size() == 0) {
                                errorMessage = getString(R.string.err_no_albums_found);
                                topAlbumContainer.setVisibility(View.GONE);
                            } else {
                                // Items are appended and a new adapter is built over the list; the
                                // mirror below lets a recreated view restore this row without a
                                // request.
                                albums.addAll(items);
                                topAlbumAdapter = new AlbumAdapter4(getActivity(), albums);
                                albumRecycler.setAdapter(topAlbumAdapter);
                                AppState.downloadItems.clear();
                                AppState.downloadItems.addAll(albums);
                            }
                            // Placed after both the empty and the non-empty outcome, so the second
                            // row is requested either way, but not after an unauthorized or failed
                            // response.
                            loadAlbums2();
                        } else {
                            apiClient.showErrorDialog(getString(R.string.error_unauth_access), category);
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                    }
                }
            }
        }, apiClient.getApiRequest("album_list_home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Same flow as loadAlbums with the same "album_list_home" request, but it fills the second
     * album row, drives albumProgress, mirrors into AppState.vodItems and chains nothing further.
     */
    private void loadAlbums2() {
        new AlbumFetchTask(new LiveStreamListener() {
            @Override
            public void onStart() {
                if (albums2.size() == 0) {
                    albums2.clear();
                    topAlbumContainer2.setVisibility(View.VISIBLE);
                    // The spinner appears with the row while the list is empty and is hidden again
                    // in both the empty-list and the non-empty result branches.
                    albumProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String status, String message, String category, ArrayList<Album> items) {
                if (getActivity() != null) {
                    if (status.equals("1")) {
                        if (!message.equals("-1")) {
                            if (items.size() == 0) {
                                errorMessage = getString(R.string.err_no_albums_found);
                                topAlbumContainer2.setVisibility(View.GONE);
                                albumProgress.setVisibility(View.GONE);
                            } else {
                                albumProgress.setVisibility(View.GONE);
                                albums2.addAll(items);
                                album2Adapter = new AlbumAdapter4(getActivity(), albums2);
                                album2Recycler.setAdapter(album2Adapter);
                                // Mirrors the second row so the restore branch in onCreateView can
                                // refill albums2 from AppState.vodItems.
                                AppState.vodItems.clear();
                                AppState.vodItems.addAll(albums2);
                            }

                        } else {
                            apiClient.showErrorDialog(getString(R.string.error_unauth_access), category);
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                    }
                }
            }
        }, apiClient.getApiRequest("album_list_home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * Fills both banner slots through the helper; called at the end of loadRecent, so ads appear
     * at once on the restore path and after a successful home result on the load path.
     */
    private void showAds() {
        apiClient.showBannerAd(adView1);
        apiClient.showBannerAd(adView2);
    }

    /**
     * Without a network nothing is requested and no view changes. With one, HomeTask fetches every
     * section in one "home" request; the sections are filled in a fixed order and the album
     * requests start only afterwards.
     */
    private void loadHome() {
        if (apiClient.isNetworkAvailable()) {
            new HomeTask(new LoadAllListener() {
                @Override
                public void onStart() {
                    // Hidden again in onLoaded on either status, as long as the activity is still
                    // attached.
                    homeProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(String status, ArrayList<Banner> featuredItems,
                                     ArrayList<Album> newAlbumItems,
                                     ArrayList<Artist> artistsItems, ArrayList<Song> trendingItems, ArrayList<Song> latestItems) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            homeProgress.setVisibility(View.GONE);

                            // Items are kept only when the receiver's version equals
                            // AppState.appVersion; otherwise nothing is added and each section
                            // whose list is empty is hidden, though the play-queue seeding below
                            // reads trendingItems directly.
                            if (AppState.receiver.getVersion().equals(AppState.appVersion)) {
                                featuredList.addAll(featuredItems);
                                trendingSongs.addAll(trendingItems);
                                newAlbums.addAll(newAlbumItems);
                                artists.addAll(artistsItems);
                                recentSongs.addAll(latestItems);
                            }

                            // An empty recent list hides only the recycler, because absContainer
                            // stays hidden from onCreateView. A non-empty one also fills
                            // AppState.recentItems, which is what makes the next onCreateView
                            // restore instead of reload.
                            if (recentSongs.size() == 0) {
                                todayRecycler.setVisibility(View.GONE);
                            } else {
                                recentAdapter = new HomeSongAdapter(getActivity(), recentSongs, new PercentListener() {
                                    @Override
                                    public void onProgress(final int position) {
                                        if (NetworkHelper.isNetworkAvailable(getActivity())) {
                                            apiClient.handleItemClick(position, getString(R.string.recent));
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }, "online");
                                todayRecycler.setAdapter(recentAdapter);
                                // Each section is mirrored into a static AppState list so a
                                // recreated view can restore it without a request. The pairs are:
                                // recent to recentItems, artists to liveFavorites, banners to
                                // seriesItems, trending to trendingItems, new albums to
                                // vodFavorites, the first album row to downloadItems and the
                                // second to vodItems. The restore branch in onCreateView reads the same
                                // pairs, so both sides must change together.
                                AppState.recentItems.clear();
                                AppState.recentItems.addAll(recentSongs);
                                absContainer.setVisibility(View.VISIBLE);

                            }
                            // Artists mirror into AppState.liveFavorites, and a restore reads them
                            // back into artists.
                            if (artists.size() == 0) {
                                topArtistContainer.setVisibility(View.GONE);
                            } else {
                                topArtistContainer.setVisibility(View.VISIBLE);
                                artistAdapter = new ArtistAdapter(getActivity(), artists);
                                artistRecycler.setAdapter(artistAdapter);
                                AppState.liveFavorites.clear();
                                AppState.liveFavorites.addAll(artists);
                            }
                            // Seeds playback when nothing is queued and the payload has trending
                            // songs: the queue takes those items and the first is loaded with the
                            // "home" source. This requires the hosting activity to be a
                            // BaseActivity.
                            if (AppState.playQueue.size() == 0 && trendingItems.size() > 0) {
                                AppState.playQueue.addAll(trendingItems);
                                ((BaseActivity) getActivity()).loadSong(AppState.playQueue.get(0), "home");
                            }
                            if (featuredList.size() == 0) {
                                featuredContainer.setVisibility(View.GONE);
                            } else {
                                featuredContainer.setVisibility(View.VISIBLE);
                                featuredAdapter = new BannerPagerAdapter(getActivity(), featuredList);
                                featuredPager.setAdapter(featuredAdapter);
                                AppState.seriesItems.clear();
                                AppState.seriesItems.addAll(featuredList);
                                // Example: with three banners the pager opens on index 1, the
                                // middle one; with one or two it stays on index 0.
                                if (featuredAdapter.getCount() > 2) {
                                    featuredPager.setCurrentItem(1);
                                }
                            }

                            // Trending taps are checked with the helper's own network test and
                            // pass the R.string.songs label, which onError maps to the "trend"
                            // queue.
                            if (trendingSongs.size() == 0) {
                                trendingContainer.setVisibility(View.GONE);
                            } else {
                                trendingContainer.setVisibility(View.VISIBLE);
                                trendingAdapter = new HomeSongAdapter(getActivity(), trendingSongs, new PercentListener() {
                                    @Override
                                    public void onProgress(final int position) {
                                        if (apiClient.isNetworkAvailable()) {
                                            apiClient.handleItemClick(position, getString(R.string.songs));
                                        } else {
                                            Toast.makeText(getActivity(),
                                                    getResources().getString(R.string.err_internet_not_conn),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }, "online");

                                // The mirror is written before the adapter is attached; onError
                                // queues trendingSongs, the same list this adapter shows.
                                AppState.trendingItems.clear();
                                AppState.trendingItems.addAll(trendingSongs);
                                songsRecycler.setAdapter(trendingAdapter);

                            }

                            // New albums feed AppState.vodFavorites for the restore branch; taps
                            // on this row open albums through AlbumOpener.
                            if (newAlbums.size() == 0) {
                                newAlbumContainer.setVisibility(View.GONE);
                            } else {
                                newAlbumContainer.setVisibility(View.VISIBLE);
                                newAlbumAdapter = new AlbumAdapter4(getActivity(), newAlbums);
                                newAlbumRecycler.setAdapter(newAlbumAdapter);
                                AppState.vodFavorites.clear();
                                AppState.vodFavorites.addAll(newAlbums);
                            }
                            // Runs only after every section above is set: loadAlbums starts the
                            // two-step album chain, and loadRecent reads the local recent list and
                            // then shows ads.
                            loadAlbums();
                            loadRecent();
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            homeProgress.setVisibility(View.GONE);
                        }
                    }
                }
            }, apiClient.getApiRequest("home", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();

        } else {
            getString(R.string.err_internet_not_conn);

        }
    }

    private void loadRecent() {
        // This first read of 15 entries only decides visibility. When it is non-empty, the list is
        // replaced by a new read of AppState.pageLimit entries. The adapter and the "home" queue
        // in onError both use the replaced list, so click positions match what is shown.
        // The list is read afresh, perhaps in a new order: the next tap builds the "home" queue from it.
        if (AppState.searchQuery.equals("home")) {
            // onError rebuilds a queue only when AppState.searchQuery differs from the tapped
            // row's category, so clearing a "home" value forces the next tap on this row through
            // the rebuild step.
            AppState.searchQuery = "";
        }
        // homeSongs is a new list from onCreateView, so this addAll starts from empty.
        homeSongs.addAll(localStore.getRecentSongs(true, "15"));
        if (homeSongs.size() == 0) {
            recentAlbumsContainer.setVisibility(View.GONE);
        } else {
            recentAlbumsContainer.setVisibility(View.VISIBLE);
            // A reassignment, not addAll: the list of up to 15 entries is dropped and the row
            // shows the AppState.pageLimit read instead.
            homeSongs = localStore.getRecentSongs(true, AppState.pageLimit);
            songAdapter = new LatestSongAdapter(getActivity(), homeSongs);
            recentRecycler.setAdapter(songAdapter);
        }

        showAds();
    }

    /**
     * Asks before stopping a running sleep timer. On API 21 and up the dialog theme follows
     * AppState.isExpanded; below that the default theme is used.
     */
    private void showCancelTimerDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            if (AppState.isExpanded) {
                builder = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog2);
            } else {
                builder = new AlertDialog.Builder(getActivity(), R.style.ThemeDialog);
            }
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle(getString(R.string.cancel_timer));
        builder.setMessage(getString(R.string.sure_cancel_timer));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the flag also ends the countdown: the next tick in updateTimer sees
                // paused false and shows the stop text instead of rescheduling. The alarm is
                // cancelled with the PendingIntent stored by showTimerDialog.
                DurationParser.paused = false;
                stopTimerText.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
                DurationParser.alarmManager.cancel(DurationParser.pendingIntent);

            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    /**
     * Shows the time left until startTime plus duration, both in milliseconds, and schedules
     * itself again one second later while DurationParser.paused is true. Each call recomputes from
     * the fixed startTime, so a late tick does not push the end time back.
     */
    private void updateTimer(final long startTime, final int duration) {
        long distanceToGo = (startTime + duration) - System.currentTimeMillis();
        if (distanceToGo > 0) {
            // Worked example: 3,723,000 ms left gives 1 hour, 62 % 60 = 2 minutes and 3,723 % 60 =
            // 3 seconds, shown as "01:02:03". Hours are not wrapped, so 100 hours shows as
            // "100:00:00".
            String fancyTimeLeft = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(distanceToGo),
                    TimeUnit.MILLISECONDS.toMinutes(distanceToGo) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(distanceToGo) % TimeUnit.MINUTES.toSeconds(1));
            stopTimerText.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);
            timerText.setText(fancyTimeLeft);

            // Update every second; a timer set again replaces the loop of the one before.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DurationParser.paused) {
                        updateTimer(startTime, duration);
                    } else {
                        stopTimerText.setVisibility(View.VISIBLE);
                        timerText.setVisibility(View.GONE);
                    }
                }
            }, 1000);
        } else {
            // Reached once the end time has passed: the countdown text gives way to the stop text
            // and nothing is rescheduled.
            stopTimerText.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this fragment with the shared event bus so onEquilizerChange starts receiving;
     * because that subscriber is sticky, an Album event still held as sticky is delivered right
     * after registering.
     */
    @Override
    public void L0() {
        super.L0();
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void M0() {
        EventBusHolder.getEventBus().unregister(this);
        super.M0();
    }

    @Override
    public void onDestroyView() {
        // The countdown draws into this view only.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album video) {
        // Each row's adapter exists only once its section had songs (songAdapter: something was
        // played before Home loaded, loadRecent).
        if (songAdapter != null) songAdapter.notifyDataSetChanged();
        if (recentAdapter != null) recentAdapter.notifyDataSetChanged();
        if (trendingAdapter != null) trendingAdapter.notifyDataSetChanged();
        // The sticky event is removed after use so the next registration in L0 does not deliver it
        // again; the Album payload itself is not read.
        EventBusHolder.getEventBus().removeStickyEvent(video);
    }


    /**
     * Only a tag equal to getString(R.string.search) takes the first branch, so callers must pass exactly
     * that string. This method targets R.id.fragment_dash, while replaceFragmentIn and the artist
     * and album "all" buttons target R.id.fragment.
     */
    public void replaceFragment(Fragment newFragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (tag.equals(getString(R.string.search))) {
            // Example: with one back-stack entry, getFragments().get(1) is hidden and the new
            // fragment is added on top with a back-stack entry, so Back shows the hidden one
            // again.
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment_dash, newFragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
                // Any other tag swaps the container's content without a back-stack entry.
                fragmentTransaction.replace(R.id.fragment_dash, newFragment, tag);
            }

        fragmentTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(tag);
    }

    /**
     * Same as replaceFragment but on R.id.fragment and with the given manager; for any tag other
     * than search it first clears the back stack.
     */
    public void replaceFragmentIn(Fragment newFragment, String tag, FragmentManager mFragmentManager) {
        // popBackStack is queued rather than run at once, so the count stays fixed during the loop
        // and one pop is queued per entry present at the start.
        if (!tag.equals(getString(R.string.search))) {
            for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); ++i)
                mFragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (tag.equals(getString(R.string.search))) {
            // Example: with no back-stack entries, getFragments().get(0) is hidden before the
            // search fragment is added.
            fragmentTransaction.hide(mFragmentManager.getFragments().get(mFragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, newFragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
                fragmentTransaction.replace(R.id.fragment, newFragment, tag);
            }

        fragmentTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(tag);
    }

    /**
     * Builds the view in a fixed order: views and tap handlers first, then new empty lists for
     * every row, then either a fresh load or a restore from AppState, and finally the shortcut
     * buttons. The lists must exist before loadHome or the restore branch touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        localStore = new DownloadTracker(getActivity());
        // Kept for the replaceFragment and replaceFragmentIn calls made by this fragment's
        // buttons; the artist and album "all" buttons call getFragmentManager() again when tapped.
        fragmentManager = getFragmentManager();
        apiClient = new ActivityHelper(getActivity());
        // Reset each time the view is built; every navigation tap below sets it back to true.
        AppState.isSearching = false;
        homeContainer = (LinearLayout) view.findViewById(R.id.ll_home);
        timerText = (TextView) view.findViewById(R.id.textView_timer);
        stopTimerText = (TextView) view.findViewById(R.id.textView_stoptimer);
        allSongsText = (TextView) view.findViewById(R.id.tv_home_songs_all);
        // Opens the full song list through replaceFragment with a non-search tag, so it replaces
        // R.id.fragment_dash without a back-stack entry.
        allSongsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LatestSongsFragment songsFragment = new LatestSongsFragment();
                replaceFragment(songsFragment, getString(R.string.trending_songs));
                AppState.isSearching = true;
            }
        });
        allArtistText = (TextView) view.findViewById(R.id.tv_home_artist_all);
        // Adds CategoriesFragment over the current fragment in R.id.fragment, hiding the fragment
        // at the back-stack-count index, and records a back-stack entry so Back returns here.
        allArtistText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CategoriesFragment categoriesFragment = new CategoriesFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, categoriesFragment, getString(R.string.artist));
                fragmentTransaction.addToBackStack(getString(R.string.artist));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });
        allAlbumsText = (TextView) view.findViewById(R.id.tv_home_albums_all);
        allAlbumsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlbumsFragment albumsFragment = new AlbumsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, albumsFragment, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        // Each row listener passes its label to handleItemClick, and this listener matches the
        // second argument against the same three strings. Each matching branch sets isPlaying,
        // stores the tapped position as AppState.currentIndex and sends ACTION_PLAY to
        // PlayerService.
        apiClient = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String size) {

                if (size.equals(getString(R.string.songs))) {
                    AppState.isPlaying = true;
                    currentCategory = "trend";
                    // The queue is rebuilt only when switching rows. Example: with searchQuery
                    // "home", tapping trending item 3 clears the queue, fills it with
                    // trendingSongs, sets searchQuery to "trend" and currentIndex to 3; a later
                    // tap on item 5 of the same row keeps the queue and only moves currentIndex to
                    // 5.
                    if (!AppState.searchQuery.equals(currentCategory)) {
                        AppState.playQueue.clear();
                        AppState.playQueue.addAll(trendingSongs);
                        AppState.searchQuery = currentCategory;
                        AppState.isAutoPlayEnabled = true;
                    }
                    AppState.currentIndex = position;
                    Intent playIntent = new Intent(getActivity(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(playIntent);
                }
                // Used by taps on the locally played row, whose adapter is built over homeSongs,
                // so the position indexes that list.
                if (size.equals(getString(R.string.home))) {
                    AppState.isPlaying = true;
                    currentCategory = "home";
                    if (!AppState.searchQuery.equals(currentCategory)) {
                        AppState.playQueue.clear();
                        AppState.playQueue.addAll(homeSongs);
                        AppState.searchQuery = currentCategory;
                        AppState.isAutoPlayEnabled = true;
                    }
                    AppState.currentIndex = position;
                    Intent playIntent = new Intent(getActivity(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(playIntent);
                }
                // Only this branch also switches the song directly through AppState.appContext,
                // which must be a BaseActivity; the position indexes recentSongs, so it must come
                // from the row built over that list.
                if (size.equals(getString(R.string.recent))) {
                    currentCategory = "recent";
                    AppState.isPlaying = true;
                    if (!AppState.searchQuery.equals(currentCategory)) {
                        AppState.playQueue.clear();
                        AppState.playQueue.addAll(recentSongs);
                        AppState.searchQuery = currentCategory;
                        AppState.isAutoPlayEnabled = true;
                    }
                    AppState.currentIndex = position;
                    ((BaseActivity) AppState.appContext).changeSong(recentSongs.get(position));
                    Intent playIntent = new Intent(getActivity(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(playIntent);
                }
            }
        });

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        adView1 = (LinearLayout) view.findViewById(R.id.adView_1);
        adView2 = (LinearLayout) view.findViewById(R.id.adView_2);
        albumProgress = (ProgressBar) view.findViewById(R.id.progressbar_album);
        homeProgress = (ProgressBar) view.findViewById(R.id.progressBar_home);
        topAlbumContainer2 = (LinearLayout) view.findViewById(R.id.top_album_container2);
        topAlbumContainer = (LinearLayout) view.findViewById(R.id.top_album_container);
        newAlbumContainer = (LinearLayout) view.findViewById(R.id.top_album_new);
        trendingContainer = (LinearLayout) view.findViewById(R.id.ll_trending);
        absContainer = (LinearLayout) view.findViewById(R.id.abs);
        topArtistContainer = (LinearLayout) view.findViewById(R.id.top_artist_container);
        featuredContainer = (LinearLayout) view.findViewById(R.id.home_ViewPager);
        recentAlbumsContainer = (LinearLayout) view.findViewById(R.id.recent_albums_container);
        // Every section starts hidden; a load or restore step shows one only after finding data
        // for it.
        albumProgress.setVisibility(View.GONE);
        homeProgress.setVisibility(View.GONE);
        topAlbumContainer2.setVisibility(View.GONE);
        topAlbumContainer.setVisibility(View.GONE);
        newAlbumContainer.setVisibility(View.GONE);
        trendingContainer.setVisibility(View.GONE);
        absContainer.setVisibility(View.GONE);
        topArtistContainer.setVisibility(View.GONE);
        featuredContainer.setVisibility(View.GONE);
        recentAlbumsContainer.setVisibility(View.GONE);

        // Setup Slider
        featuredList = new ArrayList<>();
        featuredPager = (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        featuredPager.useScale();
        featuredPager.removeAlpha();

        songsRecycler = (RecyclerView) view.findViewById(R.id.rv_home_songs);
        songsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);
        // Adapter fields are null when the fragment is first created; on a recreated view they may
        // still hold adapters from the previous view until the load or restore below replaces
        // them.
        songsRecycler.setAdapter(songAdapter);
        // Each row list is replaced with a new empty list here, so nothing from an earlier view
        // carries over except through the AppState mirrors.
        trendingSongs = new ArrayList<>();

        todayRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_home_today);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        todayRecycler.setLayoutManager(layoutManager);
        todayRecycler.setItemAnimator(new DefaultItemAnimator());
        todayRecycler.setHasFixedSize(true);
        todayRecycler.setAdapter(recentAdapter);
        recentSongs = new ArrayList<>();

        newAlbumRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_home_album_new);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        newAlbumRecycler.setLayoutManager(layoutManager);
        newAlbumRecycler.setItemAnimator(new DefaultItemAnimator());
        newAlbumRecycler.setHasFixedSize(true);
        newAlbumRecycler.setAdapter(newAlbumAdapter);
        newAlbums = new ArrayList<>();

        albumRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_home_album);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumRecycler.setLayoutManager(layoutManager);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);
        albumRecycler.setAdapter(topAlbumAdapter);
        albums = new ArrayList<>();

        album2Recycler = (RecyclerView) view.findViewById(R.id.recyclerView_home_album2);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        album2Recycler.setLayoutManager(layoutManager);
        album2Recycler.setItemAnimator(new DefaultItemAnimator());
        album2Recycler.setHasFixedSize(true);
        album2Recycler.setAdapter(album2Adapter);
        albums2 = new ArrayList<>();

        artistRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_home_artist);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistRecycler.setLayoutManager(layoutManager);
        artistRecycler.setItemAnimator(new DefaultItemAnimator());
        artistRecycler.setHasFixedSize(true);
        artistRecycler.setAdapter(artistAdapter);
        artists = new ArrayList<>();

        recentRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_home_recent);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(layoutManager);
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        recentRecycler.setHasFixedSize(true);
        recentRecycler.setAdapter(songAdapter);
        homeSongs = new ArrayList<>();

        // Taps on the locally played row use the R.string.home label, which onError maps to the
        // "home" queue built from homeSongs.
        recentRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    apiClient.handleItemClick(position, getString(R.string.home));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        }));

        // Album taps index the same list that backs the row's adapter and open the item by id,
        // name and image; offline they only show a toast.
        newAlbumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    AlbumOpener.open(getActivity(), getString(R.string.albums), newAlbums.get(position).getId(), newAlbums.get(position).getName(),newAlbums.get(position).getImage());
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                }

            }
        }));

        albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    AlbumOpener.open(getActivity(), getString(R.string.albums), albums.get(position).getId(), albums.get(position).getName(), albums.get(position).getImage());
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                }

            }
        }));
        album2Recycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    AlbumOpener.open(getActivity(), getString(R.string.albums), albums2.get(position).getId(), albums2.get(position).getName(), albums2.get(position).getImage());
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                }

            }
        }));

        // Same as the album rows, but passes the R.string.artist label to AlbumOpener.
        artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    AlbumOpener.open(getActivity(), getString(R.string.artist), artists.get(position).getId(), artists.get(position).getName(), artists.get(position).getImage());
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                }

            }
        }));


        // The branch is chosen by AppState.recentItems alone, which is filled only when a home
        // load returned recent songs, so an empty recent section leads to a fresh load on the next
        // view.
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            if (AppState.recentItems.size() == 0) {
                // On a version mismatch nothing is loaded and every section stays hidden.
                if (AppState.appVersion.equals(AppState.receiver.getVersion())) {
                    AppState.isRunning = false;
                    loadHome();
                }
            } else {
                // Restore path: each list is refilled from its AppState mirror with no version
                // check and no new album requests; loadRecent still reads the local list and shows
                // ads.
                AppState.isRunning = true;
                recentSongs.addAll(AppState.recentItems);
                if (recentSongs.size() == 0) {
                    todayRecycler.setVisibility(View.GONE);
                } else {
                    recentAdapter = new HomeSongAdapter(getActivity(), recentSongs, new PercentListener() {
                        @Override
                        public void onProgress(final int position) {
                            if (NetworkHelper.isNetworkAvailable(getActivity())) {
                                apiClient.handleItemClick(position, getString(R.string.recent));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                            }


                        }

                    }, "online");
                    todayRecycler.setAdapter(recentAdapter);
                    absContainer.setVisibility(View.VISIBLE);

                }
                newAlbums.addAll(AppState.vodFavorites);
                if (newAlbums.size() == 0) {
                    newAlbumContainer.setVisibility(View.GONE);
                } else {
                    newAlbumContainer.setVisibility(View.VISIBLE);
                    newAlbumAdapter = new AlbumAdapter4(getActivity(), newAlbums);
                    newAlbumRecycler.setAdapter(newAlbumAdapter);
                }
                artists.addAll(AppState.liveFavorites);
                if (artists.size() == 0) {
                    topArtistContainer.setVisibility(View.GONE);
                } else {
                    topArtistContainer.setVisibility(View.VISIBLE);
                    artistAdapter = new ArtistAdapter(getActivity(), artists);
                    artistRecycler.setAdapter(artistAdapter);
                }

                trendingSongs.addAll(AppState.trendingItems);
                if (trendingSongs.size() == 0) {
                    trendingContainer.setVisibility(View.GONE);
                } else {
                    trendingContainer.setVisibility(View.VISIBLE);
                    trendingAdapter = new HomeSongAdapter(getActivity(), trendingSongs, new PercentListener() {
                        @Override
                        public void onProgress(final int position) {
                            if (apiClient.isNetworkAvailable()) {
                                apiClient.handleItemClick(position, getString(R.string.songs));
                            } else {
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.string.err_internet_not_conn),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }, "online");
                    songsRecycler.setAdapter(trendingAdapter);

                }

                // The same three-or-more rule as in loadHome decides the opening banner page.
                featuredList.addAll(AppState.seriesItems);
                if (featuredList.size() == 0) {
                    featuredContainer.setVisibility(View.GONE);
                } else {
                    featuredContainer.setVisibility(View.VISIBLE);
                    featuredAdapter = new BannerPagerAdapter(getActivity(), featuredList);
                    featuredPager.setAdapter(featuredAdapter);

                    if (featuredAdapter.getCount() > 2) {
                        featuredPager.setCurrentItem(1);
                    }
                }
                albums.addAll(AppState.downloadItems);
                if (albums.size() == 0) {
                    topAlbumContainer.setVisibility(View.GONE);
                } else {
                    topAlbumContainer.setVisibility(View.VISIBLE);
                    topAlbumAdapter = new AlbumAdapter4(getActivity(), albums);
                    albumRecycler.setAdapter(topAlbumAdapter);
                }

                albums2.addAll(AppState.vodItems);
                if (albums2.size() == 0) {
                    topAlbumContainer2.setVisibility(View.GONE);
                } else {
                    topAlbumContainer2.setVisibility(View.VISIBLE);
                    album2Adapter = new AlbumAdapter4(getActivity(), albums2);
                    album2Recycler.setAdapter(album2Adapter);
                }

                loadRecent();
            }
        } else {
            // Offline at creation, the home content is replaced by a retry layout instead of
            // loading or restoring.
            showNoInternet();
        }

        searchLayout = (LinearLayout) view.findViewById(R.id.search);
        // The search tag takes the add-and-hide branch of replaceFragmentIn, so the back stack is
        // kept and Back returns here.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SongSearchFragment searchFragment = new SongSearchFragment();
                replaceFragmentIn(searchFragment, getResources().getString(R.string.search), fragmentManager);
                AppState.isSearching = true;
            }
        });

        mostLayout = (LinearLayout) view.findViewById(R.id.most);
        // Any tag other than search clears the back stack first and then replaces R.id.fragment.
        mostLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FavouritesFragment favoritesFragment = new FavouritesFragment();
                replaceFragmentIn(favoritesFragment, getString(R.string.favourite), fragmentManager);
                AppState.isSearching = true;
            }
        });

        artistLayout = (LinearLayout) view.findViewById(R.id.artist);
        // Sleep-timer button: when AppState.isDark is false it only shows a toast. Otherwise
        // DurationParser.paused picks the dialog: true means a timer is running, so the cancel
        // dialog opens; false opens the picker.
        artistLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppState.isDark) {
                    if (!DurationParser.paused) {
                        showTimerDialog();
                    } else {
                        showCancelTimerDialog();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please start audio first", Toast.LENGTH_SHORT).show();
                }
            }
        });

        albumLayout = (LinearLayout) view.findViewById(R.id.album);
        // Like the songs "all" button, these use replaceFragment with non-search tags, replacing
        // R.id.fragment_dash without a back-stack entry.
        albumLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LatestFragment latestFragment = new LatestFragment();
                replaceFragment(latestFragment, getString(R.string.latest));
                AppState.isSearching = true;
            }
        });
        favoriteLayout = (LinearLayout) view.findViewById(R.id.favorite);
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecentSongsFragment recentFragment = new RecentSongsFragment();
                replaceFragment(recentFragment, getString(R.string.recently_played));
                AppState.isSearching = true;
            }
        });

        return view;
    }

    /**
     * Hides the home content and shows an inflated retry layout in emptyContainer; removeAllViews
     * first keeps repeated calls from stacking several copies.
     */
    public void showNoInternet() {
        homeContainer.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_err_internet, null);

        TextView alert = (TextView) view.findViewById(R.id.tv_empty_msg);
        alert.setText(getString(R.string.err_internet_not_conn));

        view.findViewById(R.id.btn_empty_try).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While still offline the tap does nothing. Once online, the home content
                        // comes back: nothing was restored offline, so "home" loads when the
                        // versions match, whatever recent items are cached.
                        if (NetworkHelper.isNetworkAvailable(getActivity())) {
                            emptyContainer.setVisibility(View.GONE);
                            homeContainer.setVisibility(View.VISIBLE);

                            if (AppState.appVersion.equals(AppState.receiver.getVersion())) {
                                AppState.isRunning = false;
                                loadHome();
                            }
                        }
                    }
                });
        emptyContainer.addView(view);
    }

    /**
     * Sleep-timer picker: the chosen hours and minutes become a delay, an alarm is set for now
     * plus that delay, and the countdown starts from the same moment.
     */
    public void showTimerDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        final NumberPicker hoursPicker = (NumberPicker) dialog.findViewById(R.id.hours_picker);
        final NumberPicker minutePicker = (NumberPicker) dialog.findViewById(R.id.minute_picker);
        ((Button) dialog.findViewById(R.id.button_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pickers are joined as "H:M" and parsed by DurationParser; the int result is
                // used as a millisecond offset both for the alarm and for updateTimer.
                int timer = (int) DurationParser.parseDuration(String.valueOf(hoursPicker.getValue()) + ":" + String.valueOf(minutePicker.getValue()));
                // Marks a running timer; the artist button and the countdown loop both read this
                // flag.
                DurationParser.paused = true;
                Intent intent1 = new Intent(getActivity(), MyReceiver.class);
                // A broadcast to MyReceiver with request code 0 and FLAG_ONE_SHOT; the
                // PendingIntent and the AlarmManager are stored in DurationParser so the cancel
                // dialog can cancel the same alarm.
                DurationParser.pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);

                DurationParser.alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // From KitKat on, set may deliver later than asked, so setExact is used there; on
                // earlier versions set fires at the given time.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    DurationParser.alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timer, DurationParser.pendingIntent);

                } else {
                    DurationParser.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timer, DurationParser.pendingIntent);
                }
                // The countdown starts from a fresh currentTimeMillis read, a few milliseconds
                // after the one used for the alarm.
                updateTimer(System.currentTimeMillis(), timer);
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
