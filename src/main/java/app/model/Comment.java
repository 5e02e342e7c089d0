package app.model;

import java.io.Serializable;

public class Comment implements Serializable {

    private String title;
    private String message;
    private String role;

    public Comment(String title, String message, String role) {
        this.title = title;
        this.message = message;
        this.role = role;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getRole() {
        return role;
    }
}
