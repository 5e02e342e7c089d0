package app.model;

import android.graphics.Bitmap;

import java.io.Serializable;

// One song: from the server, from the device's media library, or a downloaded one
public class Song implements Serializable {

    private String id;
    private String categoryName;
    private String category;
    private String url;
    private String image;
    private String thumbnail;
    private String title;
    private String duration;
    private String subtitle;
    private String averageRating;
    private String views;
    private String downloads;
    // Set once the song is downloaded: the stored (encrypted) file's name and full path
    private String fileName;
    private String path;
    // Cover of a device song, decoded on the device; not written when the song is serialized
    private transient Bitmap bitmap;

    public Song(String id, String categoryName, String category, String url, String image, String thumbnail,
                String title, String duration, String subtitle, String averageRating, String views, String downloads) {
        this.id = id;
        this.categoryName = categoryName;
        this.category = category;
        this.url = url;
        this.image = image;
        this.thumbnail = thumbnail;
        this.title = title;
        this.duration = duration;
        this.subtitle = subtitle;
        this.averageRating = averageRating;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImagePath(String image) {
        this.image = image;
    }

    public void setThumbPath(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
