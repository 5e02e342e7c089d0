package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

// Helper class for network operations
// This class provides utility methods for checking network availability and sending HTTP requests
public class NetworkHelper {

    // Check if network is available on the device
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no network is active, so the null check must
        // come before isConnected().
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Send HTTP request and return response as string, or an empty string if the call fails
    public static String sendRequest(String url, RequestBody body) {
        // Build HTTP client with two 25 second timeouts
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(25000L, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(25000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();

        // Build the request with URL and body
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        // Only the call chain inside try is guarded; exceptions from building the client or the
        // request reach the caller.
        try {
            // Execute request and return response body
            return client.newCall(request).execute().body().string();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Every caught exception ends here, so callers cannot tell a failed call from an empty
        // response body.
        return "";
    }
}
