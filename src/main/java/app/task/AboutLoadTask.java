package app.task;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResultListener;
import app.helper.ActivityHelper;
import app.model.AppInfo;
import app.security.AppState;

// Loads the app's details (app_details) into AppState.aboutInfo
public class AboutLoadTask extends ApiTask {

    private final ResultListener listener;

    public AboutLoadTask(Context context, ResultListener listener) {
        super(new ActivityHelper(context).getApiRequest("app_details", 0, "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", null));
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    void read(JSONObject json) throws JSONException {
        JSONObject app = json.getJSONObject("app");
        AppState.aboutInfo = new AppInfo(app.optString("app_name"), app.optString("app_logo"),
                app.optString("app_version"), app.optString("company"), app.optString("email"),
                app.optString("website"), app.optString("contact"), app.optString("description"));
    }

    @Override
    void clear() {
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(status, message, info);
        super.onPostExecute(result);
    }
}
