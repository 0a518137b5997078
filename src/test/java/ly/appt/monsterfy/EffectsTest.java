/*
 * Exercises the effects screen of NewPhotoActivity with native graphics: choosing an effect,
 * saving, reopening and deleting a photo, the edit controls and the share sheet. Rendering runs
 * without a GL thread. frame reaches the GLView's private renderer by reflection and calls
 * onDrawFrame on the test thread, and settle repeats that until the model stops processing, so
 * screen changes that wait on drawing need frame or settle calls. The strip helpers find an
 * effect's row by its exact class and read selection from that row's selection view. Saved photos
 * are read back as DataManager folders.
 */
package ly.appt.monsterfy;

import static ly.appt.newphoto.NewPhotoTest.click;
import static ly.appt.newphoto.NewPhotoTest.pickFromGallery;
import static ly.appt.newphoto.NewPhotoTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.heavendevils.monster.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.GLView;
import ly.appt.Wait;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.Effect;
import ly.appt.monsterfy.effects.Edit;
import ly.appt.monsterfy.effects.Ghost;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.newphoto.EffectsFragment;
import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    private Application app;

    /**
     * Each test gets a new application, so DataManager is bound to it before any screen opens.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataManager.initialize(app);
    }

    /** The effects screen for a new photo, once its first frames are drawn. */
    private NewPhotoActivity newPhotoEffects() throws Exception {
        // Goes through the gallery pick, presses Next, and waits until EffectsFragment is the
        // content fragment and has a view before settling.
        NewPhotoActivity activity = pickFromGallery(app).get();
        click(activity.findViewById(R.id.btn_next));
        Wait.until(() -> shown(activity) instanceof EffectsFragment && shown(activity).getView() != null);
        settle(activity);
        return activity;
    }

    /**
     * Opens a saved photo folder directly through the load_image extra. It gives the window focus
     * before settling and returns the controller so tests can drive the lifecycle.
     */
    private ActivityController<NewPhotoActivity> open(File saved) {
        Intent intent = new Intent(app, NewPhotoActivity.class).putExtra("load_image", saved.toString());
        ActivityController<NewPhotoActivity> controller = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup();
        Wait.until(() -> controller.get().mEffectsFragment.getView() != null);
        controller.windowFocusChanged(true);
        settle(controller.get());
        return controller;
    }

    /** Stands in for the GL thread: draws one frame through the view's renderer. */
    static void frame(NewPhotoActivity activity, GL10 gl) {
        // gl may be null, since settle passes null and the share test passes a proxy. A failed
        // reflective lookup is rethrown as an unchecked AssertionError, so callers, lambdas
        // included, need no throws clause.
        try {
            Field renderer = GLView.class.getDeclaredField("mRenderer");
            renderer.setAccessible(true);
            ((GLSurfaceView.Renderer) renderer.get(activity.findViewById(R.id.glTestView))).onDrawFrame(gl);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws frames until the model has finished processing. */
    static void settle(NewPhotoActivity activity) {
        // Each check draws one frame first, so the model advances frame by frame, and a model that
        // stays processing keeps this wait going.
        Wait.until(() -> {
            frame(activity, null);
            return !activity.mEffectsFragment.getModel().isProcessing;
        });
    }

    private static EffectsHorizontalScrollView strip(Activity activity) {
        return (EffectsHorizontalScrollView) activity.findViewById(R.id.effects_scroll_view);
    }

    /**
     * Scans the strip's children in order and matches the effect's exact class, not subclasses. An
     * effect missing from the strip fails the test.
     */
    private static EffectView row(Activity activity, Class<?> effect) {
        LinearLayout rows = strip(activity).getContainer();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((EffectView) rows.getChildAt(i)).getEffect().getClass() == effect) {
                return (EffectView) rows.getChildAt(i);
            }
        }
        throw new AssertionError(effect + " not in the strip");
    }

    /**
     * The tap goes to the row's overlay view, and click then steps 10 ms.
     */
    private static void tap(Activity activity, Class<?> effect) {
        click(row(activity, effect).findViewById(R.id.overlay));
    }

    /**
     * A row counts as selected only when its selection view is VISIBLE; INVISIBLE and GONE both
     * read as unselected.
     */
    private static boolean selected(Activity activity, Class<?> effect) {
        return row(activity, effect).findViewById(R.id.selectionView).getVisibility() == View.VISIBLE;
    }

    /**
     * Lists every image folder DataManager reports except the one named DummyDir, in the order
     * getAllImageDirs gives, so tests can compare folder sets before and after.
     */
    private static File[] saved() {
        File[] dirs = DataManager.getAllImageDirs();
        List<File> photos = new ArrayList<File>();
        for (File dir : dirs) {
            if (!dir.getName().equals("DummyDir")) {
                photos.add(dir);
            }
        }
        return photos.toArray(new File[0]);
    }

    private static boolean editing(Activity activity) {
        return activity.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void stripListsEffectsAndTapRecordsTheEffect() throws Exception {
        NewPhotoActivity activity = newPhotoEffects();
        // R.array.effects must hold fully qualified class names in strip order. For example, a
        // strip of Vampire then Ghost must match an array naming those two classes in that order,
        // and an extra or missing row fails.
        LinearLayout rows = strip(activity).getContainer();
        String[] names = app.getResources().getStringArray(R.array.effects);
        String[] shown = new String[rows.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((EffectView) rows.getChildAt(i)).getEffect().getClass().getName();
        }
        assertArrayEquals(names, shown);

        // Tapping Vampire selects only its row and writes the choice to the working folder's
        // effect file, as both the effect object and the VAMPIRE code.
        tap(activity, Vampire.class);
        assertTrue(selected(activity, Vampire.class));
        assertFalse(selected(activity, Ghost.class));
        MonsterfyEffectFile file = MonsterfyEffectFile.read(DataManager.getWorkingImagePath() + "/effect");
        assertTrue(file.getEffect() instanceof Vampire);
        assertEquals(MonsterfyModel.VAMPIRE, file.monster_effect);
    }

    @Test
    public void backSavesNewPhotoReopensItAndDeletes() throws Exception {
        // MainActivity starts the new-photo screen by itself. That intent is kept so its result
        // can be handed back later, and home is stopped meanwhile.
        ActivityController<ly.appt.monsterfy.MainActivity> home = Robolectric.buildActivity(ly.appt.monsterfy.MainActivity.class).setup();
        Wait.until(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        Intent newPhoto = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();

        ALAppController.shouldLaunchPhotoGallery = true;
        NewPhotoActivity activity = newPhotoEffects();
        tap(activity, Vampire.class);
        settle(activity);
        // Back on a new photo saves it and finishes with RESULT_OK, after which exactly one folder
        // besides DummyDir must exist.
        activity.onBackPressed();
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File[] saved = saved();
        assertEquals(1, saved.length);

        // The saved result is delivered to home, home is restarted, and the test waits until the
        // photo list's adapter holds two entries.
        shadowOf(home.get()).receiveResult(newPhoto, Activity.RESULT_OK, new Intent());
        home.restart().resume();
        Wait.until(() -> {
            ListView list = (ListView) home.get().findViewById(R.id.listview_photos);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });

        // Reopening the folder restores the Vampire selection from its effect file.
        NewPhotoActivity reopened = open(saved[0]).get();
        assertTrue(selected(reopened, Vampire.class));
        assertFalse(selected(reopened, Ghost.class));
        // Back on a reopened photo also returns RESULT_OK but adds no folder, so the folder list
        // is unchanged.
        reopened.onBackPressed();
        Wait.until(reopened::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reopened).getResultCode());
        assertArrayEquals(saved, saved());
        // An effect file placed in the working folder must be carried into the folder that
        // saveWorkingImage returns.
        new File(DataManager.getWorkingImagePath(), "effect").createNewFile();
        assertTrue(new File(DataManager.saveWorkingImage(), "effect").exists());

        NewPhotoActivity deleting = open(saved[0]).get();
        // The delete menu item is fed straight to the fragment. After a 10 ms step, the
        // confirmation dialog's positive button finishes the screen and removes the folder.
        deleting.mEffectsFragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        Wait.step(10);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(deleting.isFinishing());
        assertFalse(saved[0].exists());
    }

    @Test
    public void editShowsControlsAppliesAfterDragOrLeaves() throws Exception {
        NewPhotoActivity activity = newPhotoEffects();
        // Edit shows the edit controls and sets the share button to INVISIBLE. Apply and Back both
        // leave edit mode, and Back here must not finish the activity.
        tap(activity, Edit.class);
        assertTrue(editing(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.shareButton).getVisibility());
        click(activity.findViewById(R.id.edit_apply_button));
        assertFalse(editing(activity));
        tap(activity, Edit.class);
        assertTrue(editing(activity));
        activity.onBackPressed();
        assertFalse(editing(activity));
        assertFalse(activity.isFinishing());

        // A saved folder is prepared by hand with a Vampire effect file, so the edit runs on a
        // reopened photo.
        File saved = new File(DataManager.getImagesPath(), "2026-03-01_10-00-00_33");
        saved.mkdirs();
        new MonsterfyEffectFile(new Vampire(), MonsterfyModel.VAMPIRE).writeFile(saved + "/effect");
        NewPhotoActivity photo = open(saved).get();
        tap(photo, Edit.class);
        View glView = photo.findViewById(R.id.glTestView);
        long t = SystemClock.uptimeMillis();
        // A drag from (100, 100) to (140, 120), which is 40 px right and 20 px down, over 100 ms
        // on the GL view.
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 140, 120, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 120, 0));
        // What the renderer saves of the edited face, in the working folder.
        new File(DataManager.getWorkingImagePath(), "FaceCoordinates.txt").createNewFile();
        // Apply copies the working face file into the saved folder and marks the effect as
        // changed.
        click(photo.findViewById(R.id.edit_apply_button));
        assertTrue(new File(saved, "FaceCoordinates.txt").exists());
        assertTrue(photo.mEffectsFragment.getModel().didChangeEffect());
        // The wait draws a frame on each check until the edit controls hide.
        Wait.until(() -> {
            frame(photo, null);
            return !editing(photo);
        });
    }

    /**
     * Returns the first showing AlertDialog titled with the share string, or null while none is
     * showing, which lets the share test's wait keep drawing frames.
     */
    private static AlertDialog shareSheet(NewPhotoActivity activity) {
        String title = activity.getString(R.string.action_share_image);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void shareListsTheAppsThatTakeThePictureAndStartsTheChosenOne() throws Exception {
        NewPhotoActivity activity = newPhotoEffects();
        // A GL10 proxy whose every call returns null, so the renderer gets a non-null GL10 whose
        // calls do nothing.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> null);
        String noApp = "An error occurred setting up the share sheet";

        // With no app taking ACTION_SEND images, saving still writes the JPEG to the export folder
        // and ends with the error toast.
        click(activity.findViewById(R.id.shareButton));
        clickMenuItem(R.id.action_save);
        Wait.until(() -> {
            frame(activity, gl);
            return noApp.equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(new File(DataManager.getExportPath(), activity.mEffectsFragment.getModel().currentJpegName).exists());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        // An app whose icon is no bitmap gets no row.
        for (String name : new String[]{"com.example.a", "com.example.share"}) {
            ComponentName app2 = new ComponentName(name, name + ".Send");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(app2);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(app2, filter);
        }
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.a", new ColorDrawable(Color.RED));
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.share", new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        click(activity.findViewById(R.id.shareButton));
        clickMenuItem(R.id.action_save);
        Wait.until(() -> {
            frame(activity, gl);
            return shareSheet(activity) != null;
        });
        ListView apps = (ListView) shadowOf(shareSheet(activity)).getView();
        // Only com.example.share has a bitmap icon, so the sheet has one row. Clicking that row
        // starts ACTION_SEND aimed at that package, with the exported JPEG as EXTRA_STREAM.
        assertEquals(1, apps.getAdapter().getCount());
        shadowOf(apps).performItemClick(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.share", sent.getPackage());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.mEffectsFragment.getModel().currentJpegName, picture.getLastPathSegment());
        // The stream URI's path must resolve to the exported file itself.
        assertTrue(new File(picture.getPath()).exists());
    }

    /**
     * Waits for a popup, takes it, and clears ShadowPopupMenu's latest popup so the next call
     * waits for a new menu instead of reusing this one. It then calls the popup's listener with
     * the item of the given id rather than clicking a view.
     */
    public static void clickMenuItem(int id) {
        Wait.until(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ShadowPopupMenu.setLatestPopupMenu(null);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }
}
