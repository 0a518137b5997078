package ly.appt.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Helper for starting a view Intent with a given URL.
 */
public class IntentHelper 
{
	/**
	 * Starts an activity that views the given URL.
	 * 
	 * @param context The context used to start the activity.
	 * @param url The URL to view.
	 */
	public static void startIntentWithURL(Context context, String url)
	{
		// The app-URL path is skipped, so this always views url directly.
		context.startActivity(getIntent(context, null, null, url));
	}	

	private static Intent getIntent(Context context, String packageName, String appUrl, String fallbackUrl)
	{
		Intent intent = null;

		if(null != appUrl && null != packageName){
			try {
				// Only checks that the package is installed; the app URL is used even when it is
				// not.
				context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			intent = new Intent(Intent.ACTION_VIEW,Uri.parse(appUrl));
		}
		else {
			intent = new Intent(Intent.ACTION_VIEW,Uri.parse(fallbackUrl));
		}

		return intent;
	}
}
