package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import h.b0;
import h.d0;
import h.e0;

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
    public static String sendRequest(String url, e0 body) {
        // Build HTTP client with two 25 second timeouts
        b0.a_2 clientBuilder = new b0.a_2();
        clientBuilder.G(25000L, TimeUnit.MILLISECONDS);
        clientBuilder.H(25000L, TimeUnit.MILLISECONDS);
        b0 client = clientBuilder.a();

        // Build the request with URL and body
        d0.a_2 requestBuilder = new d0.a_2();
        requestBuilder.l(url);
        requestBuilder.h(body);
        d0 request = requestBuilder.b();
        // Only the call chain inside try is guarded; exceptions from building the client or the
        // request reach the caller.
        try {
            // Execute request and return response body
            return client.b(request).h().a().n();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Every caught exception ends here, so callers cannot tell a failed call from an empty
        // response body.
        return "";
    }
}
