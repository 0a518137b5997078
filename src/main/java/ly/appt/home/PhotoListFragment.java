/*
 * Shows the saved photos in a list and routes taps to NewPhotoActivity for editing or creating a
 * photo. LoadPhotoListTask loads the list off the main thread, and it reloads on each resume. The
 * row tap, camera button and settings button all first check the main layout's horizontal offset.
 * A negative x means the settings panel is open, so the row and camera taps only slide it back,
 * and the settings tap toggles it. A banner ad is added when the view is created and reloaded by a
 * background thread that lives until onDestroyView. Static flags on MainActivity and
 * ALAppController carry state between this fragment and the screens it opens.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.heavendevils.monster.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.IntentHelper;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * Registers itself as the list's click and long-click listener and as the popup menu's listener,
 * so one instance handles list rows and the camera/gallery menu.
 */
public class PhotoListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        PopupMenu.OnMenuItemClickListener {
    public static final String TAG = PhotoListFragment.class.getSimpleName();

    /**
     * Request code for opening an existing photo in NewPhotoActivity. onActivityResult uses this
     * value to tell a successful edit apart from the no-photos request.
     */
    static final int EDIT_IMAGE_REQUEST = 1;

    @BindView(R.id.listview_photos)
    ListView mListView;
    @BindView(R.id.btn_camera)
    ImageButton cameraButton;

    PhotoListAdapter mAdapter;
    Handler handler = new Handler();

    /**
     * Static, so it outlives each fragment instance; onCreateView detaches it from any old parent
     * before replacing it.
     */
    private static View view;
    private AdView adView;
    /**
     * Loop that reloads the banner; it is started in onCreateView and interrupted in
     * onDestroyView.
     */
    private Thread refreshAd;

    public PhotoListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left by an earlier instance may still be attached to a parent, so it is removed
        // before a fresh one is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // An InflateException is swallowed, so the method goes on and returns whatever view holds
        // at that point, possibly null.
        try {
            view = inflater.inflate(R.layout.fragment_photo_list, container, false);
            ButterKnife.bind(this, view);
            adView = new AdView(getActivity(),
                    getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.loadAd();
        } catch (InflateException e) {
        }
        // Reloads the banner every 15 seconds until onDestroyView interrupts it
        refreshAd = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(15000);
                        // The ad view is touched only on the UI thread. If getActivity() returns
                        // null after detaching, the resulting exception lands in the second catch
                        // and the loop keeps going until interrupted.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adView.loadAd();
                            }
                        });
                    } catch (InterruptedException e) {
                        // This return is the only exit from the loop. It is reached when
                        // onDestroyView interrupts the thread during, or just before, a sleep.
                        return;
                    } catch (Exception e) {

                    }

                }

            }
        });
        refreshAd.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the sleeping refresh thread throw InterruptedException so it returns; without this
        // the loop would keep reloading after the view is gone.
        refreshAd.interrupt();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mListView is set only when the ButterKnife binding in onCreateView ran.
        if (mListView != null) {
            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
            mListView.setDividerHeight(0);
            reloadListView();

        }
        MainActivity activity = (MainActivity) getActivity();
        final View mainView = activity.findViewById(R.id.mainLayoutParent);
        // Any touch on the main layout while it is shifted right slides it back to 0. The listener
        // returns true, so it consumes every touch even when nothing moves.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mainView.getX() > 0)
                    mainView.animate().translationX(0);
                return true;
            }
        });
        activity.updateBannerAd();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true so the same press is not also delivered to onItemClick.
        mAdapter.handleLongClick(view, position);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null)
            return;
        View mainView = getActivity().findViewById(R.id.mainLayoutParent);
        // A negative x means the layout is slid left to reveal settings, so the tap only closes
        // the panel.
        if (mainView.getX() < 0)
            mainView.animate().translationX(0);
        else {
            Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
            // NewPhotoActivity receives the adapter item's string form as the image key.
            intent.putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, mAdapter.getItem(position).toString());
            startActivityForResult(intent, EDIT_IMAGE_REQUEST);
            MainActivity a = (MainActivity) getActivity();
            // Called right after the launch so the fade replaces the default activity transition.
            a.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit marks images as changed, so the next LoadPhotoListTask swaps data even
        // when the count is unchanged.
        if(requestCode == EDIT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK)
        {
            MainActivity a = (MainActivity) getActivity();
            a.imagesChanged();
        }
        else if(requestCode == SplashScreenFragment.REQUEST_CODE_NO_PHOTOS && resultCode != Activity.RESULT_OK)
        {
            getActivity().finish();
            return;
        }
        // One or fewer directories counts as no photos, matching
        // SplashScreenFragment.showNextView. The new-photo screen reopens under
        // REQUEST_CODE_NO_PHOTOS, so cancelling it later finishes the activity through the branch
        // above.
        if(DataManager.getAllImageDirs() == null || DataManager.getAllImageDirs().length <= 1)
        {
            MainActivity.shouldScrollToTop = true;
            final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
            startActivityForResult(intent, SplashScreenFragment.REQUEST_CODE_NO_PHOTOS);
        }
        MainActivity a = (MainActivity) getActivity();
        a.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume so that changes from screens started without a result, such as
        // the one opened from the camera/gallery menu, are picked up.
        if (null != mListView)
        {
            reloadListView();
        }
    }

    @OnClick(R.id.btn_camera)
    public void onCameraClicked() {
        if (getActivity() == null) {
            return;
        }
        View mainLayout = getActivity().findViewById(R.id.mainLayoutParent);
        if (mainLayout.getX() < 0)
            mainLayout.animate().translationX(0);
        else {
            showCameraGalleryMenu();
        }
    }

    void showCameraGalleryMenu() {
        // The menu is anchored to the camera button, so it opens beside it.
        PopupMenu popup = new PopupMenu(getActivity(), cameraButton);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions_camera_gallery, popup.getMenu());

        // Forces the popup to show the item icons
        try {
            // Reads PopupMenu's private mPopup helper through reflection and calls its
            // setForceShowIcon(true). If any step fails, only a stack trace is printed and the
            // menu still opens, without icons.
            Field field = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                    .getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_camera:
                // The two menu items set these two flags as opposite pairs, then open
                // NewPhotoActivity the same way.
                ALAppController.shouldLaunchPhotoGallery = false;
                ALAppController.isImageCaptured = true;
                break;
            case R.id.action_photo:
                ALAppController.shouldLaunchPhotoGallery = true;
                ALAppController.isImageCaptured = false;
                break;
            default:
                // Returning false for any other id leaves the click unhandled here.
                return false;
        }
        MainActivity.shouldScrollToTop = true;
        // Started without a result, so onActivityResult is not called for it. The reload in
        // onResume picks up the change, and shouldScrollToTop makes that reload scroll.
        startActivity(new Intent(getActivity(), NewPhotoActivity.class));

        return true;
    }

    @OnClick(R.id.settingsButton)
    public void onSettingsClicked() {
        if (getActivity() == null) {
            return;
        }
        // Screen width in pixels decides how far the layout slides.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        View mainLayout = getActivity().findViewById(R.id.mainLayoutParent);
        // Toggles the panel: if already slid left, the layout slides back; otherwise it slides
        // left by the screen width minus 40dp, leaving a strip visible. Example: a width of 1080
        // px at density 3 gives -1080 + 120 = -960.
        if (mainLayout.getX() < 0)
            mainLayout.animate().translationX(0);
        else
            mainLayout.animate().translationX((int) (-size.x + (40 * getActivity().getResources().getDisplayMetrics().density)));
    }

    @OnClick(R.id.btn_store)
    public void onStoreClicked() {
        handleStoreButton();
    }

    @OnClick(R.id.btn_promo)
    public void onPromoButtonClicked() {
        showMoreApps();
    }

    @OnClick(R.id.moreAppsButton)
    public void onMoreAppsClicked() {
        showMoreApps();
    }

    public void showMoreApps(){
        try {
            // Tries the store app's scheme first. ActivityNotFoundException means no app handles
            // that scheme, so the same developer page is opened through the web store address
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=Example+Studio")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
        }
    }

    @OnClick(R.id.supportButton)
    public void onSupportClicked() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // The activity is null when the fragment is detached, and the click is then ignored.
        if (mainActivity == null)
            return;
        mainActivity.openFeedbackEmail();
    }

    @OnClick(R.id.tosButton)
    public void onToSClicked() {
        if (getActivity() == null)
            return;
        ALAppController.logEvent("Redirect", "Terms", "Settings", -1);
        IntentHelper.startIntentWithURL(getActivity(), ALAppController.getToSURL());
    }


    @OnClick(R.id.privacyButton)
    public void onPrivacyClicked() {
        if (getActivity() == null)
            return;
        ALAppController.logEvent("Redirect", "Privacy", "Settings", -1);
        IntentHelper.startIntentWithURL(getActivity(), ALAppController.getPPURL());
    }

    /**
     * Used for the OK button of showCopiedLinkAlert; clicking a dialog button already dismisses
     * the dialog, so the handler needs no body.
     */
    class NoOpClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // do nothing
        }
    }

    void handleStoreButton()
    {
        final Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
        // Opens the adapter item at position 1 in store mode; nothing happens while the adapter
        // has not been created yet.
        if (null != intent && null != mAdapter && null != mAdapter.getItem(1))
        {
            intent.putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, mAdapter.getItem(1).toString());
            intent.putExtra(NewPhotoActivity.EXTRA_KEY_STORE, true);
            startActivityForResult(intent, EDIT_IMAGE_REQUEST);
            MainActivity a = (MainActivity) getActivity();
            a.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    public void reloadListView()
    {
        // THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new LoadPhotoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void showCopiedLinkAlert()
    {
        // Strings come from the application context, while the dialog itself is built on the
        // activity.
        final Resources resources = ApptlyApplication.context().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(resources.getString(R.string.link_copied_title));
        builder.setMessage(resources.getString(R.string.link_copied_message));
        builder.setNegativeButton(R.string.ok, new NoOpClickListener());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Lists the image directories in the background and updates the adapter on the UI thread. Each
     * step rechecks isAdded, because the fragment may detach while the task runs.
     */
    class LoadPhotoListTask extends AsyncTask<Void, Void, File[]> {
        private LoadPhotoListTask() {
        }

        @Override
        protected void onPreExecute() {
            if (!isAdded())
                return;
        }

        @Override
        protected File[] doInBackground(Void... params) {
            // Returns null when detached, which onPostExecute treats as nothing to swap in.
            return isAdded() ? DataManager.getAllImageDirs() : null;
        }

        @Override
        protected void onPostExecute(File[] result) {
            if (null != mListView) {
                if (isAdded()) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity == null)
                        return;
                    // The adapter is created once, on the first completed load, and reused after
                    // that.
                    if (null == mAdapter) {
                        mAdapter = new PhotoListAdapter(mainActivity);
                        mListView.setAdapter(mAdapter);
                    }
                    // Swaps only when the count differs or MainActivity reports changes. Example:
                    // 5 directories, an adapter with 5 rows and no change flag leave the list
                    // untouched; 6 directories trigger a swap and photoListUpdated.
                    if (result != null && (mAdapter.getCount() != result.length || mainActivity.haveImagesChanged())) {
                        mAdapter.swapData(result);
                        mainActivity.photoListUpdated();
                    }
                    // The flag is cleared before posting, so one request scrolls once, 1000 ms
                    // later through handler.
                    if (MainActivity.shouldScrollToTop) {
                        MainActivity.shouldScrollToTop = false;
                        handler.postDelayed(new ScrollToTopRunnable(), 1000);
                    }
                }
            }
        }


        class ScrollToTopRunnable implements Runnable {

            @Override
            public void run() {
                // Scrolls so that position 1, not 0, sits at the top edge with no offset.
                mListView.smoothScrollToPositionFromTop(1, 0);
            }
        }

    }

}
