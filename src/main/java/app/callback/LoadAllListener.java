package app.callback;

import java.util.ArrayList;

import app.model.Album;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;

// Listener for loading several data lists at once
public interface LoadAllListener {
    // Called when data loading begins
    void onStart();
    // Called when data loading completes, provides the status and all loaded data lists
    void onLoaded(String status, ArrayList<Banner> banners, ArrayList<Album> albums,
                  ArrayList<Artist> artists, ArrayList<Song> trendingSongs, ArrayList<Song> latestSongs);
}
