package app.model;

import java.io.Serializable;

// The app's details shown on the About screen
public class AppInfo implements Serializable {

    private String appName;
    private String appLogo;
    private String appVersion;
    private String company;
    private String email;
    private String website;
    private String contact;
    private String description;

    public AppInfo(String appName, String appLogo, String appVersion, String company, String email,
                   String website, String contact, String description) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appVersion = appVersion;
        this.company = company;
        this.email = email;
        this.website = website;
        this.contact = contact;
        this.description = description;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getContact() {
        return contact;
    }

    public String getDescription() {
        return description;
    }
}
