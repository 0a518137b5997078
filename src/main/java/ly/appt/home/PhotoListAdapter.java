/*
 * Feeds a list with one star-rating row at position 0 and photo rows after it, built from an array
 * of File entries that swapData replaces. Each photo row's three-dot button carries its row
 * position as a tag. handleThreeDotOnClick or handleLongClick copies a position into the shared
 * currentPosition field and opens a popup menu. onMenuItemClick then reads that field to share or
 * edit the entry in NewPhotoActivity, or to delete it after a confirmation dialog. Star taps
 * redraw the stars, open a feedback or review dialog on the activity, and log a rating event the
 * first time for each app version. The rating is kept in default preferences and restored when row
 * 0 is rebuilt. The context is cast to MainActivity throughout, so the adapter only works when
 * built with that activity.
 */
package ly.appt.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.heavendevils.monster.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

import butterknife.internal.Utils;

public class PhotoListAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {
    /**
     * Starts empty so getCount is 0 before any swapData, and swapData never stores null. Position
     * p maps to mFiles[p], but position 0 is always drawn as the rating row whatever mFiles[0]
     * holds. An empty array gives no rows at all, not even the rating row.
     */
    private File[] mFiles = new File[0];

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Position chosen through the popup menu, or -1 before any choice. It is not reset after a
     * menu action, so it keeps the last row picked until another popup sets it.
     */
    int currentPosition = -1;

    /**
     * The context must be a MainActivity, because later methods cast it without checking.
     */
    public PhotoListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mFiles.length;
    }

    @Override
    public File getItem(int position) {
        return mFiles[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows shift after swapData.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == 0) {
            // the rating row is only enabled while the main layout is slid out of view
            MainActivity activity = (MainActivity) mContext;
            if (activity == null) {
                return true;
            }
            View mainLayoutParent = activity.findViewById(R.id.mainLayoutParent);
            if (mainLayoutParent == null) {
                return true;
            }

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Offset of the main layout when it is slid fully left by one screen width.
            int hiddenPos = -size.x;

            // Example: width 1080 px and density 3 gives (int)(90 - 1080) + 5 = -985. Row 0 is
            // disabled while the layout's x is -985 or more, and enabled only once it is slid
            // further left than that.
            if (mainLayoutParent.getX() >= (int)(30 * activity.getResources().getDisplayMetrics().density + hiddenPos) + 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no rows are
        // recycled.
        View rowView = null;
        if (position == 0) {
            // positive case for rating cell
            rowView = mLayoutInflater.inflate(R.layout.row_rate, null,false);
            final View ratingCell = rowView;
            // This listener consumes every touch that reaches the row view itself and uses it to
            // slide the main layout back into place.
            ratingCell.setOnTouchListener(new RatingRowTouchListener());
            final Button star1 = (Button)ratingCell.findViewById(R.id.star1Button);
            final Button star2 = (Button)ratingCell.findViewById(R.id.star2Button);
            final Button star3 = (Button)ratingCell.findViewById(R.id.star3Button);
            final Button star4 = (Button)ratingCell.findViewById(R.id.star4Button);
            final Button star5 = (Button)ratingCell.findViewById(R.id.star5Button);

            star1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 1);
                }
            });

            star2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 2);
                }
            });

            star3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 3);
                }
            });

            star4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 4);
                }
            });

            star5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStarOnClick(ratingCell, 5);
                }
            });

            TextView whatTextView = (TextView)ratingCell.findViewById(R.id.whatDoYouThinkTextView);
            String whatString = mContext.getResources().getString(R.string.whatdoyouthinkof_text);
            String appName = ALAppController.getAppName();
            // Puts the app name into the resource's format string.
            whatString = String.format(whatString, appName);
            whatTextView.setText(whatString);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
            // A stored value of 0 means no rating yet, and then the star buttons keep the text
            // from the layout.
            int rating = prefs.getInt(ALAppController.STAR_RATING_PREFERENCE, 0);
            if (rating > 0) {
                setStar(ratingCell, rating);
            }
        } else {
            // positive case for photo cell
            rowView = mLayoutInflater.inflate(R.layout.row_photo, null, false);
            final ImageButton threeDotButton = (ImageButton) rowView.findViewById(R.id.threeDotButton);
            if (threeDotButton != null) {
                // The tag binds this button to the row position at inflate time, and
                // handleThreeDotOnClick reads it back.
                threeDotButton.setTag(position);
                threeDotButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(PhotoListAdapter.class.getSimpleName(),"clicked: " + position);
                        handleThreeDotOnClick(threeDotButton);
                    }
                });
            }

        }
        return rowView;
    }

    /**
     * Expects a photo row view: the popup is anchored to the three-dot button found inside it. It
     * sets currentPosition from the argument rather than from the button's tag.
     */
    void handleLongClick(View convertView, int position) {
        final MainActivity activity = (MainActivity) mContext;

        currentPosition = position;

        ImageButton threeDotButton = (ImageButton) convertView.findViewById(R.id.threeDotButton);
        PopupMenu photoActionPopupMenu = new PopupMenu(activity, threeDotButton);
        photoActionPopupMenu.setOnDismissListener(new LongClickDismissListener());

        // Item clicks come back to this adapter, which then acts on the row stored in
        // currentPosition.
        photoActionPopupMenu.setOnMenuItemClickListener(this);
        MenuInflater menuInflater = photoActionPopupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.actions_threedots, photoActionPopupMenu.getMenu());
        try {
            // force the popup to show the menu icons
            Field field = Class.forName(photoActionPopupMenu.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(photoActionPopupMenu);
            Class<?> popupHelperClass = Class.forName(menuPopupHelper.getClass().getName());
            Method setForceIcons = popupHelperClass.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        photoActionPopupMenu.show();
    }


    class LongClickDismissListener implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false, so nothing happens, when no row has been chosen yet.
        if (currentPosition < 0) {
            return false;
        }

        final MainActivity activity = (MainActivity) mContext;

        // Built once for share and edit; the delete action does not use it.
        Intent newPhotoIntent = new Intent(activity, NewPhotoActivity.class);
        switch (item.getItemId()) {
            case R.id.action_share:
                File currentDir = getItem(currentPosition);
                // Passes the path string of the chosen entry to NewPhotoActivity.
                newPhotoIntent.putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, currentDir.toString());
                // The EXTRA_KEY_SHARE extra only marks the share action; its value is empty.
                newPhotoIntent.putExtra(NewPhotoActivity.EXTRA_KEY_SHARE, "");

                // The result comes back to the activity with EDIT_IMAGE_REQUEST.
                activity.startActivityForResult(newPhotoIntent, PhotoListFragment.EDIT_IMAGE_REQUEST);
                // Must follow startActivityForResult for the fade transition to apply to that
                // launch.
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return true;
            case R.id.action_edit:
                File currentDir2 = getItem(currentPosition);
                newPhotoIntent.putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, currentDir2.toString());

                activity.startActivityForResult(newPhotoIntent, PhotoListFragment.EDIT_IMAGE_REQUEST);
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return true;
            case R.id.action_delete:
                // The deletion waits for confirmation, so currentPosition is read only when the
                // positive button is pressed.
                showDeleteDialog();
                return true;
        }
        // Items not handled above return false, leaving them to default handling.
        return false;
    }

    class ThreeDotDismissListener implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }

    void handleThreeDotOnClick(ImageButton imageButton) {
        final MainActivity activity = (MainActivity) mContext;

        // Unboxes the tag set in getView, so the button must come from a photo row built there.
        currentPosition = (Integer)imageButton.getTag();

        PopupMenu photoActionPopupMenu = new PopupMenu(activity, imageButton);
        photoActionPopupMenu.setOnDismissListener(new ThreeDotDismissListener());
        photoActionPopupMenu.setOnMenuItemClickListener(this);
        MenuInflater menuInflater = photoActionPopupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.actions_threedots, photoActionPopupMenu.getMenu());

        try {
            // force the popup to show the menu icons
            Field field = Class.forName(photoActionPopupMenu.getClass().getName()).getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(photoActionPopupMenu);
            Class<?> popupHelperClass = Class.forName(menuPopupHelper.getClass().getName());
            Method setForceIcons = popupHelperClass.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        photoActionPopupMenu.show();
    }

    /**
     * Resets all five stars to hollow and then fills from the left. For example, 2 fills stars one
     * and two, and 4 fills the first four. Values of 0 or below leave all five hollow, and values
     * above 5 fill four because only exactly 5 fills the fifth.
     */
    void setStar(View ratingCell, int rating) {
        Button star1 = (Button)ratingCell.findViewById(R.id.star1Button);
        Button star2 = (Button)ratingCell.findViewById(R.id.star2Button);
        Button star3 = (Button)ratingCell.findViewById(R.id.star3Button);
        Button star4 = (Button)ratingCell.findViewById(R.id.star4Button);
        Button star5 = (Button)ratingCell.findViewById(R.id.star5Button);

        star1.setText("☆");
        star2.setText("☆");
        star3.setText("☆");
        star4.setText("☆");
        star5.setText("☆");

        if (rating <= 3) {
            // 1,2,3 stars
            if (rating >= 1) {
                star1.setText("★");
            }
            if (rating >= 2) {
                star2.setText("★");
            }
            if (rating >= 3) {
                star3.setText("★");
            }
        } else {
            // 4,5 stars
            star1.setText("★");
            star2.setText("★");
            star3.setText("★");
            star4.setText("★");

            if (rating == 5) {
                star5.setText("★");
            }
        }
    }

    void handleStarOnClick(View ratingCell, int rating) {
        setStar(ratingCell, rating);

        final MainActivity activity = (MainActivity) mContext;
        // Ratings of 3 or less open the feedback dialog, and 4 or 5 open the review dialog. Both
        // set the same feedback label first.
        if (rating <= 3) {
            ALAppController.feedbackLabel = "Post-Rating";
            activity.showAskingFeedbackDialog();
        } else {
            ALAppController.feedbackLabel = "Post-Rating";
            activity.showAskingReviewDialog();
        }

        // If the package lookup fails, these defaults stay, so the key is plain "DidRate".
        String packageVersion = "0.0";
        String key = "DidRate";
        try {
            // See what version the package is.
            PackageInfo info = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0);
            packageVersion = info.versionName;

            // Use a specific key for the given version of the package to track if it was rated.
            key = key + ALAppController.getAppName().replace(" ", "") + packageVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
        // True means the events were already logged for this version. Later taps then only update
        // the stored rating.
        boolean didRate = pm.getBoolean(key, /*default=*/false);
        SharedPreferences.Editor editor = pm.edit();

        // Only log and event if this is the first time rating the app.
        if (!didRate) {
            String starLabel;
            switch (rating) {
                case 1:
                    starLabel = "1 Star";
                    break;
                case 2:
                    starLabel = "2 Star";
                    break;
                case 3:
                    starLabel = "3 Star";
                    break;
                case 4:
                    starLabel = "4 Star";
                    break;
                case 5:
                    starLabel = "5 Star";
                    break;
                default:
                    // Reached only for ratings outside 1 to 5.
                    starLabel = "0 Star";
                    break;
            }

            // Event params: category, action, label, value.
            ALAppController.logEvent("In-app Rating", starLabel, "", rating);

            // Spaces are kept here, unlike in the key: "My App" at 1.2 gives "my app_v1.2".
            String name = ALAppController.getAppName().toLowerCase() + "_v" + packageVersion;
            Bundle params = new Bundle();
            params.putString("rating", String.valueOf(rating));
            params.putString("content_name", name);
            params.putString("content_type", "app_star_rating");
            params.putString("channel_name", "mainview_banner");
            ALAppController.logEvent(mContext, "rate_content", params);

            editor.putBoolean(key, true);
            // commit writes synchronously, so the flag is stored before the next tap reads it.
            editor.commit();
        }

        // Save the current rating so the stars can be restored.
        editor.putInt(ALAppController.STAR_RATING_PREFERENCE, rating);
        editor.commit();
    }

    public void showDeleteDialog() {
        final MainActivity activity = (MainActivity) mContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete_title);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.delete_message);

        builder.setPositiveButton(R.string.action_delete,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the chosen entry and everything beneath it from storage.
                StorageHelper.deleteRecursive(new File(getItem(currentPosition).toString()));

                // Created on the thread running the click callback, so the refresh runs there
                // after the click returns.
                Handler handler = new Handler();
                handler.post(new UpdatePhotoListRunnable());

                File[] allFiles = DataManager.getAllImageDirs();
                // If the lookup gives null or at most one entry after the deletion,
                // NewPhotoActivity opens 500 ms later.
                if (allFiles == null || allFiles.length <= 1) {
                    handler.postDelayed(new StartNewPhotoRunnable(), 500);
                }
            }

            class StartNewPhotoRunnable implements Runnable {
                @Override
                public void run() {
                    // Static flag set before the launch so MainActivity can read it later.
                    MainActivity.shouldScrollToTop = true;
                    Intent newPhotoIntent = new Intent(activity, NewPhotoActivity.class);
                    // Uses REQUEST_CODE_NO_PHOTOS, so the activity can tell this launch apart from
                    // edit and share launches.
                    activity.startActivityForResult(newPhotoIntent, MainActivity.REQUEST_CODE_NO_PHOTOS);
                }
            }

            class UpdatePhotoListRunnable implements Runnable {
                @Override
                public void run() {
                    activity.updatePhotoList();
                }
            }
        });
        // Cancel only closes the dialog; nothing is deleted.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    public File[] getData() {
        // Returns the adapter's own array, so changes to it affect the rows shown.
        return mFiles;
    }

    public void swapData(File[] insertData) {
        // Turns null into an empty array so getCount and getItem never meet null.
        if (insertData == null) {
            insertData = new File[0];
        }
        mFiles = insertData;

        // Makes the list query getCount and getView again for the new data.
        notifyDataSetChanged();
    }

    class RatingRowTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // shift right to view back main row
            MainActivity activity = (MainActivity)mContext;
            View mainLayoutParent = activity.findViewById(R.id.mainLayoutParent);
            // A negative x means the main layout is slid left. It is animated back to translation
            // 0, and the touch is consumed either way.
            if (mainLayoutParent.getX() < 0) {
                mainLayoutParent.animate().translationX(0);
            }
            return true;
        }
    }

    /**
     * Holds the row's image view, bound by ButterKnife.bind in the constructor.
     */
    static class ViewHolder {
        @BindView(R.id.imageview_row_photo)
        ImageView imageView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Binding class for ViewHolder: the constructor assigns the required image view, and unbind
     * clears it.
     */
    public class ViewHolder_ViewBinding<T extends PhotoListAdapter.ViewHolder> implements Unbinder {
        protected T target;

        public ViewHolder_ViewBinding(T target, View source) {
            this.target = target;

            // ButterKnife's findRequiredViewAsType throws if the view is missing or has another
            // type, so binding fails loudly.
            target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview_row_photo, "field 'imageView'", ImageView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind call throws, because the first one clears target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.imageView = null;

            // Dropping the target lets the check above catch repeated unbinds.
            this.target = null;
        }
    }
}
