/*
 * Runs the screen that gets a new face photo, or shows an existing one in EffectsFragment when the
 * launch intent carries EXTRA_KEY_IMAGE. A new photo comes from the gallery picker, from the
 * device camera app writing to a temporary file, or from an in-app camera fragment. On Android M
 * and later, camera and storage permissions are requested first. Each result arrives in
 * onActivityResult and is decoded, turned upright from EXIF or MediaStore orientation, and cropped
 * square. It is then stored as the current bitmap, and EyesAndMouthFragment replaces the content
 * view. The bitmap, face vectors and photo path are kept here behind getters and setters and saved
 * across activity recreation.
 */
package ly.appt.newphoto;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.heavendevils.monster.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.IAB.IABSupport;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.helper.ByteImageToSquareBitmapConverter;
import ly.appt.home.BaseActivity;
import ly.appt.home.MainActivity;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class NewPhotoActivity extends BaseActivity {

	/**
	 * Request code for the external camera app; SELECT_IMAGE serves the gallery picker, and
	 * onActivityResult also routes code 10001 to the purchase helper.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;
	private static final int SELECT_IMAGE = 2; 
	/**
	 * Stays null until createProgressBar finds the view, and until then showProgressBar and
	 * hideProgressBar do nothing.
	 */
	ProgressBar progressBar;

	/**
	 * Launch-intent extras checked only for presence: STORE in onWindowFocusChanged, IMAGE and
	 * SHARE in onCreate.
	 */
	public static final String EXTRA_KEY_STORE = "show_store";
	public static final String EXTRA_KEY_IMAGE = "load_image";
	public static final String EXTRA_KEY_SHARE = "share_image";
	private static final String TAG = NewPhotoActivity.class.getSimpleName();
	/**
	 * Non-null only when the effects screen was created or restored in onCreate, or was passed to
	 * setEffectsFragment. The back, pause and window-focus handlers all branch on it.
	 */
	public EffectsFragment mEffectsFragment;
	private EffectView mEffectView;
	private Bitmap mBitmap;
	private boolean mIsMale;
	private Effect mEffect;
	private FaceVectors mFaceVectors;
	/**
	 * Static, so it is shared by every instance; onCreate resets it to false on each creation.
	 */
	public static boolean shouldGoHome = false;
	/**
	 * Matched in onRequestPermissionsResult to resume the camera flow.
	 */
	public static final int APPTLY_PERMISSIONS_REQUEST = 99;

	// ------------------------------------------------
	// Lifecycle
	// ------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The purchase helper is set up on every creation, because onActivityResult hands code
		// 10001 results to it.
		IABSupport.getInstance().initialize(); 
		// Window features have to be requested before any content is set, so this comes before any
		// fragment is committed.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey ("bitmap"))
				mBitmap = savedInstanceState.getParcelable ("bitmap");
			if (savedInstanceState.containsKey ("coordinates"))
				mFaceVectors = (FaceVectors) savedInstanceState.getSerializable ("coordinates");
			// The temporary photo path is restored too, so a camera result delivered to a
			// recreated activity can still find its file.
			mCurrentPhotoPath = savedInstanceState.getString ("photo_path");
			// A restored effects screen is the one that back and the window callbacks work with.
			Fragment shownFragment = getFragmentManager().findFragmentById(android.R.id.content);
			if (shownFragment instanceof EffectsFragment)
				mEffectsFragment = (EffectsFragment) shownFragment;
		}
		// An image extra always shows a fresh EffectsFragment, even when the activity is being
		// recreated; SHARE additionally makes it open the share menu.
		if (getIntent().hasExtra( EXTRA_KEY_IMAGE ))
		{
			mEffectsFragment =  new EffectsFragment();
			if (getIntent().hasExtra( EXTRA_KEY_SHARE ))
				mEffectsFragment.shouldLaunchShareMenu = true;
		    getFragmentManager().beginTransaction().replace ( android.R.id.content, mEffectsFragment ).commit();

		}
		else if (savedInstanceState == null)  // create photo; a recreated activity keeps its screen
		{

			// Both branches choose among gallery and camera in the same way. They differ only in
			// whether the camera is the device's camera app or an in-app camera fragment. Below M,
			// permissions are granted at install, so no runtime prompt is made.
			if (ALAppController.shouldLaunchDeviceCamera())
			{
				if (ALAppController.shouldLaunchPhotoGallery)
					galleryClicked();
				else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				{
					dispatchTakePictureIntent();
				}
				else if (this.shouldAskCameraPermission()) {
					// The flow continues in onRequestPermissionsResult. If the user refuses,
					// nothing is shown.
					this.askCameraPermission();
				} 
				else {
					dispatchTakePictureIntent();	
				}
				
			}
			else
			{
				if (ALAppController.shouldLaunchPhotoGallery)
					galleryClicked();
				else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				{
					launchCamera();
				}
				else if (this.shouldAskCameraPermission()) {
					this.askCameraPermission();
				} 
				else {
					launchCamera();	
				}
				
			}
		}
	    shouldGoHome = false;

	}
	
	void launchCamera()
	{
		// The Camera2-based fragment is used on M and later unless the controller opts out;
		// otherwise the legacy camera fragment is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ! ALAppController.shouldNotUseCamera2())
		{
		    getFragmentManager().beginTransaction().replace ( android.R.id.content, new CameraFragment2() ).commit ();
		}
		else
		{
			getFragmentManager().beginTransaction().replace ( android.R.id.content, new CameraFragment() ).commit();
			
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	boolean shouldAskCameraPermission() {
		// the app needs to ask for permissions.
		return (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	void askCameraPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, APPTLY_PERMISSIONS_REQUEST);

	}

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case APPTLY_PERMISSIONS_REQUEST: {
				// If request is cancelled, the result arrays are empty.
				boolean permissionsGranted = grantResults.length > 1 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED ;

				if (permissionsGranted) {
					// With storage granted, the user data directories are created, then the same
					// camera choice as in onCreate is made; the gallery option is not rechecked
					// here.
					DataManager.mkdirsForUserData ();
					if (ALAppController.shouldLaunchDeviceCamera())
					{
						dispatchTakePictureIntent();
					}
					else
					{
						launchCamera();
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Both paths deliver to SELECT_IMAGE. If no app handles ACTION_PICK, a chooser over
	 * GET_CONTENT is shown, offering the pick intent as an extra initial option.
	 */
	public void galleryClicked()
    {
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_IMAGE);
		} catch (ActivityNotFoundException e) {
			Intent target = new Intent(Intent.ACTION_GET_CONTENT);
			target.setType("image/*");
			
			Intent photoPicker = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPicker.setType("image/*");

			Intent chooser = Intent.createChooser(target, ApptlyApplication
					.context().getString(R.string.select_source));
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { intent });
			startActivityForResult(chooser, SELECT_IMAGE);

		}
    }

	/**
	 * Does nothing if no app can capture images. Otherwise the full-size photo is written to a
	 * temporary file through a FileProvider content URI. Every matching camera activity is granted
	 * read and write access to that URI. The file is later read back by path in
	 * sendToEyesAndMouthView.
	 */
	private  void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				ex.printStackTrace();
				showMessage("Failed to get image.");
			}
			Log.w("PHOTO FILE :: ", photoFile + "");
			// Continue only if the File was successfully created
			if (photoFile != null) {
				Uri photoURI = FileProvider.getUriForFile(this, "com.heavendevils.monster", photoFile);
				// Give read/write permissions to every capable app
				Context context = ApptlyApplication.context();
				List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	/**
	 * Set by createImageFile, cleared once a successful camera result has been processed, and kept
	 * in the saved-state bundle.
	 */
	String mCurrentPhotoPath;
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// App-specific external pictures directory.
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		mCurrentPhotoPath = image.getAbsolutePath();

		return image;
	}
	
	
	/**
	 * The first decode reads only the image bounds to choose a power-free sample factor. For a
	 * 4000x3000 photo, min(3, 2) = 2, so the decode is about 2000x1500. An image under 1024 on a
	 * side gives 0, which BitmapFactory treats as 1 (no subsampling). The upright result is
	 * re-encoded and squared before the hand-off.
	 */
	private void sendToEyesAndMouthView () {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath,o);
        final int REQUIRED_SIZE=1024;
        int scale = Math.min(o.outWidth / REQUIRED_SIZE, o.outHeight / REQUIRED_SIZE);

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inJustDecodeBounds = false;
        o2.inSampleSize=scale;
        Bitmap myBitmap = null;
		try {
			myBitmap = rotateImageIfRequired(
                    BitmapFactory.decodeFile(mCurrentPhotoPath, o2),
					mCurrentPhotoPath);
			// The temporary file is deleted only after the decode and rotation succeed; on an
			// exception, the method returns early and leaves it in place.
			File photoFile = new File(mCurrentPhotoPath);
			photoFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
            showMessage("Failed to get image.");
            return;
		}
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		if ( myBitmap != null) {
			// PNG is lossless, so the quality argument has no effect; the bytes are only a carrier
			// for the square converter.
			myBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
		}
		else
		{ showMessage("Failed to process image");
			return;
		}

		byte[] messageBytes = byteArrayBitmapStream.toByteArray();
		
	    // A rotation of 0 is passed because the EXIF rotation has already been applied above.
	    final Bitmap bitmapSquare = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(0,messageBytes);
	    addNextFragment(bitmapSquare);
	}
	

	/**
	 * The bitmap is stored first, so it is available when the queued transaction runs. Posting to
	 * a Handler delays the fragment swap until the current callback has returned.
	 */
	private void addNextFragment(Bitmap bitmapSquare) {
        setCurrentBitmap(bitmapSquare);
		new Handler ().post (new ShowEyesAndMouthRunnable ());

	}
	
	class ShowEyesAndMouthRunnable implements Runnable {
		public void run () {
		    getFragmentManager().beginTransaction().replace ( android.R.id.content, new EyesAndMouthFragment() ).commit();
		}
	}


	/**
	 * Only the three plain rotation tags turn the image. Normal, missing or any other orientation
	 * value returns the input bitmap itself.
	 */
	private static Bitmap rotateImageIfRequired(Bitmap img, String selectedImage) throws IOException {

		ExifInterface ei = new ExifInterface(selectedImage);
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return rotateImage(img, 90);
			case ExifInterface.ORIENTATION_ROTATE_180:
				return rotateImage(img, 180);
			case ExifInterface.ORIENTATION_ROTATE_270:
				return rotateImage(img, 270);
			default:
				return img;
		}
	}

	/**
	 * Returns a new filtered bitmap turned clockwise by angle degrees; the source bitmap is left
	 * as it is.
	 */
	private static Bitmap rotateImage(Bitmap source, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
				matrix, true);
	}

	public void setEffectsFragment (EffectsFragment effectsFragment) {
		mEffectsFragment = effectsFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// An untitled always-shown action item is added only below Ice Cream Sandwich; returning
		// true lets the menu show in either case.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			MenuItem offlineSettingsItem = menu.add("");
			offlineSettingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recycled bitmap cannot be parcelled, so it is left out of the saved state.
		if (mBitmap != null && ! mBitmap.isRecycled())
			outState.putParcelable ("bitmap", mBitmap);
		if (mFaceVectors != null)
			outState.putSerializable ("coordinates", mFaceVectors);
		outState.putString ("photo_path", mCurrentPhotoPath);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK)
			{
				// A result with no pending file is ignored. Clearing the path afterwards stops a
				// later result from reprocessing the deleted file.
				if (mCurrentPhotoPath != null)
				{
					sendToEyesAndMouthView();
					mCurrentPhotoPath = null;
				}

			}
			else  //cancelled or failed
			{

				// A cancelled or failed capture closes the activity with RESULT_CANCELED and tells
				// MainActivity not to scroll to the top.
				MainActivity.shouldScrollToTop = false;
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		}
		else if (requestCode == SELECT_IMAGE) {
			if (resultCode == RESULT_OK ) {
				try {
					// The gallery path reads the picked image's bytes and scales and crops them to
					// a square. It then rotates the result by the MediaStore orientation and hands
					// off exactly like the camera path.
					ALAppController.isImageCaptured=false;
					addNextFragment(rotateBitmap(ByteImageToSquareBitmapConverter.scaleAndCropBytes(ByteImageToSquareBitmapConverter.readBytesFromInputStream(getContentResolver().openInputStream(data.getData()))), getOrientation(this, data.getData())));
				} catch (FileNotFoundException e) {
					Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
					showMessage("Failed to get image.");
				}
			}
			else
			{

				// Cancelling the picker closes the activity only when the gallery was the launch
				// choice; otherwise the current screen stays.
				if (ALAppController.shouldLaunchPhotoGallery)
				{
					MainActivity.shouldScrollToTop = false;
					setResult(RESULT_CANCELED, new Intent());
					finish();
				}
			}
		}
		// in-app purchase result
		else if (requestCode == 10001) {
			if (IABSupport.getInstance() != null) {
				if (!IABSupport.getInstance().handleActivityResult(requestCode,
						resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}

	}
	
	 /**
	  * Reads the ORIENTATION column for the URI in degrees. For example, a photo stored sideways
	  * reports 90, which rotateBitmap then applies clockwise.
	  */
	 private static int getOrientation(Context context, Uri photoUri) {
		    Cursor cursor = context.getContentResolver().query(photoUri,
		            new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		    // Without a single orientation row the photo is taken as upright.
		    if (cursor == null || cursor.getCount() != 1) {
		        if (cursor != null) {
		            cursor.close();
		        }
		        return 0;
		    }

		    cursor.moveToFirst();
		    try {
		        return cursor.getInt(0);
		    } finally {
		        cursor.close();
		    }
		}
	    
	   
	    /**
	     * Returns a new bitmap turned by rotationDegrees, the input itself when memory runs out,
	     * and null on any other exception.
	     */
	    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees) {
			   try {

				   Matrix matrix=new Matrix();
				   matrix.postRotate(rotationDegrees);

				   return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			   } catch (OutOfMemoryError e) {


			   } catch (Exception e) { return null; }

			   // out of memory: keep the unrotated bitmap
			   return  bitmap;
			}
		
		 @Override
		    public void onBackPressed() {
				// While the effects model is processing, back is ignored. If the edit controls are
				// visible, back cancels the pending edit, leaves edit mode and refreshes instead
				// of navigating.
				if (mEffectsFragment != null) {
					if (mEffectsFragment.getModel().isProcessing) {
						Log.d(TAG, "processing...");
						return;
					}
					if (findViewById(R.id.edit_control_view)!=null&&findViewById(R.id.edit_control_view).getVisibility()==View.VISIBLE){
						mEffectsFragment.getModel().getEngine().getGl2jniLib().cancelEditResult();
						mEffectsFragment.getModel().exitEditMode();
						mEffectsFragment.getModel().postEdit();
						return;
					}
				}
	        	FragmentManager manager = getFragmentManager();
	            int backStackEntries = manager.getBackStackEntryCount();
	            // A back-stack entry is popped only when an effects fragment exists and it is not
	            // showing a new face; otherwise control falls to the branch below.
	            if (manager.getBackStackEntryCount() > 0 && mEffectsFragment != null && (!mEffectsFragment.isNewFace() || backStackEntries < 1)) {

	            	manager.popBackStack();
					 overridePendingTransition(R.anim.fadein,R.anim.fadeout);
	            	// A fragment tagged as the save-image screen that is still in the content
	            	// container is removed explicitly as well.
	            	Fragment saveImageFragment = manager.findFragmentById(android.R.id.content);
	            	if (saveImageFragment != null &&saveImageFragment.getTag() != null && saveImageFragment.getTag().equals("save_image_fragment")) {
	 	        	   FragmentTransaction ft = manager.beginTransaction();
	 	        	   // removes it from the view
	 	        	   ft.remove(saveImageFragment);
	 	        	   ft.commit();
	            	}
	            	if (mEffectsFragment != null && mEffectsFragment.getModel() != null)
					{
						mEffectsFragment.getModel().isShowingProductInterstitial = false;
					}
	            }    
	            else {
	            			if (mEffectsFragment != null)
	            			{
	            				// Marking the model as processing makes further back presses
	            				// return early at the top of this method while goBack runs.
	            				mEffectsFragment.getModel().isProcessing = true;

								mEffectsFragment.goBack();

							}
							else {
								// With no effects screen, back leaves with RESULT_CANCELED and
								// suppresses the interstitial and the MainActivity scroll.
								ALAppController.shouldShowInterstitial = false;
								MainActivity.shouldScrollToTop = false;
								setResult(RESULT_CANCELED, new Intent());
								finish();
							}
					
	            }
	        }

		// --------------------------------
		// -- Lifecycle - Start, Stop
		// --------------------------------

		@Override
		protected void onStart()
		{
			super.onStart();
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();

		}

		// --------------------------------
		// -- Lifecycle - Pause, Resume
		// --------------------------------

		@Override
		protected void onResume()
		{
			super.onResume();

		}

		@Override
		protected void onPause()
		{
			// The native bite animation is stopped whenever the activity leaves the foreground.
			if (mEffectsFragment != null)
			mEffectsFragment.getModel().getEngine().getGl2jniLib().stopBiteAnimation();

			super.onPause();
		}
		
		@Override
		protected void onStop()
		{
			super.onStop();
				// Any playing sound effect is stopped once the activity is no longer visible.
				SoundEffects.stopSound();
		}

	    /**
	     * One-shot flag per activity instance. The first focus gain with an effects fragment
	     * present either scrolls to the store (when the STORE extra was given) or applies the
	     * selected effect. Later focus changes do nothing.
	     */
	    boolean didJustLoad = true;
	    @Override
	    public void onWindowFocusChanged(boolean hasFocus)
	    {
	        super.onWindowFocusChanged(hasFocus);
	        if (mEffectsFragment != null && didJustLoad) {
		            if (hasFocus) {
		                didJustLoad = false;
		                if (getIntent().hasExtra( EXTRA_KEY_STORE ))
		                {
		                	mEffectsFragment.getModel().scrollToStore();
		                }
		                else
		                {
		                	mEffectsFragment.getModel().setSelectedEffect();
		                }

		            }
		        }
	    }

		public void setCurrentFaceVectors (FaceVectors faceVectors) {
			mFaceVectors = faceVectors;
		}

		public FaceVectors getCurrentFaceVectors () {
			return mFaceVectors;
		}

		public void setCurrentBitmap (Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getCurrentBitmap () {
			return mBitmap;
		}

		public void setIsMale (boolean isMale) {
			mIsMale = isMale;
		}

		public boolean isMale () {
			return mIsMale;
		}
		
	    public void createProgressBar() 
		{
			  // Looks the bar up in the current layout, so this must run after that layout is
			  // shown; if the view is absent, the field stays null.
			  progressBar=(ProgressBar)findViewById(R.id.progressbarLoadFace);
		}
		
		public void showProgressBar() 
		{
			if(progressBar != null)
			{
				// The spinner is tinted red each time it is shown.
				progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e20002"), PorterDuff.Mode.SRC_IN);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		public void hideProgressBar() 
		{
			if(progressBar != null)
			{
				progressBar.setVisibility(View.INVISIBLE);
			}
		}


		/**
		 * Opens the publisher's page in the Amazon store app for Amazon builds, where a missing
		 * handler is silently ignored. Otherwise it opens the Play Store market scheme, falling
		 * back to the web page when no store app handles it.
		 */
		public void showMoreApps() 
		{
			if (ApptlyApplication.isAmazonApp()){
				try {
                      startActivity(new Intent("android.intent.action.VIEW", Uri
                      .parse("amzn://apps/android?s=example.publisher")));
              } catch (ActivityNotFoundException anfe) {
              }
			}
			else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://dev?id=DEVELOPER_ID")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));

				}
			}

		}
		
		public int getEffectViewWidth()
		{
			// Reports 0 until an effects fragment with its placeholder view exists, and also
			// before that view has been laid out.
			if (mEffectsFragment != null && mEffectsFragment.mPlaceHolder != null)
			{
				return mEffectsFragment.mPlaceHolder.getWidth();
			}
			else
				return 0;
		}
		
		public int getEffectViewHeight()
		{
			if (mEffectsFragment != null && mEffectsFragment.mPlaceHolder != null)
			{
				return mEffectsFragment.mPlaceHolder.getHeight();
			}
			else
				return 0;
		}

		/**
		 * Shows message as a long toast in this activity.
		 */
		public void showMessage(String message) {
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(this, message, duration);
			toast.show();
		}

}
