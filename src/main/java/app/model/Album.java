package app.model;

import java.io.Serializable;

// An album, or a playlist from the server, which has the same fields
public class Album implements Serializable {

    private String id;
    private String name;
    private String image;
    private String thumb;
    private String artist;

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getArtist() {
        return artist;
    }
}
