/*
 * Lists downloaded songs by pairing the files in the app's temp folder on external storage with
 * the songs DownloadTracker has recorded. The scan runs in a background AsyncTask started from
 * onCreateView. When the task finishes, a SongAdapter is built over the matched songs, and the
 * empty view is shown if none matched. Tapping a song copies this list into AppState's play queue
 * (unless the queue already holds it) and starts PlayerService with the play action at the tapped
 * index. While registered on the event bus, a sticky Album event refreshes the rows and is then
 * removed.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.odia.djremix.R;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adapter.SongAdapter;
import app.callback.ErrorListener;
import app.callback.ProgressListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.model.Song;
import app.security.AppState;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.DownloadTracker;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;

public class DownloadsFragment extends Fragment {
    private RecyclerView songList;
    private SongAdapter adapter;
    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    private FloatingActionButton fab;
    private SearchView searchView;

    /**
     * Source of the recorded downloads. It is created in onCreateView before the task reads it.
     */
    private DownloadTracker songRepository;
    private ActivityHelper listController;
    /**
     * Cleared on the main thread before each scan and filled by the background scan. It is then
     * given to the adapter and, on a tap, copied into the play queue.
     */
    private ArrayList<Song> downloadedSongs;
    /**
     * Text for the empty view. onCreateView replaces it with the no-songs string.
     */
    private String emptyMessage = "";
    /**
     * Written to AppState.searchQuery to tell whether the play queue already holds this list.
     */
    private String listType = "download";

    //Search query listener to search song list
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        //Query submitted
        @Override
        public boolean b(String query) {
            return false;
        }

        //Query text changed, filter the list
        @Override
        public boolean a(String newText) {
            // Filtering waits until the adapter exists and the search view is expanded.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };

    //Function to load downloaded file
    private void loadDownloadedFiles() {
        String directory = "temp";
        try {
            ArrayList<Song> songs = songRepository.getDownloadedSongs();
            // The folder is the external storage root, then the app name, then temp. listFiles
            // returns null when the folder is missing or unreadable, and the list then stays
            // empty.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + directory;
            File f = new File(root);
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Each file is named by its song's id and takes the recorded song of that id.
                    // A file matching no song is skipped.
                    for (int i = 0; i < songs.size(); i++) {
                        String fileName = new File(file.getAbsolutePath()).getName();
                        // The whole file name must equal the id: a file named 42 matches only the
                        // song whose id is 42, and that song takes the file's full path.
                        if (fileName.equals(songs.get(i).getId())) {
                            Song entity = songs.get(i);
                            entity.setPath(file.getAbsolutePath());
                            // Songs are added in the order listFiles returns the files, not in the
                            // repository's order.
                            downloadedSongs.add(entity);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, and the songs already added are kept.
            e.printStackTrace();
        }
    }

    private void setupDownloadAdapter() {
        // The adapter reports taps through onProgress, which passes the position on to
        // listController. onComplete does nothing here.
        adapter = new SongAdapter(getActivity(), downloadedSongs, new ProgressListener() {
            @Override
            public void onProgress(int position) {
                listController.handleItemClick(position, "");
            }

            @Override
            public void onComplete() {
            }
        }, "downloads");
        songList.setAdapter(adapter);
        // Runs after the adapter is set, so either the list or the empty view matches the scan
        // result.
        updateEmptyState();
    }

    //Register for events
    @Override
    public void L0() {
        super.L0();
        // Registers after the superclass call, while M0 unregisters before its superclass call.
        // The two must stay paired, because EventBus rejects registering the same subscriber
        // twice.
        EventBusHolder.getEventBus().register(this);
    }

    //Unregister from events
    @Override
    public void M0() {
        EventBusHolder.getEventBus().unregister(this);
        super.M0();
    }

    public void updateEmptyState() {
        if (downloadedSongs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            View customView;
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customView = mInflater.inflate(R.layout.layout_err_nodata, null);
            TextView errorMsg = customView.findViewById(R.id.tv_empty_msg);
            // Shows the no-songs text set in onCreateView.
            errorMsg.setText(emptyMessage);
            // The shared no-data layout's retry button is hidden, so this view offers no action.
            customView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(customView);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        // Because delivery is sticky, an Album posted before registration arrives as soon as this
        // fragment registers, possibly before the task has built the adapter. Removing the event
        // stops it from being delivered again at the next registration.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusHolder.getEventBus().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu, leaving only the search item, and attaches the
        // filter listener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_download, container, false);
        songRepository = new DownloadTracker(getActivity());
        listController = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int error, String errorMsg) {
                // isAdsEnabled is cleared for downloads, while the favourites list sets it.
                AppState.isAdsEnabled = false;
                // The queue is rebuilt only when it does not already hold this list. A first tap
                // at position 3 replaces the queue and sets index 3; a later tap at 5 only moves
                // the index to 5.
                if (!AppState.searchQuery.equals(listType)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(downloadedSongs);
                    AppState.searchQuery = listType;
                    AppState.isAutoPlayEnabled = true;
                }
                AppState.currentIndex = error;
                // The intent carries only the play action; the queue and index have already been
                // set in AppState.
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });
        LinearLayout adLayout = view.findViewById(R.id.download_adView);
        listController.showBannerAd(adLayout);
        // Set before the scan, so that the empty view has its text when nothing matches.
        emptyMessage = getString(R.string.err_no_songs_found);
        // Must exist before LoadDownloadsTask starts, since onPreExecute clears it.
        downloadedSongs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        emptyContainer = view.findViewById(R.id.fl_empty);
        songList = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        //Floating Action Button
        fab = view.findViewById(R.id.fab);
        songList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // On every scroll event, fab.t is called once the first visible position is above
                // 6, and fab.l is called otherwise.
                if (layoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.t();
                } else {
                    fab.l();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songList.smoothScrollToPosition(0);
            }
        });
        // Started last, after every view the task touches has been found.
        new LoadDownloadsTask().execute();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * An inner task, so it reads and writes the fragment's list and views directly. onPreExecute
     * and onPostExecute run on the main thread, and doInBackground runs on a worker thread.
     */
    class LoadDownloadsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            downloadedSongs.clear();
            // The list is read afresh: the next tap builds the queue from it.
            if (AppState.searchQuery.equals(listType)) {
                AppState.searchQuery = "";
            }
            // Both the list and the empty view stay hidden while the spinner runs.
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... objects) {
            loadDownloadedFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // When getActivity() returns null, no adapter is built and the spinner stays as it was.
            if (getActivity() != null) {
                // The adapter is built only after the scan has finished filling downloadedSongs.
                setupDownloadAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
