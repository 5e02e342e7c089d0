/*
 * Shows the device's albums from MediaStore in a two-column grid, loaded on a background task when
 * F1 is called with true after the view exists and before any load has finished. loadAlbums fills
 * the shared AppState.allAlbums list, and the adapter wraps that list directly. While that list is
 * non-empty, later tasks skip the cursor query and reuse it. A grid tap is passed to
 * ActivityHelper.handleItemClick, and the ErrorListener given to that helper opens the song list
 * for the adapter item at the reported position. updateEmptyState switches between the grid and a
 * no-data panel, and the search action filters the adapter as the text changes.
 */
package app.albums;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumAdapter3;
import app.callback.ErrorListener;
import app.helper.ActivityHelper;
import app.model.Album;
import app.security.AppState;

import com.odia.djremix.R;

import fenvazo.tamilaudiopro.Utils.AlbumOpener;
import fenvazo.tamilaudiopro.Utils.RecyclerItemClickListener;

public class AlbumsFragment2 extends Fragment
{
    private RecyclerView recyclerView;
    private AlbumAdapter3 albumAdapter;
    private FrameLayout emptyContainer;
    private ProgressBar progressBar;

    private String emptyMessage = "";

    private SearchView searchView;
    private ActivityHelper albumController;
    /**
     * Set to TRUE only in setupAdapter, once the adapter is attached; F1 reads it so later calls
     * with true start no further load.
     */
    private Boolean albumsLoaded = Boolean.FALSE;

    SearchView.OnQueryTextListener queryListener
            = new SearchView.OnQueryTextListener() {
        // Filters on every text change, but only while the search view is expanded and the adapter
        // exists; typing before the first load finishes does nothing.
        @Override
        public boolean a(String s) {
            //FILTER AS YOU TYPE
            if(albumAdapter != null && !searchView.isIconified())
            {
                albumAdapter.getFilter().filter(s);
                try {albumAdapter.notifyDataSetChanged();} catch (Exception e){e.printStackTrace();}
            }
            return true;
        }

        @Override
        public boolean b(String s) {
            // Returning false leaves submit handling to the SearchView itself.
            return false;
        }
    };

    private void loadAlbums(){
        // These names are read back below with getColumnIndex, so each column read there must be
        // listed here.
        final String[] mAlbumCursorCols = new String[]{
                "_id","album","artist","album_art","numsongs"
        };
        Uri allsongsuri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        // No selection and no sort order, so every album on external storage comes back in the
        // provider's default order; this runs from doInBackground, off the main thread.
        Cursor cursor = getActivity().getContentResolver().query(allsongsuri, mAlbumCursorCols, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The MediaStore row id becomes the album id as a decimal string, e.g. id 42
                // becomes "42"; the tap handler passes this id on when opening the album.
                String album1234 =  String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                String album = cursor.getString(cursor.getColumnIndex("album"));
                String coverUrl = "file://"+cursor.getString(cursor.getColumnIndex("album_art"));
                String artistName = cursor.getString(cursor.getColumnIndex("artist"));
                // Appends only; nothing here clears the shared list, so the task calls this method
                // just when the list is empty.
                AppState.allAlbums.add(new Album(album1234, album, coverUrl, coverUrl, artistName));
            } while (cursor.moveToNext());
        }
        // Closed whether or not the cursor had any rows.
        if (cursor != null) cursor.close();
    }

    public static AlbumsFragment2 newInstance(int page)
    {
        return new AlbumsFragment2();
    }

    /**
     * The adapter is created once over AppState.allAlbums itself, so later calls only refresh the
     * empty state.
     */
    private void setupAdapter() {
        if(albumAdapter == null) {
            albumAdapter = new AlbumAdapter3(getActivity(), AppState.allAlbums, Boolean.FALSE);
            recyclerView.setAdapter(albumAdapter);
            // Every device album is loaded at once, so no page follows the footer.
            albumAdapter.hideProgress();
            // From here on F1 starts no more load tasks for this fragment.
            albumsLoaded = Boolean.TRUE;
        }
        updateEmptyState();
    }

    @Override
    public void F1(boolean isVisibleToUser) {
        if(isVisibleToUser && recyclerView != null && !albumsLoaded)
        {
            new AlbumLoadTask().execute();
        }
        super.F1(isVisibleToUser);
    }

    /**
     * Decides by the size of the shared list. On empty it rebuilds the panel each time, with
     * removeAllViews first so panels don't stack, and hides the retry button, so the panel offers
     * no way to reload.
     */
    public void updateEmptyState()
    {
        if(AppState.allAlbums.size() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            // Needs a non-null context; the task reaches this only after its getActivity check.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView)emptyView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
    }

    // Search View
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating the search action, so only the search
        // item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_albums, parent, false);
        albumController = new ActivityHelper(getActivity(), new ErrorListener() {
            @Override
            public void onError(int position, String msg)
            {
                // Id and name are read from the adapter item at the reported position.
                AlbumOpener.openSongList(getActivity(), getString(R.string.albums), albumAdapter.getItem(position).getId(), albumAdapter.getItem(position).getName());
            }
        });
        // Set before any load, so an empty result always shows the no-albums text.
        emptyMessage = getString(R.string.err_no_albums_found);
        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                // Taps on the adapter's footer position are ignored; other positions go to the
                // helper with an empty string.
                if (!albumAdapter.isFooterPosition(position)) albumController.handleItemClick(position, "");
            }
        }));
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * onPreExecute hides the grid and the empty panel and shows the spinner; doInBackground
     * queries only when the shared list is empty; onPostExecute attaches the adapter and hides the
     * spinner.
     */
    class AlbumLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            if(AppState.allAlbums.size() == 0)
                loadAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Stops here when getActivity() is null, so no views are touched.
            if(getActivity() == null) return;
            setupAdapter();
            // Hidden after setupAdapter has already chosen between the grid and the empty panel.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

    }
}
