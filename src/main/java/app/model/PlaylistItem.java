package app.model;

import java.io.Serializable;
import java.util.ArrayList;

// One of the user's own playlists, with the image ids of its first songs for the cover
public class PlaylistItem implements Serializable {

    private String id;
    private String name;
    private ArrayList<String> imageIds;

    public PlaylistItem(String id, String name, ArrayList<String> imageIds) {
        this.id = id;
        this.name = name;
        this.imageIds = imageIds;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getImageIds() {
        return imageIds;
    }
}
