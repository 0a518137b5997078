/*
 * Shows a splash screen with a progress bar while storage copying finishes, then loads the photo
 * data and replaces itself with PhotoListFragment. A polling thread feeds copy progress into the
 * bar, and LoadDataTask initializes DataManager in the background. Three seconds after the task
 * finishes, showNextView decides whether to open NewPhotoActivity first. The list fragment is
 * swapped in one second after that decision, through the handler held by this fragment.
 */
package ly.appt.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.heavendevils.monster.R;

import java.io.File;

import ly.appt.ApptlyApplication;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

public class SplashScreenFragment extends Fragment {
    /**
     * Also checked by PhotoListFragment.onActivityResult, which finishes the activity when this
     * request ends without RESULT_OK.
     */
    public static final int REQUEST_CODE_NO_PHOTOS = 5;
    private static final String TAG = SplashScreenFragment.class.getSimpleName();

    private final Handler mHandler = new Handler();
    View view;
    AlertDialog alertDialog;

    public SplashScreenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Tints the progress drawable with a fixed colour.
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#e20002"), PorterDuff.Mode.SRC_IN);

        // Polls the copy progress until storage copying has finished
        new Thread() {
            @Override
            public void run() {
                // Checks every 100 ms and copies StorageHelper's progress into the bar; the loop
                // ends only once copying is reported finished.
                while (!(StorageHelper.getFinishedCopying())) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    } catch (Exception e) {
                    }

                    progressBar.setProgress(StorageHelper.getProgress());
                }
            }
        }.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout splashLayout = (LinearLayout) view.findViewById(R.id.splash_linearlayout);
        splashLayout.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        // Runs on the thread pool; doInBackground passes getActivity() to DataManager, and the
        // activity exists by this point.
        new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    void setPhotoListFragment() {
        mHandler.postDelayed(new OpenPhotoListRunnable(), 1000);
    }

    void showNextView() {
        File[] allDirs = DataManager.getAllImageDirs();
        Log.d("FILE PATH :: > ", "-" + DataManager.getAllImageDirs());
        // One or fewer directories counts as no photos.
        boolean noPhotos = allDirs == null || allDirs.length <= 1;
        MainActivity activity = (MainActivity) getActivity();
        // Clearing shouldLaunchCamera keeps this launch from repeating. The list swap is scheduled
        // before the new screen opens. The result goes to the activity rather than this fragment,
        // because startActivityForResult is called on the activity.
        if (noPhotos && MainActivity.shouldLaunchCamera && activity != null) {
            MainActivity.shouldLaunchCamera = false;
            Intent intent = new Intent(activity, NewPhotoActivity.class);
            PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
            setPhotoListFragment();
            activity.startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
        } else {
            setPhotoListFragment();
        }
    }

    class LoadDataTask extends AsyncTask<Void, Void, File[]> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected File[] doInBackground(Void... params) {
            // DataManager is initialized only while the fragment is attached, but getAllImageDirs
            // below runs either way.
            if (isAdded())
                DataManager.initialize(getActivity());

            // mHandler carries the progress-bar change from this background thread to the thread
            // the handler was created on.
            mHandler.post(new HideProgressRunnable());

            return DataManager.getAllImageDirs();
        }

        @Override
        protected void onPostExecute(File[] result) {
            // The returned array is not used; showNextView reads the directories again after 3000
            // ms.
            if (isAdded())
                mHandler.postDelayed(new ShowNextViewRunnable(), 3000);
        }

        class ShowNextViewRunnable implements Runnable {

            @Override
            public void run() {
                showNextView();
            }

        }

        class HideProgressRunnable implements Runnable {

            @Override
            public void run() {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                boolean done = StorageHelper.getFinishedCopying();

                // If copying is still running, the bar stays visible and the polling thread keeps
                // updating it.
                if (done)
                    progressBar.setVisibility(View.GONE);
            }

        }

    }

    class OpenPhotoListRunnable implements Runnable {

        @Override
        public void run() {
            // getFragmentManager() is null once detached. commitAllowingStateLoss lets the swap go
            // through even after the activity has saved its state, for example while
            // NewPhotoActivity is in front.
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().replace(android.R.id.content, new PhotoListFragment(), "PhotoListFragment").commitAllowingStateLoss();
        }

    }

}
