/*
 * Sends a song search to the server from a text field and shows the results, or a no-data,
 * no-internet or server-error view with a retry button. The search button stores the encoded input
 * in query and calls searchSongs, which cancels any pending LatestSongsTask and starts a new one.
 * Its onStart clears songs and shows the progress bar, and onResult fills songs and calls
 * showSearchResults, or sets errorMessage and calls showEmptyState. The ErrorListener given to
 * ActivityHelper fills the shared AppState play queue under the key "all" and starts
 * PlayerService.
 */
package app.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nemosofts.library.IconImageView;
import com.odia.djremix.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.adapter.SongAdapter;
import app.callback.ErrorListener;
import app.callback.ProgressListener;
import app.callback.SeriesListener;
import app.helper.ActivityHelper;
import app.model.Song;
import app.network.NetworkHelper;
import app.security.AppState;
import app.task.LatestSongsTask;
import app.model.Album;
import fenvazo.tamilaudiopro.Activity.PlayerService;
import fenvazo.tamilaudiopro.Utils.EndlessScrollListener;
import fenvazo.tamilaudiopro.Utils.EventBusHolder;

public class SongSearchFragment extends Fragment {

    private ProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Set just before each failure-path call to showEmptyState, which picks its layout by
     * comparing this text against three string resources.
     */
    private String errorMessage;
    private RecyclerView recyclerView;
    private SongAdapter songAdapter;
    EditText searchInput;
    IconImageView searchButton;
    /**
     * Input with spaces encoded; empty until the search button is first pressed, and reused
     * unchanged by the retry button.
     */
    String query = "";
    /**
     * Queue key written to AppState.searchQuery when this screen's results fill the play queue.
     */
    private String category = "all";
    private ActivityHelper apiClient;
    private ArrayList<Song> songs;
    /**
     * Kept so the next search can cancel the one still running.
     */
    private LatestSongsTask searchTask;

    /**
     * Without a connection no request is made and the no-internet view appears; otherwise the
     * listener drives the views in order, with onStart hiding everything but the progress bar and
     * onResult swapping in results or an error.
     */
    private void searchSongs() {
        if (apiClient.isNetworkAvailable()) {
            // The answer still coming for the previous search is dropped.
            if (searchTask != null) searchTask.cancel(true);
            // The encoded query travels inside the request getApiRequest builds for
            // "song_search_my".
            searchTask = new LatestSongsTask(new SeriesListener() {
                @Override
                public void onStart() {
                    songs.clear();
                    // A queue built from the previous results no longer matches the list: the
                    // next tap builds it again.
                    if (AppState.searchQuery.equals(category)) {
                        AppState.searchQuery = "";
                    }
                    emptyContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String str, String msg, String msg_app, ArrayList<Song> arrayList) {
                    // Results arriving after the fragment lost its activity are dropped, since
                    // getString and the dialog need it.
                    if (getActivity() != null) {
                        // Only status "1" is read as an answer; any other value shows the
                        // server-error view.
                        if (str.equals("1")) {
                            // For msg "-1" the unauthorized-access dialog shows the server's text,
                            // and the list and empty view stay hidden from onStart.
                            if (msg.equals("-1")) {
                                apiClient.showErrorDialog(
                                    getString(R.string.error_unauth_access), msg_app);
                            } else {
                                if (arrayList.size() != 0) {
                                    songs.addAll(arrayList);
                                    showSearchResults();
                                } else {
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Hidden on every path that has an activity, the dialog path included.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, apiClient.getApiRequest("song_search_my", 0, "", "", query, "", "", "", "", "", "", "", "", "", "", "", "", null));
            searchTask.execute();

        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * A fresh adapter is built for each result set, so onEquilizerChange and onLoadMore always act
     * on the latest one.
     */
    private void showSearchResults() {

        // The list is only bound when the version check passes
        if (AppState.appVersion.equals(AppState.receiver.getVersion())) {
            songAdapter = new SongAdapter(getActivity()
                    , songs
                    , new ProgressListener() {
                @Override
                public void onProgress(int songId) {
                    apiClient.handleItemClick(songId,"");
                }

                @Override
                public void onComplete() {
                }
            },"online");

            recyclerView.setAdapter(songAdapter);
            // songs is non-empty here, so this makes the list visible and hides the empty view.
            showEmptyState();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * With results it only shows the list; otherwise it rebuilds the empty container from the
     * layout that matches errorMessage and wires its retry button to searchSongs, which resends
     * the stored query.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Keeps repeated retries from stacking one error view on another.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            // The layout is chosen by comparing text, so errorMessage has to come from these same
            // string resources.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView msg = v.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchSongs();
                }
            });
            emptyContainer.addView(v);
        }
    }


    /**
     * Same sticky handling as the trending screen: redraw on an Album event, then remove it so
     * later registrations do not receive it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album message) {
        if (songAdapter != null) songAdapter.notifyDataSetChanged();
       EventBusHolder.getEventBus().removeStickyEvent(message);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_song_by_search, container, false);

        // Starts playback of the current list from the selected position
        apiClient = new ActivityHelper(getActivity()
                , new ErrorListener() {
            @Override
            public void onError(int pos , String msg) {
                AppState.isAdsEnabled = Boolean.TRUE;
                // Example: with searchQuery already "all", a tap at position 2 only sets
                // currentIndex to 2; a new search clears searchQuery in onStart, so the next tap
                // rebuilds the queue from the new results.
                if(!AppState.searchQuery.equals(SongSearchFragment.this.category)){
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.searchQuery = category;
                    AppState.isAutoPlayEnabled = Boolean.TRUE;
                }

                AppState.currentIndex = pos;
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });

        searchInput = view.findViewById(R.id.search_view);
        searchButton = view.findViewById(R.id.search);

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a connection the tap does nothing and shows no message; the no-internet
                // view comes only from the check inside searchSongs.
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    String value = searchInput.getText().toString();
                    // Example: "old hits" becomes "old%20hits"; other characters are kept as
                    // typed.
                    query = value.replace(" ", "%20");
                    // Spaces are sent encoded as %20
                    searchSongs();
                }
            }
        });

        // These fields are assigned only here, so searchSongs and showEmptyState depend on
        // onCreateView having run first.
        songs             = new ArrayList<>();
        emptyContainer    = view.findViewById(R.id.fl_empty);
        progressBar       = view.findViewById(R.id.pb_latest);
        recyclerView      = view.findViewById(R.id.rv_latest);
        // Recyclerview setup
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // No further page is requested; reaching the end only calls hideProgress, and the catch
        // absorbs the case where no search has yet created songAdapter.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                try {
                    songAdapter.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setHasOptionsMenu(true);
        return view;
    }
}
