package app.security;

import android.annotation.SuppressLint;
import android.content.Context;

import app.config.ApiConfig;
import app.model.Album;
import app.model.AppInfo;
import app.model.Artist;
import app.model.Banner;
import app.model.Song;
import app.model.UserData;

import java.io.Serializable;
import java.util.ArrayList;

// Global application state
// This class holds static state variables and configuration values shared across the app
public class AppState implements Serializable {
    // Global application context and shared objects
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Every field here is static, and Java serialization does not write static fields, so a
     * serialized AppState instance carries none of this state.
     */
    public static AppInfo aboutInfo;
    public static fenvazo.tamilaudiopro.Receiver.MediaReceiver receiver;
    public static String appName = "";
    public static String appVersion = "";
    public static UserData listener;

    // API endpoint configuration
    // Constructs the complete API URL by combining base URL with speed API endpoint
    public static String speedApiUrl = ApiConfig.baseUrl + "speed_api.php";

    // Development/testing mode flag
    public static Boolean isTesting = false;

    // Media playback state variables
    public static int currentIndex = 0;
    public static Boolean isAutoPlayEnabled = true;
    public static String searchQuery = "";

    /**
     * Has no initializer, so it is null until assigned; unboxing it in a condition before then
     * throws NullPointerException.
     */
    public static Boolean isSubscribed;

    // Cached content lists
    public static ArrayList<Song> playQueue = new ArrayList<>();
    /**
     * These lists are static and mutable, so every holder of a reference sees the same list, and
     * clearing one empties it for all of them.
     */
    public static ArrayList<Song> vodStreams = new ArrayList<>();
    public static ArrayList<Album> liveCategories = new ArrayList<>();
    public static ArrayList<Artist> vodCategories = new ArrayList<>();

    // User interface state flags
    public static Boolean isFirstRun = false;
    public static Boolean isRtl = false;
    public static Boolean isDark = false;
    public static Boolean isPlaying = false;
    public static Boolean isShuffle = false;
    public static Boolean isAdsEnabled = true;
    public static Boolean isLocked = false;
    public static Boolean isFavorite = false;
    public static Boolean isSearching = false;
    public static Boolean isLive = false;
    public static Boolean isNotifying = true;
    public static Boolean isVerified = false;

    // Content filtering and selection state
    public static String pageLimit = "30";
    /**
     * Defaults differ: id, year, genre and country start at "0", while season and language start
     * as empty strings, so a check for no selection must match the field.
     */
    public static String selectedId = "0";
    public static String selectedYear = "0";
    public static String selectedSeason = "";
    public static String selectedGenre = "0";
    public static String selectedLanguage = "";
    public static String selectedCountry = "0";

    // Search and error tracking
    public static String lastQuery = "";
    public static String searchText = "";

    // Application settings and preferences
    public static Boolean isCached = true;
    public static Boolean isSynced = true;
    public static Boolean isEnabled = true;
    public static Boolean isActive = true;

    // User authentication and profile data
    public static String userToken = "";
    public static String userName = "";
    public static String userEmail = "";
    public static String userPhone = "";
    public static String userAvatar = "";

    // Retry and error handling configuration
    public static int retryCount = 10;
    /**
     * Starts at the same value as retryCount, but the two fields are independent, so changing one
     * leaves the other at 10.
     */
    public static int maxRetries = 10;
    public static int lastStatus = 0;

    // UI feature toggles
    public static Boolean isHidden = true;

    // Content collections for different media types
    public static ArrayList<Song> liveItems = new ArrayList<>();
    public static ArrayList<Album> vodItems = new ArrayList<>();
    public static ArrayList<Banner> seriesItems = new ArrayList<>();
    public static ArrayList<Artist> liveFavorites = new ArrayList<>();
    public static ArrayList<Album> vodFavorites = new ArrayList<>();
    public static ArrayList<Song> recentItems = new ArrayList<>();
    public static ArrayList<Song> trendingItems = new ArrayList<>();
    public static ArrayList<Album> allAlbums = new ArrayList<>();

    // Download management collections
    public static ArrayList<Album> downloadItems = new ArrayList<>();

    // Additional state flags and counters
    public static boolean isRunning = false;
    public static int pageIndex = 0;
    public static int itemCount = 0;
    public static int errorCount = 0;
    /**
     * From isRunning on, the flags are primitive boolean and cannot be null, unlike the boxed
     * Boolean fields above.
     */
    public static boolean isPaused = false;
    public static boolean isMuted = false;
    public static boolean isVisible = true;
    public static boolean isSorted = true;
    public static boolean isBlocked = false;
    public static boolean isExpanded = false;
    public static boolean isFullScreen = false;
    public static boolean isRefreshing = false;
    public static boolean isLoadingPage = false;
    public static boolean isCompleted = false;
    public static boolean isCanceled = false;

    // Subscription and purchase status
    public static Boolean isPurchased = true;

    // Merchant configuration placeholders
    public static String subscriptionId = "SUBSCRIPTION_ID";
    public static String merchantKey = "MERCHANT_KEY";

    /**
     * Counted in minutes; 30 minutes is 1,800,000 ms when converted.
     */
    public static int sessionTimeoutMinutes = 30;
}
