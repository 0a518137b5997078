package ly.appt.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import ly.appt.ApptlyApplication;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends Activity {

    /**
     * Opens this app's page in the store it came from; without a store app, the web page.
     */
    public void showAppPage() {
        String packageName = getPackageName();
        try {
            if (ApptlyApplication.isAmazonApp()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName)));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
        } catch (ActivityNotFoundException e) {
            // The web page is the fallback when no app handles either store scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
