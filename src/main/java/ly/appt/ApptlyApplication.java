package ly.appt;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the rest of the app its context and keeps whether an activity is in
 * front.
 */
public class ApptlyApplication extends Application {

    private static final String AMAZON_INSTALLER = "com.amazon.venezia";

    private static ApptlyApplication sInstance;
    private static boolean sActivityVisible = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * Works only after onCreate has set sInstance; an earlier call throws NullPointerException.
     */
    public static Context context() {
        return sInstance.getApplicationContext();
    }

    public static void activityResumed() {
        sActivityVisible = true;
    }

    public static void activityPaused() {
        sActivityVisible = false;
    }

    /**
     * True when the Amazon Appstore installed this app.
     */
    public static boolean isAmazonApp() {
        Context context = context();
        // The comparison is made on the constant, so a null installer name gives false.
        return AMAZON_INSTALLER.equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
