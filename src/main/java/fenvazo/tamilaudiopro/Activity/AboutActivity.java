/*
 * Shows the app's about screen: company, email, website, contact and an HTML description read from
 * app.security.AppState.aboutInfo. onCreate wires the views and then picks a source. When the
 * device is online and AppState.receiver's name equals AppState.appName, it runs AboutLoadTask,
 * whose ResultListener reveals the content and, on success, renders the info and stores it through
 * DownloadTracker. When offline, it renders the stored copy if loadAbout reports one.
 * showAboutInfo only fills views and expects the aboutInfo fields to be populated before it is
 * called.
 */
package fenvazo.tamilaudiopro.Activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.odia.djremix.R;

public class AboutActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView companyView,emailView,websiteView,contactView,descriptionView;
    String companyName,contactInfo,emailAddress,websiteUrl,descriptionHtml;
    ProgressBar progressBar;
    LinearLayout viewLayout;
    app.helper.ActivityHelper uiHelper;
    fenvazo.tamilaudiopro.Utils.DownloadTracker localMusicStore;

    /**
     * Starts the async load. onStart shows the spinner, and onResult hides it and reveals the
     * layout whatever the status, so an unsuccessful load leaves the layout's default texts
     * visible.
     */
    public void loadAboutInfo(){

        new app.task.AboutLoadTask(this, new app.callback.ResultListener() {

            @Override
            public void onResult(String status, String isAuthed, String message) {
                // hide the spinner and show the content
                progressBar.setVisibility(View.GONE);
                viewLayout.setVisibility(View.VISIBLE);
                // Success needs status "1" and isAuthed other than "-1"; the fresh info is then
                // shown and saved for offline use. With isAuthed "-1" the server message goes into
                // an error dialog, and any other status changes nothing beyond the visibility
                // above.
                if(status.equals("1")){
                    if(!isAuthed.equals("-1")) {
                        showAboutInfo();
                        localMusicStore.saveAbout();
                    }else{
                        // account issues
                        uiHelper.showErrorDialog(getString(R.string.error_unauth_access),message);
                    }
                }
            }

            @Override
            public void onStart() {
                // display the spinner while the data loads
                progressBar.setVisibility(View.VISIBLE);
            }
        }).execute( );
    }

    /**
     * Copies the about fields into this activity and writes each non-blank one into its view;
     * blank or whitespace-only values keep whatever text the layout already holds.
     */
    public void showAboutInfo(){
        app.security.AppState.aboutInfo.getAppName();
        companyName = app.security.AppState.aboutInfo.getCompany();
        contactInfo = app.security.AppState.aboutInfo.getContact();
        emailAddress = app.security.AppState.aboutInfo.getEmail();
        websiteUrl = app.security.AppState.aboutInfo.getWebsite();
        descriptionHtml = app.security.AppState.aboutInfo.getDescription();
        app.security.AppState.aboutInfo.getAppLogo();
        app.security.AppState.aboutInfo.getAppVersion();

        companyView = (TextView)findViewById(R.id.company);
        emailView = (TextView)findViewById(R.id.email);
        websiteView = (TextView)findViewById(R.id.website);
        contactView = (TextView)findViewById(R.id.contact);

        // App Description :  load and render text content into the TextView
        if(!(descriptionHtml.trim().isEmpty())) {
            // Html.fromHtml with a mode flag exists only from API 24, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                descriptionView.setText(Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_COMPACT));
            } else {
                descriptionView.setText(Html.fromHtml(descriptionHtml));
            }
        }

        // App & Hotline details :  load and render text content into the TextView
        if(!(emailAddress.trim().isEmpty())) {
            emailView.setText(emailAddress);
        }
        if(!(websiteUrl.trim().isEmpty())) {
            websiteView.setText(websiteUrl);
        }
        if(!(companyName.trim().isEmpty())) {
            companyView.setText(companyName);
        }
        if(!(contactInfo.trim().isEmpty())) {
            contactView.setText(contactInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(app.security.AppState.isExpanded?R.style.AppTheme3:R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // fullscreen mode
        if(app.security.AppState.isFullScreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        localMusicStore = new fenvazo.tamilaudiopro.Utils.DownloadTracker(this);
        uiHelper = new app.helper.ActivityHelper(this);

        //Common Header of the app UI
        toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.about_us));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(app.security.AppState.isExpanded?R.drawable.ic_keyboard_backspace_black_24dp : R.drawable.ic_keyboard_backspace_black_24dp2);
        uiHelper.setupToolbar(toolbar,getWindow(),getSupportActionBar(),"");


        progressBar = (ProgressBar)findViewById(R.id.load);
        viewLayout = (LinearLayout)findViewById(R.id.view_Layout);
        // Stays hidden until a load finishes or a stored copy is shown.
        viewLayout.setVisibility(View.GONE);

        companyView = (TextView)findViewById(R.id.company);
        emailView = (TextView)findViewById(R.id.email);
        websiteView = (TextView)findViewById(R.id.website);
        contactView = (TextView)findViewById(R.id.contact);
        descriptionView = (TextView)findViewById(R.id.description);


        // load from the network when online, otherwise from the stored copy
        localMusicStore.loadAbout();
        // Online with a receiver name that differs, no load starts and the content stays hidden;
        // offline with nothing stored, the same holds.
        if(uiHelper.isNetworkAvailable()){
            if(app.security.AppState.receiver.getName().equals(app.security.AppState.appName)){
                loadAboutInfo();
            }
        }else{
            if(localMusicStore.loadAbout()) {
                showAboutInfo();
                viewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow acts as the back button.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
