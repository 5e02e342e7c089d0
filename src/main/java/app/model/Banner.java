package app.model;

import java.io.Serializable;
import java.util.ArrayList;

// A home banner: a named set of songs
public class Banner implements Serializable {

    private String id;
    private String name;
    private String description;
    private String image;
    private ArrayList<Song> songs;

    public Banner(String id, String name, String description, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getTotalSongs() {
        return String.valueOf(songs.size());
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
