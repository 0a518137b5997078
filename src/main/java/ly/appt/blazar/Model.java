/*
 * Drives a native face-animation renderer through Engine and its GL2JNILib, and holds the
 * per-screen state that links UI requests to work done inside the GL frame loop. UI-side methods
 * such as takeSnapshot, saveVideo and saveImageToGallery only set flags and show a progress
 * dialog. The next render call, which receives the GL10 handle, reads those flags, does the
 * capture or export, clears them, and posts toasts, dialog dismissal and window-flag changes back
 * through the shared static handler. A new face goes through initializeCreate and
 * writeFiles(Bitmap, FaceVectors), while an existing one is loaded from imageDirPath by the
 * isSetUp branch of render. Many public methods are empty hooks, and the code casts mContext to
 * NewPhotoActivity wherever it touches views.
 */
package ly.appt.blazar;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.apptly.glJni.GL2JNILib;
import com.heavendevils.monster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.model.FreeEffectException;
import ly.appt.newphoto.NewPhotoActivity;

public abstract class Model {
	/**
	 * Texture base names. writeFiles and setUpRenderer append each one to imageDirPath plus ".png"
	 * or ".tga", so all five face textures sit side by side in the working directory.
	 */
	static final String FACE_NAME = "/face";
	static final String FATB_NAME = "/fatb";
	static final String FATS_NAME = "/fats";
	protected static final String TAG = "BlazarModel";
	static final String UFAT_NAME = "/Ufat";
	static final String WIG2_NAME = "/wig2";

	public Context mContext = null;
	public Engine engine;
	/**
	 * One Handler is shared by all instances. The no-argument constructor binds it to the Looper
	 * of the thread that initializes this class, and every posted UI task in this class runs
	 * there.
	 */
	private static final Handler handler = new Handler();

	public String imageDirPath;
	private int screenWidth, screenHeight;
	private String exportVideoPath;

	public String currentJpegName = null;
	public int currentVideoAction = 0;
	/**
	 * Both values are in milliseconds and are reset by setCurrentVideoParameters. exportVideo
	 * turns the delay into the ffmpeg audio offset in seconds, so 2000 becomes "2.0".
	 */
	public int currentVideoDelay = 2000;
	public int currentVideoLength = 6000;
	public String currentVideoName = null;
	public boolean didEdit = false;

	protected boolean doFilesExist = false;
	public boolean isExportingGif = false;
	public boolean isLoadingFace = false;
	protected boolean isMale = true;
	public boolean isProcessing = false;
	public boolean isSavingVideo = false;
	/**
	 * When false, the next render loads the saved face from disk through setUpRenderer and then
	 * sets it back to true.
	 */
	public boolean isSetUp = true;
	public boolean isShowingProductInterstitial = false;
	protected boolean mHasTakenSnapshot = false;
	boolean mSaveImageToGallery = false;
	protected boolean mSaveVideo = false;
	protected boolean mTakeSnapshot = false;
	protected boolean mTakeSnapshotForShare = false;
	public ProgressDialog progressDialog = null;
	/**
	 * Frame counter that wraps at 100, so it runs 0 to 99. The share menu is launched only once it
	 * exceeds 30.
	 */
	int renderCount = 0;
	public boolean shouldDoAction = false;
	public boolean shouldExitEditMode = false;
	public boolean shouldLaunchShareMenu = false;
	/**
	 * True by default, so the first render of a fresh model runs initRenderer and the writeFiles
	 * hook. setLoaded clears it so an existing face is not reinitialized.
	 */
	public boolean shouldResetEvent = true;
	public boolean shouldShowTapTutorial = false;

	public Effect effect;

	/**
	 * resetCrossEffects is overridable and is called here, so a subclass override runs before that
	 * subclass's own field initializers and sees those fields at their defaults.
	 */
	public Model(Context context, String workingDir) {
		mContext = context;
		imageDirPath = workingDir;
		engine = new Engine(DataManager.getBlazarPath());

		resetCrossEffects();
	}

	/**
	 * The bitmap argument is not read. The method only brings the native library to its initial
	 * face state and restarts the frame counter.
	 */
	public void initializeCreate(Bitmap bitmap) {

		GL2JNILib libGl2JNI = engine.getGl2jniLib();

		libGl2JNI.initJNI();

		libGl2JNI.setDeviceParam(0);
		libGl2JNI.initACP();
		libGl2JNI.setCurrFace(1);

		renderCount = 0;

	}

	public String getJPGName() {
		return mContext.getResources().getString(R.string.snapshot_image_name);
	}

	public String getVideoName() {
		return mContext.getResources().getString(R.string.video_name);
	}

	public boolean hasTakenSnapshot() {
		return mHasTakenSnapshot;
	}

	/**
	 * The extra thread only posts the real work to the handler. The task dismisses any dialog it
	 * still holds, so the field references at most one dialog. It falls back to the application
	 * context when mContext is null, and setCancelable(false) overrides the cancelable flag passed
	 * to show.
	 */
	public void showProgressDialog(final String msg) {
		new Thread(new Runnable() {

			public void run() {
				class ShowProgressDialogTask implements Runnable {
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						if (mContext == null) {
							mContext = ApptlyApplication.context();
						}

						progressDialog = ProgressDialog.show(mContext, "",
								msg, true, true);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				}

				handler.post(new ShowProgressDialogTask());
			}
		}).start();
	}

	/**
	 * Dismissal takes the same thread-then-handler path as showProgressDialog, so both touch
	 * progressDialog on the handler's thread and run in the order they were posted.
	 */
	public void dismissProgressDialog() {
		new Thread(new DismissProgressDialogTask()).start();
	}

	/**
	 * Only requests the save. render performs it after the next drawn frame, and the posted result
	 * task dismisses the dialog shown here.
	 */
	public void saveImageToGallery() {
		showProgressDialog(ApptlyApplication.context().getString(
				R.string.saving_image_to_gallery));
		mSaveImageToGallery = true;
	}

	/**
	 * Clearing mHasTakenSnapshot first means callers polling hasTakenSnapshot see true only after
	 * render has written the new JPEG.
	 */
	public void takeSnapshot() {
		showProgressDialog(ApptlyApplication.context().getResources()
				.getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = false;
		mTakeSnapshot = true;
	}

	/**
	 * Same as takeSnapshot, but the extra flag makes exportSnapshot read pixels through the
	 * overridable getPixels instead of calling GLSnapshotHelper directly.
	 */
	public void takeSnapshotForShare() {
		showProgressDialog(ApptlyApplication.context().getResources()
				.getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = true;
		mTakeSnapshot = true;
	}

	/**
	 * Sound and native events are stopped before the flag is set, so the export in the next frame
	 * starts from a stopped state. isExportingGif chooses only the dialog text here, and
	 * exportVideo later reads it to choose the output format.
	 */
	public void saveVideo() {
		SoundEffects.stopSound();
		engine.getGl2jniLib().stopAllEvents();

		if (isExportingGif) {
			showProgressDialog(ApptlyApplication.context().getString(
					R.string.saving_gif_to_gallery));
		} else {
			showProgressDialog(ApptlyApplication.context().getString(
					R.string.saving_video_to_gallery));
		}
		mSaveVideo = true;
	}

	/**
	 * Reads the same imageDirPath/effect file that saveEffect writes, restoring both the effect
	 * and the gender flag.
	 */
	public void readEffectFile() {
		EffectFile effectFile = EffectFile.read(imageDirPath + "/effect");

		effect = effectFile.effect;
		isMale = effectFile.isMale;
	}

	public void saveEffect(Effect newEffect) {
		effect = newEffect;
		EffectFile effectFile = new EffectFile(effect, isMale);
		effectFile.writeFile(imageDirPath + "/effect");
	}

	/**
	 * Also clears both snapshot flags so a snapshot taken with the previous effect is not treated
	 * as current.
	 */
	public void setEffect(Effect newEffect) {
		saveEffect(newEffect);

		this.mTakeSnapshot = false;
		this.mHasTakenSnapshot = false;
	}

	public void setEffectNoSave() {
		this.mTakeSnapshot = false;
		this.mHasTakenSnapshot = false;
	}

	public Effect getEffect() {
		return effect;
	}

	public boolean isMale() {
		return isMale;
	}

	public Engine getEngine() {
		return engine;
	}

	public void resetSnapshot() {
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	public void writeFiles() {

	}

	/**
	 * Returns before any native call when no face was detected. Otherwise it writes
	 * FaceCoordinates.txt, copies the bitmap into a row-major ARGB array with stride equal to the
	 * width, and hands both to the native face builder along with the .png output paths. A zero
	 * return is only logged, and makeFatReq runs regardless.
	 */
	public void writeFiles(Bitmap bmp, FaceVectors fv) {
		if (fv == null) {
			Log.e(TAG, "ERROR: no face");
			return;
		}

		FaceVectorsFile fvf = FaceVectorsFile.CreateFromFaceVectors(fv,
				bmp.getHeight());
		fvf.writeFile(imageDirPath + "/FaceCoordinates.txt");

		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
				bmp.getHeight());
		GL2JNILib libGl2JNI = engine.getGl2jniLib();

		int ret = libGl2JNI.faceInitializeRaw(engine.getFace_meshpath(),
				engine.getFatb_mesh_path(), engine.getMrph_mesh_path(),
				engine.getMrph_point_path(), engine.getTeeth_texture_path(),
				imageDirPath + FATB_NAME + ".png", imageDirPath
						+ FATS_NAME + ".png", imageDirPath + UFAT_NAME + ".png",
				imageDirPath + WIG2_NAME + ".png", imageDirPath
						+ FACE_NAME + ".png",
				engine.getTeeth2_texture_path(), imageDirPath
						+ "/FaceCoordinates.txt", pixels, bmp.getWidth(),
				bmp.getHeight());
		if (ret == 0) {
			Log.e(TAG, "Error in Creating Face");
		}
		libGl2JNI.makeFatReq();

	}

	public void saveFeaturePoints() {
		GL2JNILib libGl2JNI = engine.getGl2jniLib();
		libGl2JNI.saveFeaturePoints(imageDirPath + "/FaceCoordinates.txt");
	}

	/**
	 * Runs the same native init sequence as setUpRenderer, then calls setEffect, which also
	 * rewrites the effect file and clears the snapshot flags.
	 */
	public void initRenderer(int w, int h) {
		GL2JNILib libGl2JNI = engine.getGl2jniLib();

		screenWidth = w;
		screenHeight = h;
		libGl2JNI.setViewport(w, h);

		libGl2JNI.initJNI();

		String modifypath = engine.getFaceModifyPath();
		libGl2JNI.loadmodify(modifypath, 0);

		libGl2JNI.setDeviceParam(0);
		libGl2JNI.initACP();
		libGl2JNI.setCurrFace(1);
		libGl2JNI.initAnimate(1);

		setEffect(effect);
	}

	public void setUpRenderer(int w, int h) {
		GL2JNILib libGl2JNI = engine.getGl2jniLib();

		screenWidth = w;
		screenHeight = h;
		libGl2JNI.setViewport(w, h);

		libGl2JNI.initJNI();

		String modifypath = engine.getFaceModifyPath();
		libGl2JNI.loadmodify(modifypath, 0);

		libGl2JNI.setDeviceParam(0);
		libGl2JNI.initACP();
		libGl2JNI.setCurrFace(1);
		libGl2JNI.initAnimate(1);

		// The extension depends only on whether face.png exists. If it is missing, all five
		// textures are looked up as .tga.
		int ret = 0;
		File file = new File(imageDirPath + FACE_NAME + ".png");
		String ext = ".png";
		if (!file.exists()) {
			ext = ".tga";
		}

		ret = libGl2JNI.faceInitialize(engine.getFace_meshpath(),
				engine.getFatb_mesh_path(), engine.getMrph_mesh_path(),
				engine.getMrph_point_path(), engine.getTeeth_texture_path(),
				imageDirPath + FATB_NAME + ext, imageDirPath + FATS_NAME
						+ ext, imageDirPath + UFAT_NAME + ext, imageDirPath
						+ WIG2_NAME + ext, imageDirPath + FACE_NAME + ext,
				engine.getTeeth2_texture_path(), imageDirPath
						+ "/FaceCoordinates.txt");

		if (ret == 0) {
			Log.e(TAG, "Error in initializing existing face");
		}
	}

	/**
	 * Called once per GL frame. Setup happens before faceDraw, and all captures and exports happen
	 * after it, so they see the frame just drawn. The two setup branches are mutually exclusive,
	 * and both set isSetUp to true.
	 */
	public void render(Context context, GL10 gl, int w, int h) {
		handleRevealActions();

		if (!isSetUp) {
			isSetUp = true;
			shouldResetEvent = false;
			setUpRenderer(w, h);
			shouldDoAction = true;
			isLoadingFace = true;
		} else if (shouldResetEvent) {
			shouldResetEvent = false;
			isSetUp = true;
			// The no-argument writeFiles is an empty hook here. The bitmap-based writeFiles must
			// be called separately for a new face.
			initRenderer(w, h);
			writeFiles();
			shouldDoAction = true;
			shouldShowTapTutorial = true;

			handler.post(new ClearFlagsAfterResetTask());
		}

		GL2JNILib libGl2JNI = engine.getGl2jniLib();

		libGl2JNI.faceDraw(w, h);

		if (isSetUp)
		{
			// Capture width is the full display width, while the height comes from the effect view
			// of NewPhotoActivity.
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			int scx = metrics.widthPixels;
			int scy = ((NewPhotoActivity) mContext).getEffectViewHeight();
			// Because of the else-if, a pending video waits one more frame if a snapshot is also
			// pending.
			if (mTakeSnapshot) {
				exportSnapshot(gl, scx, scy);
				mTakeSnapshot = false;
				mHasTakenSnapshot = true;
				dismissProgressDialog();

				handler.post(new ClearFlagsAfterSnapshotTask());
			} else if (mSaveVideo) {
				mSaveVideo = false;
				isSavingVideo = true;
				exportVideo(scx, scy);
				handler.post(new ShowVideoSavedToastTask());
			}
			// Checked after the snapshot branch, so in the same frame it registers the JPEG that
			// exportSnapshot has just named in currentJpegName.
			if (mSaveImageToGallery) {
				mSaveImageToGallery = false;
				final boolean success = doSaveImageToGallery();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							// Media export succeeded.
							ALAppController.logEvent("Share Action", "Download Content", "Photo", -1);
							Toast.makeText(mContext, R.string.image_saved, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, R.string.image_not_saved, Toast.LENGTH_LONG).show();
						}
						dismissProgressDialog();
					}
				});
			}
			// Counting from zero, the menu opens after about 31 frames. If the counter is already
			// past 30, it opens at once. After a wrap back to 0, it waits again.
			if (shouldLaunchShareMenu && renderCount > 30) {
				shouldLaunchShareMenu = false;
				handler.post(new LaunchShareMenuTask());
			}
			// render does not clear shouldDoAction, so this task is posted on every frame while
			// the flag stays set.
			if (shouldDoAction) {
				handler.post(new ClearProcessingAfterActionTask());
			}
			renderCount++;
			renderCount %= 100;
		}
		handlePostRenderingActions();
	}

	/**
	 * Scales the capture to a fixed width of 512 and keeps the aspect ratio, then drops to an even
	 * height because yuv420p needs even dimensions. Example: scx 1080 and scy 1350 give 640, which
	 * stays 640, while a result of 641 becomes 640. GIF export uses 10 fps and video uses 20.
	 */
	void exportVideo(int scx, int scy) {
		// calculate video size
		final int height = (int) ((float) 512 / scx * scy);
		final int vheight = height % 2 != 0 ? height - 1 : height;
		final int fps = isExportingGif ? 10 : 20;
		final String videoName = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".mp4";
		currentVideoName = videoName;
		String exportPath = DataManager.getExportPath();
		final String videoPath = exportPath + "/" + videoName;

		File dirs = new File(exportPath);
		dirs.mkdirs();

		setCurrentVideoParameters(currentVideoAction);

		// The command is a newline-separated argument list handed to the native ffmpeg. Input one
		// is the sound file shifted by the delay in seconds. Input two is raw RGBA frames at 512
		// by vheight read from stdin ("-"), flipped vertically and encoded to yuv420p with AAC
		// audio.
		String ffmpegcmd = "ffmpeg\n";
		ffmpegcmd += "-y\n";
		ffmpegcmd += "-itsoffset\n";
		ffmpegcmd += (currentVideoDelay*1.0f)/1000+"\n";
		ffmpegcmd += "-i\n";
		String videoSoundPath = getVideoSoundPath(currentVideoAction);
		ffmpegcmd += videoSoundPath + "\n";
		ffmpegcmd += "-r\n";
		ffmpegcmd += fps + "\n";
		ffmpegcmd += "-f\n";
		ffmpegcmd += "rawvideo\n";
		ffmpegcmd += "-pix_fmt\n";
		ffmpegcmd += "rgba\n";
		ffmpegcmd += "-s\n";
		ffmpegcmd += "512x" + vheight + "\n";
		ffmpegcmd += "-i\n";
		ffmpegcmd += "-\n";
		ffmpegcmd += "-preset\n";
		ffmpegcmd += "ultrafast\n"; // or "ultrafast", "superfast", "veryfast",
									// "faster", "fast", "medium", "slow",
									// "slower", "veryslow"
		ffmpegcmd += "-vf\n";
		ffmpegcmd += "vflip\n";
		ffmpegcmd += "-pix_fmt\n";
		ffmpegcmd += "yuv420p\n";
		ffmpegcmd += "-c:a\n";
		ffmpegcmd += "aac\n";
		ffmpegcmd += "-strict\n";
		ffmpegcmd += "experimental\n";
		ffmpegcmd += "-async\n";
		ffmpegcmd += "1\n";
		ffmpegcmd += videoPath;

		// Width and height here must match the "-s" value in the command, or the raw frames would
		// be misread.
		engine.getGl2jniLib().ffmpegPipe(ffmpegcmd, 512, vheight,
				currentVideoAction, currentVideoLength, currentVideoDelay,
				fps);

		// A second ffmpeg pass converts the finished mp4 into a looping GIF next to it. The name
		// is a timestamp plus ".mp4", so replace changes only the extension.
		if (isExportingGif) {
			final String gifPath = exportPath + "/"
					+ videoName.replace("mp4", "gif");
			final File outputFile = new File(videoPath);
			ffmpegcmd = "ffmpeg\n";
			ffmpegcmd += "-y\n";
			ffmpegcmd += "-i\n";
			ffmpegcmd += videoPath + "\n";
			ffmpegcmd += "-pix_fmt\n";
			ffmpegcmd += "rgb24\n";
			ffmpegcmd += "-loop\n";
			ffmpegcmd += "0\n";
			ffmpegcmd += gifPath;

			final String fcmd = ffmpegcmd;
			// Conversion runs off the handler thread after a 500 ms pause. If the sleep throws,
			// the thread returns early and skips conversion, gallery export, dialog dismissal and
			// the isSavingVideo reset.
			new Thread() {
				public void run() {
					try {
						outputFile.length();
						sleep(500);
						outputFile.length();
						Log.e(TAG, "waiting to finish ffmpeg...");
					} catch (Exception e) {
						return;
					}

					engine.getGl2jniLib().ffmpeg(fcmd);
					exportToGallery(gifPath);
					dismissProgressDialog();
					isSavingVideo = false;
				}
			}.start();

		} else {
			// The path is kept in a field and read by the posted task on the handler thread.
			exportVideoPath = videoPath;

			// Save video to Gallery
			handler.post(new Runnable() {
				@Override
				public void run() {
					exportToGallery(exportVideoPath);
					dismissProgressDialog();
					isSavingVideo = false;
				}
			});

		}
	}

	/**
	 * Registers a finished mp4 or gif in the video media table and requests a media scan. The
	 * duration defaults to 12000 ms when metadata cannot be read. It returns null without
	 * inserting when the application context is null.
	 */
	private Uri exportToGallery(String filename) {
		Uri result = null;
		ContentValues values = new ContentValues();
		Context context = ApptlyApplication.context();

		if (context == null) {
			Toast.makeText(mContext, "Failed to export video.", Toast.LENGTH_LONG).show();
			return result;
		}

		File vFile = new File(filename);
		long duration = 12000;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		// read video metadata from file
		if (retriever != null) {
			try {
				FileInputStream inputStream = new FileInputStream(vFile.getAbsolutePath());
				try {
					retriever.setDataSource(inputStream.getFD());
				} catch (Exception e) {
					e.printStackTrace();
				}
				inputStream.close();

				String durStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				retriever.release();
				if (durStr != null) {
					duration = Long.parseLong(durStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A GIF is still inserted into the video table, with only the MIME type changed.
		String mimeType = isExportingGif ? "image/gif" : "video/mp4";

		values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
		values.put(MediaStore.Video.Media.DATA, filename);
		values.put(MediaStore.Video.Media.SIZE, vFile.length());
		values.put(MediaStore.Video.Media.DURATION, duration);
		values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
		result = context.getContentResolver().insert(
				android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + filename)));

		return result;
	}

	/**
	 * The base class supplies no sound path. An override provides the audio file used as ffmpeg's
	 * first input.
	 */
	public String getVideoSoundPath(int action) {
		return "";
	}

	/**
	 * @param action
	 *            Video action
	 */
	public void setCurrentVideoParameters(int action) {
		// The base version ignores the action and restores the default 6 s length and 2 s audio
		// delay.
		currentVideoLength = 6000;
		currentVideoDelay = 2000;
	}

	public void handleRevealActions() {

	}

	/**
	 * One-shot per isLoadingFace. The setup branch of render or hideProgressBar sets that flag,
	 * and the posted task hides the progress bar, optionally exits edit mode, runs the
	 * postLoadingFace hook, re-enables touches and shows the tap tutorial if requested.
	 */
	void handlePostRenderingActions() {
		if (isLoadingFace) {
			isLoadingFace = false;

			class FinishLoadingFaceTask implements Runnable {
				public void run() {
					((NewPhotoActivity) mContext).hideProgressBar();
					if (shouldExitEditMode) {
						shouldExitEditMode = false;
						exitEditMode();
					}
					postLoadingFace();
					// Remove FLAG_NOT_TOUCHABLE so we can tap buttons again
					((NewPhotoActivity) mContext).getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

					if (shouldShowTapTutorial) {
						shouldShowTapTutorial = false;
						showTapTutorial();
					}
				}
			}
			try {
				new Thread(new Runnable() {
					public void run() {
						handler.post(new FinishLoadingFaceTask());
					}
				}).start();
			} catch (Exception e) {
			}

		}
	}

	public void showProgressBar() {
		new Thread(new Runnable() {
			public void run() {
				class ShowProgressBarTask implements Runnable {
					public void run() {
						((NewPhotoActivity) mContext).showProgressBar();
					}
				}
				handler.post(new ShowProgressBarTask());
			}
		}).start();
	}

	/**
	 * Does not hide anything directly. After 100 ms it sets isLoadingFace, so the next frame's
	 * handlePostRenderingActions hides the bar and runs the follow-up steps.
	 */
	public void hideProgressBar() {
		new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				class ResetLoadingFaceFlagTask implements Runnable {
					public void run() {
						isLoadingFace = true;
					}
				}
				handler.post(new ResetLoadingFaceFlagTask());
			}
		}).start();

	}

	/**
	 * Touches views, so it must run on the UI thread. The native library is switched to edit mode
	 * only after the controls are shown.
	 */
	public void prepareEditMode() {
		((ImageButton) ((NewPhotoActivity) mContext)
				.findViewById(R.id.shareButton)).setVisibility(View.INVISIBLE);
		((ImageView) ((NewPhotoActivity) mContext)
				.findViewById(R.id.edit_apply_button))
				.setBackgroundResource(R.drawable.edit_apply_button);
		((NewPhotoActivity) mContext).findViewById(R.id.edit_control_view)
				.setVisibility(View.VISIBLE);
		engine.getGl2jniLib().enterToEditMode();

	}

	/**
	 * Only restores the views, with null checks, and leaves the native edit state alone.
	 * prepareToGoBackToScrollView also cancels the native edit result.
	 */
	public void exitEditMode() {
		final ImageButton shareBtn = (ImageButton) ((NewPhotoActivity) mContext)
				.findViewById(R.id.shareButton);
		if (shareBtn != null)
			shareBtn.setVisibility(View.VISIBLE);

		final View controlsView = ((NewPhotoActivity) mContext)
				.findViewById(R.id.edit_control_view);
		if (controlsView != null)
			controlsView.setVisibility(View.INVISIBLE);

	}

	/**
	 * Marks the face as loaded from existing files. Clearing shouldResetEvent stops render from
	 * taking the reset branch and rewriting the face, and a snapshot counts as already taken.
	 */
	public void setLoaded()
	{
		doFilesExist = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = true;
		shouldResetEvent = false;
	}

	/**
	 * Normalizes touches to 0..1 with y flipped so the bottom is 0. For example, w 1000, h 800 and
	 * a touch at (250, 200) give (0.25, 0.75). getAction is not masked, so multi-pointer and
	 * cancel events fall to default and are ignored.
	 */
	public void handleAction(Context context, MotionEvent evt, float w, float h) {
		float touch_x = evt.getX() / w;
		float touch_y = 1.0f - evt.getY() / h;

		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:

			engine.getGl2jniLib().handleActionDown(touch_x, touch_y);
			handleActionDown();

			break;

		case MotionEvent.ACTION_MOVE:

			engine.getGl2jniLib().handleActionMove(touch_x, touch_y);

			break;

		case MotionEvent.ACTION_UP:

			engine.getGl2jniLib().handleActionUp(touch_x, touch_y);
			handleActionUp();

			break;

		default:
			break;
		}
	}

	public void handlePanGesture(MotionEvent evt) {

	}

	public void handleRotationGesture(MotionEvent evt) {

	}

	public void handleScaleGesture(MotionEvent evt) {

	}

	/**
	 * Does not write the image. It only registers the JPEG that saveSnapshot already wrote at the
	 * export path under currentJpegName. It returns false when no snapshot has been taken or the
	 * insert throws.
	 */
	public boolean doSaveImageToGallery() {
		boolean success = false;
		String path = DataManager.getExportPath();
		if (currentJpegName == null) {
			Log.e(TAG, "error: currentJpegName is null");
		} else {
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			image.put(MediaStore.Images.Media.DATE_ADDED,System.currentTimeMillis());
			image.put(MediaStore.Images.Media.DATE_TAKEN,System.currentTimeMillis());
			image.put(MediaStore.Images.Media.DATA,path + "/" + currentJpegName);
			try {
				ApptlyApplication.context().getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
				success = true;
			} catch (Exception e) {
				Log.e(TAG, "error: failed to insert URI");
			}
		}
		return success;
	}

	/**
	 * Offset is half the height excess over the width. For example, scx 1080 and scy 1350 give
	 * 135, passed as the first argument of the pixel read.
	 */
	public String exportSnapshot(GL10 gl, int scx, int scy) {
		Bitmap bitmap;
		int y = (scy - scx) / 2;
		if (mTakeSnapshotForShare) {
			mTakeSnapshotForShare = false;
			bitmap = getPixels(y, 0, scx, scy, gl);
		} else {
			bitmap = GLSnapshotHelper.savePixels(y, 0, scx, scy, gl);
		}
		return saveSnapshot(bitmap);
	}

	public Bitmap getPixels(int x, int y, int w, int h, GL10 gl) {
		return GLSnapshotHelper.savePixels(x, y, w, h, gl);
	}

	/**
	 * The file name has one-second resolution, so a second capture in the same second deletes and
	 * replaces the first. It writes a JPEG at quality 90 and returns null if writing fails.
	 */
	private String saveSnapshot(Bitmap bitmap) {

		String path = DataManager.getExportPath() + "/";
		currentJpegName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
				.format(new Date()) + ".jpg";
		String filename = currentJpegName;
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, filename);
		if (file.exists())
			file.delete();
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		return path + filename;
	}

	/**
	 * Unlocks the effect with the provided Sku. This allows the given effect
	 * for the given app to be accessible to the user for free.
	 *
	 * @param effect  Effect
	 */
	public void unlockEffect(Effect effect) {
		String sku = "";
		try {
			sku = effect.getSKU();
		} catch (FreeEffectException e) {
			e.printStackTrace();
		}
		if (sku.equals("")) { // Check for an empty SKU
			Log.e("Model", "sku is null!");
		}

		SharedPreferences preferences = ALAppController.getSharedPreference();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(sku, true);
		editor.commit();

		updateEffectsHorizontalScrollView();
	}

	public void resetCrossEffects() {

	}

	// Used to navigate the user to this app's page in the store
	protected void showAppPage(String appLink) {
		try {
			if (ApptlyApplication.isAmazonApp()) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("amzn://apps/android?p=" + appLink)));
			} else {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + appLink)));
			}
		} catch (ActivityNotFoundException anfe) {
		}
	}

	public void handleActionDown() {

	}

	public void handleActionUp() {

	}

	public void onViewCreated() {

	}

	public void updateEffectsHorizontalScrollView() {

	}

	public boolean didChangeEffect() {
		return false;
	}

	public void prepareToGoBackToScrollView() {
		exitEditMode();
		getEngine().getGl2jniLib().cancelEditResult();
	}

	public void setSelectedEffect() {

	}

	public void scrollToStore() {

	}

	/**
	 * Only the effect list stays visible. The mix and video lists are removed from layout with
	 * GONE.
	 */
	public void effectRadioButtonTapped() {
		((NewPhotoActivity) mContext).findViewById(R.id.effect_scrolls)
				.setVisibility(View.VISIBLE);
		((NewPhotoActivity) mContext).findViewById(R.id.mix_scrolls)
				.setVisibility(View.GONE);
		((NewPhotoActivity) mContext).findViewById(R.id.video_scrolls)
				.setVisibility(View.GONE);
		updateEffectsHorizontalScrollView();
	}

	public void updateEffectViews(int scrollViewPosition) {

	}

	/**
	 * Delegates entirely to the native library's own threshold.
	 */
	public boolean didEditEnough()
	{
		return this.engine.getGl2jniLib().didEditEnough();
	}

	public void postLoadingFace() {

	}

	public boolean updateThumbnailIfNeeded() {
		return false;
	}

	/**
	 * Assumes the tutorial view exists in NewPhotoActivity's layout. It becomes visible before the
	 * scale animation starts.
	 */
	public void showTapTutorial() {
		ImageView tapTutorialImage = (ImageView) ((NewPhotoActivity) mContext)
				.findViewById(R.id.tapTutorialImage);
		tapTutorialImage.setVisibility(View.VISIBLE);
		Animation animScale = AnimationUtils.loadAnimation(mContext,
				R.anim.scale);
		tapTutorialImage.startAnimation(animScale);
	}

	public int getRandomVideoAction() {
		return 0;
	}

	public void postEdit() {

	}

	/**
	 * Posted from render once the share delay has passed. It clears the fragment's own flag and
	 * then triggers the share button handler.
	 */
	class LaunchShareMenuTask implements Runnable {
		public void run() {
			((NewPhotoActivity) mContext).mEffectsFragment.shouldLaunchShareMenu = false;
			((NewPhotoActivity) mContext).mEffectsFragment.shareButtonClick();
		}
	}

	/**
	 * Posted right after exportVideo returns, so for a GIF the toast can appear while conversion
	 * is still running on its background thread.
	 */
	class ShowVideoSavedToastTask implements Runnable {
		public void run() {
			if (isExportingGif) {
				Toast.makeText(mContext, R.string.gif_saved, Toast.LENGTH_LONG).show();
				ALAppController.logEvent("Share Action", "Download Content", "GIF", -1);
			} else {
				ALAppController.logEvent("Share Action", "Download Content", "Video", -1);
				Toast.makeText(mContext, R.string.video_saved, Toast.LENGTH_LONG).show();
			}
		}
	}

	class ClearFlagsAfterSnapshotTask implements Runnable {
		public void run() {
			// Remove FLAG_NOT_TOUCHABLE so we can tap buttons again
			((NewPhotoActivity) mContext).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	class ClearFlagsAfterResetTask implements Runnable {
		public void run() {
			// Remove FLAG_NOT_TOUCHABLE so we can tap buttons again
			((NewPhotoActivity) mContext).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Dismisses the dialog at once, but keeps isProcessing set for another second through a
	 * delayed post.
	 */
	class ClearProcessingAfterActionTask implements Runnable {
		public void run() {
			dismissProgressDialog();
			// Clear the isProcessing flag after one second
			handler.postDelayed(new ClearProcessingFlagTask(), 1000);
		}

		class ClearProcessingFlagTask implements Runnable {
			public void run() {
				isProcessing = false;
			}
		}
	}

	/**
	 * Runs on a new thread and posts the actual dismissal to the handler, so the dialog is only
	 * ever touched on the handler's thread.
	 */
	class DismissProgressDialogTask implements Runnable {
		public void run() {
			class DismissProgressDialogOnUiThreadTask implements Runnable {
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}

			handler.post(new DismissProgressDialogOnUiThreadTask());
		}
	}
}
