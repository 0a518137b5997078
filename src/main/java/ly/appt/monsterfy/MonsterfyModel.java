/*
 * Drives a monster-face effect on top of a native rendering engine reached through
 * engine.getGl2jniLib(), and keeps the effect picker, reveal animations, video clips, sounds,
 * analytics and the saved effect file in step with it. An effect mode's tens key (mode / 10) picks
 * the monster family, and the full mode picks the variant. One constructor reloads a saved effect
 * from the image directory's "effect" file; the other builds from a new bitmap and face data and
 * writes that file. Per-instance state lives in monster_effect, while
 * ALAppController.currentMonsterType, shared statically, is what playRevealAnimation and
 * getVideoSoundPath branch on. Timed steps run on worker threads that sleep and then post back
 * through the static handler.
 */
package ly.appt.monsterfy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apptly.glJni.GL2JNILib;
import com.heavendevils.monster.R;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.RotateGestureDetector;
import ly.appt.SoundEffects;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * Model for one photo with a monster effect; it overrides the base model's hooks for selecting an
 * effect, gestures, video playback and saving.
 */
public class MonsterfyModel extends Model {
	
	/**
	 * Picker modes that are not monsters: setEffect switches to edit mode on EDIT, and
	 * updateEffectsHorizontalScrollView hides the BUYALL item once everything is purchased.
	 */
	public static final int EDIT = 9999;
	public static final int BUYALL = 10000;
	
	/**
	 * Monster families are keyed by mode / 10, so every variant of a family shares one key: WOLF2
	 * = 102 and WOLF4 = 104 both give 10, like WOLF. The zombie looks use 0, 10 and 20 so their
	 * keys 0, 1 and 2 stay distinct and are listed together in each switch.
	 */
	public static final int ZOMBIE0 = 0;
	public static final int ZOMBIE1 = 10;
	public static final int ZOMBIE2 = 20;
	
	public static final int WOLF = 100;
	public static final int WOLF2 = 102;
	public static final int WOLF4 = 104;
	
	public static final int VAMPIRE = 200;
	
	public static final int GHOUL = 300;
	
	public static final int GHOST = 400;
	public static final int GHOST1 = 401;
	public static final int GHOST2 = 402;
	
	public static final int DEVIL = 501;
	
	public static final int PUPPET = 600;
	
	public static final int INSECT = 700;
	
	public static final int CYCLOPS = 800;
	public static final int CYCLOPS1 = 801;
	
	public static final int BRIDE = 900;
	
	public static final int CLOWN = 1000;

	public static final int DEMON = 1100;
	
	public static final int MEDUSA = 1200;
	
	public static final int LIGHTNINGDEMON = 1300;
	
	public static final int ALIEN = 1400;
	
	public static final int ROBOT = 1500;
	
	
	/**
	 * Video action that getRandomVideoAction returns for unknown families; getVideoSoundPath maps
	 * it to the idle video sound outside the wolf, vampire, Medusa and robot branches.
	 */
	public static final int NONE_ACTION_INDEX = 0;
	
		/**
		 * Mode applied now; setEffect and readEffectFile write it, and getRandomVideoAction and
		 * postEdit read it.
		 */
		protected int monster_effect;
		/**
		 * Mode read from the effect file; didChangeEffect compares monster_effect against it.
		 */
		protected int monster_effect_org;
		
		/**
		 * Event indices passed to startMonsterfyEvent; the ghoul starts ELECTROCUTE both after the
		 * face loads and when it is selected.
		 */
		public final int MONSTERFY_EVENT_TOUCHOFSUN = 0;
		public final int MONSTERFY_EVENT_SILVERCROSS = 1;
		public final int MONSTERFY_EVENT_HOLYWATER = 2;
		public final int MONSTERFY_EVENT_REDEYE = 3;
		public final int MONSTERFY_EVENT_FULLMOON = 4;
		public final int MONSTERFY_EVENT_GUNSHOTPISTOL = 5;
		public final int MONSTERFY_EVENT_GUNSHOTSHOTGUN = 6;
		public final int MONSTERFY_EVENT_GUNSHOTMACHINEGUN = 7;
		public final int MONSTERFY_EVENT_FIRE = 8;
		public final int MONSTERFY_EVENT_PIRANHA = 9;
		public final int MONSTERFY_EVENT_ELECTROCUTE = 10;
		
		/**
		 * Face data and bitmap are assigned only by the constructor that builds from a new photo,
		 * and writeFiles() passes them on.
		 */
		public FaceVectors face;
		public Bitmap bitmap;
		
		/**
		 * Static, so every instance posts to the same handler; the no-argument Handler binds to
		 * the looper of the thread that initializes this class, and the worker threads below use
		 * it to get back onto that thread.
		 */
		private static final Handler handler = new Handler();
		
		// gesture detectors
		PanGestureListener listener = new PanGestureListener();
		PanGestureDetector detector = new PanGestureDetector(ApptlyApplication.context(), listener);
		CustomRotationGestureDetector rotateGestureDetector;
		CustomScaleGestureDetector scaleGestureDetector;
	
		/**
		 * Handles one-finger drags that handlePanGesture feeds through the pan detector.
		 */
		class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				
				float screenWidth = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
				float screenHeight = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();
				
				// Both axes are divided by the view height, so a drag has the same scale in either
				// direction; X is negated while Y keeps its sign. For example a 100 px drag on a
				// 500 px tall view gives 0.2.
				float dragangleX = -distanceX / screenHeight;
				float dragangleY =  distanceY / screenHeight;
				
				GL2JNILib gl2jniLib = engine.getGl2jniLib();
				// Returning true marks each scroll as consumed.
				return true;
			}
		}
		
		class CustomRotationGestureDetector extends RotateGestureDetector {

			public CustomRotationGestureDetector(
					RotateGestureDetector.OnRotateListener listener) {
				super(listener);
			}
	
			/**
			 * The base detector sees the event first; then, on ACTION_UP or ACTION_CANCEL, the
			 * native prop number is set to -1. Only the last pointer's ACTION_UP matches, since a
			 * secondary finger lifting reports ACTION_POINTER_UP. The method returns false
			 * whatever the base detector returned, and the scale and pan detectors below follow
			 * the same pattern.
			 */
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				super.onTouchEvent(event);
	
				GL2JNILib gl2jniLib = engine.getGl2jniLib();
				switch(event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						gl2jniLib.setPropNumber(-1);
						break;
					}
				}
				return false;
			}
		}
		
		class CustomScaleGestureDetector extends ScaleGestureDetector {

			public CustomScaleGestureDetector(Context context,
					OnScaleGestureListener l) {
				super(context, l);
			}
	
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				super.onTouchEvent(event);
	
				GL2JNILib gl2jniLib = engine.getGl2jniLib();
				switch(event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						gl2jniLib.setPropNumber(-1);
						break;
					}
				}
				return false;
			}
		}

		class PanGestureDetector extends GestureDetector {

			public PanGestureDetector(Context context,
					OnGestureListener gl) {
				super(context, gl);
			}
	
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				super.onTouchEvent(event);
	
				GL2JNILib gl2jniLib = engine.getGl2jniLib();
				switch(event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						gl2jniLib.setPropNumber(-1);
						break;
					}
				}
				return false;
			}
		}
		
		public MonsterfyModel(Context context, String imgdirPath)
		{
			super(context, imgdirPath);
			
			// no listener gets attached
			rotateGestureDetector = new CustomRotationGestureDetector(null);
			scaleGestureDetector = new CustomScaleGestureDetector(ApptlyApplication.context(), null);
			
			// Unlike the other constructor, this leaves shouldResetEvent and isSetUp false.
			shouldResetEvent = false;
			isSetUp = false;
			
			// retrieve the effect file
			readEffectFile();
			setLoaded();
			
			currentVideoAction = NONE_ACTION_INDEX;
			isProcessing = true;
			
			ALAppController.currentMonsterType = monster_effect / 10;
		}
		
		/**
		 * New-photo path: the rotation and scale listeners consume their gestures, the engine is
		 * set up from the bitmap, and the chosen effect is written to disk before the face and
		 * bitmap are kept for writeFiles.
		 */
		public MonsterfyModel(Context context, String imgdirPath, Bitmap b, FaceVectors facevec, Effect eff, boolean next)
		{
			super(context, imgdirPath);
			
			rotateGestureDetector = new CustomRotationGestureDetector(new RotateGestureDetector.SimpleOnRotateGestureDetector() {
				
				@Override
				public boolean onRotate(float angle, float focusX, float focusY) {
					float screenWidth = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
					float screenHeight = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();
					engine.getGl2jniLib();
					return true;
				}
			});
			scaleGestureDetector = new CustomScaleGestureDetector(ApptlyApplication.context(),
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				
				@Override
				public boolean onScaleBegin(ScaleGestureDetector detector) {
					return true;
				}
				
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float screenWidth = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
					float screenHeight = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();
					engine.getGl2jniLib();
					detector.getFocusX();
					detector.getFocusY();
					detector.getScaleFactor();
					return true;
				}
				
				@Override
				public void onScaleEnd(ScaleGestureDetector detector) {
				}
			});
			
			// set the engine params
			initializeCreate(b);
			saveEffect(eff);
			shouldResetEvent = true;
			isSetUp = true;
			
			this.face = facevec;
			this.bitmap = b;
			
			currentVideoAction = NONE_ACTION_INDEX;
			isProcessing = true;
		}
		
		@Override
		public void postLoadingFace(){
			new Handler().postDelayed(new ClearProcessingTask(), 500);
			handler.post(new EffectStartupTask());
		}
		
		/**
		 * Repeats the per-effect start-up that setEffect posts (electrocution for the ghoul, the
		 * tap tutorial for the bride, stoning for Medusa), for the effect that is active once the
		 * face has loaded.
		 */
		class EffectStartupTask implements Runnable {
			
			@Override
			public void run() {
				
				GL2JNILib gl2jniLib = engine.getGl2jniLib();
				if(monster_effect == GHOUL){
					gl2jniLib.startMonsterfyEvent(MONSTERFY_EVENT_ELECTROCUTE);
				}
				else if(monster_effect == BRIDE){
					shouldShowTapTutorial = true;
				}
				else if(monster_effect == MEDUSA){
					gl2jniLib.startMedusaStone();
				}
			}
		}
		
		class ClearProcessingTask implements Runnable {
			
			@Override
			public void run() {
				isProcessing = false;
			}
		}
		
		/**
		 * UI callback for setup
		 * selects the relevant button on the scrollview
		 */
		@Override
		public void setSelectedEffect() {
			int effectMode = effect.getEffectMode(true);
			selectButtonAtIndex(effectMode);
			
			// update view as well
			EffectsHorizontalScrollView hsView = ((EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view));
			hsView.setSelectedEffect(effect);
		}
		
		/**
		 * Hides the selection overlay on every child and remembers the last child whose mode
		 * equals effectMode; if none match, index stays 0 and the first child is highlighted. For
		 * modes [0, 10, 20] and effectMode 20, index becomes 2. Every child must be an EffectView,
		 * or the cast throws.
		 */
		void selectButtonAtIndex(int effectMode) {
			
			int index = 0;
			
			EffectsHorizontalScrollView hsView = ((EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view));
			LinearLayout containerView = hsView.getContainer();
			if (containerView != null && containerView.getChildCount() > 0) {

				for (int i = 0; i < containerView.getChildCount(); i++) {
					EffectView v = (EffectView)containerView.getChildAt(i);
					if (v != null){
						v.findViewById(R.id.selectionView).setVisibility(View.GONE);
						Effect e = v.getEffect();
	
						if (e.getEffectMode(true) == effectMode) {
							index = i;
						}
					}
				}
				
				// turn on the visibility for the current
				EffectView v = (EffectView)containerView.getChildAt(index);
				if(v != null){
					v.findViewById(R.id.selectionView).setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public void scrollToStore() {
			
			// update the scroll view
			EffectsHorizontalScrollView hsView = ((EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view));
			LinearLayout containerView = hsView.getContainer();
			if (containerView != null && containerView.getChildCount() > 0) {
				EffectView v = (EffectView)containerView.getChildAt(containerView.getChildCount()-1);
				hsView.setSelectedEffect(v.getEffect());
			}
			
		}
		  
		@Override
		public void updateEffectsHorizontalScrollView() {
			
			EffectsHorizontalScrollView hsView = ((EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view));
			LinearLayout containerView = hsView.getContainer();
			if (containerView != null && containerView.getChildCount() > 0) {
				hsView.update();
				// detect the type of effect we have
				int fixedInviteFriend = -1;
				for (int i = 0; i < containerView.getChildCount(); i++) {
					EffectView v = (EffectView)containerView.getChildAt(i);
					if (v != null) {

						Effect e = v.getEffect();
						String title = e.getTitle();

						if(!title.startsWith("Invite")){
							v.setCenterText(title);
						}else{
							if(ALAppController.numOfHorde < 2 ){
								fixedInviteFriend = i;
							}
						}
					}
				}
				
				// hide the badge unless an invite slot needs it
				ImageView badge = (ImageView)((NewPhotoActivity)mContext).findViewById(R.id.invite_badge);
				// The badge is hidden first, so it stays hidden whenever no invite slot qualifies
				// or everything has been bought.
				badge.setVisibility(View.INVISIBLE);
				
				if (fixedInviteFriend != -1 && !ALAppController.didPurchaseAll()) {
					float scale = mContext.getResources().getDisplayMetrics().density;
					EffectView itemView = (EffectView) containerView.getChildAt(0);
					
					// put the badge there
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)badge.getLayoutParams();
					// The badge is placed 68 units per effect slot, shifted 22 left, and then
					// scaled by the density. For example slot 3 at density 1.5 gives
					// ((3*68)-22)*1.5 = 273 px.
					params.leftMargin = (int)(((fixedInviteFriend*68)-22)*scale);
					// The top margin scales the same way: at density 2 it is 36 px.
					params.topMargin = (int)(18*scale);
					
					badge.setLayoutParams(params);
					badge.setVisibility(View.VISIBLE);
				} 
				// if we purchased all - hide the buy all button. 
				if(ALAppController.didPurchaseAll()){
					// find the buy all instance
					for (int i = 0; i < containerView.getChildCount(); i++) {
						EffectView v = (EffectView)containerView.getChildAt(i);
						if (v != null && v.getEffect().getEffectMode(true) == BUYALL) {
							v.setVisibility(View.GONE);
							return;
						}
					}
				}
			}	
		}
		
		@Override
		public void handleActionDown(){
			// Any running animation is cleared before the tutorial image is hidden.
			ImageView image = (ImageView) ((NewPhotoActivity)mContext).findViewById(R.id.tapTutorialImage);
			image.clearAnimation();
			image.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void handleRevealActions(){
			if(shouldDoAction){
				shouldDoAction = false;
				
				try {
					new Thread(new DelayedRevealPlayback()).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Sleeps one second off the main thread and then posts playRevealAnimation to the static
		 * handler; if the sleep throws, the reveal is skipped.
		 */
		class DelayedRevealPlayback implements Runnable {
			
			@Override
			public void run() {
				
				try {
					Thread.sleep(1*1000);
					handler.post(new PlayRevealAnimationTask());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			class PlayRevealAnimationTask implements Runnable {
				
				@Override
				public void run() {
					playRevealAnimation();
				}
			}
		}
		
		/**
		 * Branches on the static currentMonsterType rather than monster_effect. Zombies run action
		 * 60 after a further second (two seconds after handleRevealActions). The puppet runs 56 at
		 * once. The wolf runs 34, then 20 four seconds later. The vampire runs 19, then 20 a
		 * second later. The devil's tongue starts at one second and stops at three. Other families
		 * play nothing.
		 */
		void playRevealAnimation() {
			
			final GL2JNILib gl2jniLib = engine.getGl2jniLib();
			
			switch (ALAppController.currentMonsterType) {
				case ZOMBIE0:
				case ZOMBIE1 / 10:
				case ZOMBIE2 / 10: {
					try {
						new Thread(new DelayedRevealAction()).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case PUPPET / 10: {
					gl2jniLib.makeAction(56);
					break;
				}
				case WOLF / 10: {
					engine.getGl2jniLib().makeAction(34);
					try {
						new Thread(new DelayedWerewolfAction()).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case VAMPIRE / 10: {
					gl2jniLib.makeAction(19);
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							gl2jniLib.makeAction(20); 
						}
					}, 1000);
					break;
				}
				case DEVIL / 10: {
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							gl2jniLib.startDevilTongue();
						}
					}, 1000);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							gl2jniLib.stopDevilTongue();
						}
					}, 3000);
					break;
				}
				
				default:
					break;
			}
			
		}
		
		class DelayedRevealAction implements Runnable {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1*1000);
					handler.post(new PostRevealAction());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			class PostRevealAction implements Runnable {
				
				@Override
				public void run() {
					engine.getGl2jniLib().makeAction(60);
				}
			}
		}
		
		/**
		 * Unlike DelayedRevealAction, the post sits outside the try, so action 20 is still sent
		 * when the four-second sleep is interrupted.
		 */
		class DelayedWerewolfAction implements Runnable {
			
			@Override
			public void run() {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new PostWerewolfAction());
			}
			class PostWerewolfAction implements Runnable {
				
				@Override
				public void run() {
					engine.getGl2jniLib().makeAction(20);
				}
			}
		}
		
		public void closeDetailView() {
		}
		
		/**
		 * Applies the selected monster effect, or switches to edit mode
		 * @param effect the selected effect
		 */
	@Override
	public void setEffect(Effect effect)
	{
		// A null effect only hides the progress bar.
		if(effect == null) {
			hideProgressBar();
		} else {
			
			final int effectMode = effect.getEffectMode(true);
			
			// Choosing the mode already shown returns before sounds or native events are stopped.
			if (effectMode == monster_effect){
				return;
			}
			
			SoundEffects.stopSound();
			final GL2JNILib gl2jniLib = engine.getGl2jniLib();
			engine.getGl2jniLib().stopAllEvents();
			
			if(effectMode == EDIT) {
				// EDIT leaves monster_effect untouched, so picking EDIT again goes through edit
				// preparation again.
				prepareEditMode();
			} else {
				
				// apply the monster type to the application 
				ALAppController.currentMonsterType = effectMode / 10;
				
				shouldDoAction = true;
				monster_effect = effectMode;
				
				showProgressBar();
				
				gl2jniLib.applyMonsterfyEffect(effectMode);
				gl2jniLib.makeFatReq();
				
				isProcessing = true;
				shouldShowTapTutorial = false;
				
				// The posted work runs after this method returns, and so after hideProgressBar and
				// super.setEffect. It updates the picker highlight, starts the per-effect event
				// and sets FLAG_NOT_TOUCHABLE, which keeps the window from receiving touches.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						// update the effect list
						selectButtonAtIndex(effectMode);
						if(GHOUL == effectMode){
							gl2jniLib.startMonsterfyEvent(MONSTERFY_EVENT_ELECTROCUTE);
						} else if(BRIDE == effectMode){
							shouldShowTapTutorial = true;
						} else if(MEDUSA == effectMode) {
							gl2jniLib.startMedusaStone();
						}
				
						((NewPhotoActivity)mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

					}
				});
				
				hideProgressBar();
				super.setEffect(effect);
				
				// notify the analytics
				ALAppController.currentContentType = getContentType(effectMode);
				ALAppController.currentContentName = getContentName(effectMode);
				handler.post(new LogContentSelectionTask());
			}
			
		}
	}
	
	/**
	 * Maps a mode's family key to an analytics content type. Both demon families give "Demon"
	 * (1100 gives 110 and 1300 gives 130). Unknown keys, including EDIT's 999, give an empty
	 * string.
	 */
	String getContentType(int effectMode) {
		switch (effectMode / 10) {
			case WOLF / 10:
				return "Werewolf";
			case ZOMBIE1 / 10:
				return "Zombie";
			case ZOMBIE0:
			case ZOMBIE2 / 10:
				return "Zombie";
			case GHOUL / 10:
				return "Ghoul";
			case VAMPIRE / 10:
				return "Vampire";
			case CLOWN / 10:
				return "Clown";
			case CYCLOPS / 10:
				return "Cyclops";
			case BRIDE / 10:
				return "Bride";
			case GHOST / 10:
				return "Ghost";
			case INSECT / 10:
				return "Insect";
			case DEVIL / 10:
				return "Devil";
			case PUPPET / 10:
				return "Puppet";
			case DEMON / 10:
			case LIGHTNINGDEMON / 10:
				return "Demon";
			case MEDUSA / 10:
				return "Medusa";
			case ALIEN / 10:
				return "Alien";
			case ROBOT / 10:
				return "Robot";
			default:
				return "";
		}
	}
	
	/**
	 * Matches the full mode, so each variant has its own name, and modes not listed give an empty
	 * string.
	 */
	String getContentName(int effectMode) {
		switch (effectMode) {
			case WOLF: return "werewolf_scratched_nose";
			case WOLF2: return "werewolf_ghost_eye";
			case WOLF4: return "werewolf_hairy";
			case INSECT: return "insect_orange_eye";
			case ZOMBIE1: return "zombie_crowbar";
			case ZOMBIE2: return "zombie_joker_mouth";
			case ZOMBIE0: return "zombie_arrow";
			case VAMPIRE: return "vampire_pale_original";
			case GHOST: return "ghost_green_no_eyes";
			case GHOST1: return "ghost_yellow_eye_glow";
			case GHOST2: return "ghost_orange_skull";
			case CLOWN: return "clown_neon";
			case CYCLOPS: return "cyclops_huge_iris";
			case CYCLOPS1: return "cyclops_green_skin";
			case GHOUL: return "ghoul_head_bolt";
			case DEVIL: return "devil_short_tan_horns";
			case BRIDE: return "bride_corpse";
			case DEMON: return "demon_fire_eyes";
			case PUPPET: return "puppet_marionette";
			case MEDUSA: return "medusa_copper_snakes";
			case LIGHTNINGDEMON: return "demon_lightning";
			case ALIEN: return "alien_tv_static";
			case ROBOT: return "robot_battle";
			default:
				return "";
		}
	}
	
	@Override
	public void onViewCreated() {
		showProgressBar();
	}
	
	@Override
	public void prepareToGoBackToScrollView() {
		engine.getGl2jniLib().stopBiteAnimation();
		super.prepareToGoBackToScrollView();
	}
	
	@Override
	public void prepareEditMode() {
		engine.getGl2jniLib().stopBiteAnimation();
		super.prepareEditMode();
	}
		
		/**
		 * Both monster_effect and monster_effect_org get the saved mode, so didChangeEffect
		 * reports no change until a different effect is picked. The engine must exist already,
		 * because the mode is applied at once. The content fields are set but not logged here.
		 */
		@Override
		public void readEffectFile()
		{
			MonsterfyEffectFile mef = MonsterfyEffectFile.read(imageDirPath+"/effect");
			effect = mef.effect;
			
			monster_effect = monster_effect_org = mef.monster_effect;
			engine.getGl2jniLib().applyMonsterfyEffect(monster_effect);
			
			ALAppController.currentContentType = getContentType(monster_effect);
			ALAppController.currentContentName = getContentName(monster_effect);
		}
		
		@Override
		public void saveEffect(Effect eff)
		{
			effect = eff;
			MonsterfyEffectFile mef = new MonsterfyEffectFile(eff, monster_effect);
			mef.writeFile(imageDirPath+"/effect");
		}
		
		@Override
		public void writeFiles() {
			writeFiles(this.bitmap, this.face);
		}
		
		@Override
		public boolean didChangeEffect() {
			
			boolean rc = true;
			if(monster_effect == monster_effect_org) {
				if(!didEdit) {
					rc = false;
				}else {
					didEdit = false;
				}
			}
			
			return rc;
		}
		
	@Override
	public boolean updateThumbnailIfNeeded() {
		
		engine.getGl2jniLib().updateThumbnail();
		saveEffect(effect);
		return true;
	}
	
	@Override
	public void handlePanGesture(MotionEvent event) {
		detector.onTouchEvent(event);
	}
	
	@Override
	public void handleRotationGesture(MotionEvent event) {
		rotateGestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void handleScaleGesture(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
	}

	/**
	 * Each family's video actions; getRandomVideoAction picks one entry uniformly.
	 */
	int[] zombie_video_actions = new int[] {
		56,
		57,
		58,
		60,
		64
	};

	int[] vampire_video_actions = new int[] {
		17,
		18,
		19,
		21,
		22
	};
	
	int[] wolf_video_actions = new int[] {
		20,
		21,
		22,
		34,
		35
	};
	
	int[] clown_video_actions = new int[] {
		82,
		83
	};

	int[] robot_video_actions = new int[] {
		60,
		61,
		62,
		63,
		64
	};
	
	@Override
	public int getRandomVideoAction() { 
	
		final int monster_type = monster_effect / 10;
		Random rand = new Random();
		switch(monster_type) {
			case ZOMBIE0:
			case ZOMBIE1 / 10:
			case ZOMBIE2 / 10:
			case INSECT / 10:
			case GHOUL / 10:
			case CYCLOPS / 10:
			case BRIDE / 10:
			case DEMON / 10: {
				return zombie_video_actions[rand.nextInt(zombie_video_actions.length)];
			}
			case VAMPIRE / 10:
			case MEDUSA / 10: {
				return vampire_video_actions[rand.nextInt(vampire_video_actions.length)];
			}
			case WOLF / 10: {
				return wolf_video_actions[rand.nextInt(wolf_video_actions.length)];
			}
			case CLOWN / 10: {
				return clown_video_actions[rand.nextInt(clown_video_actions.length)];
			}
			case PUPPET / 10: {
				return 92;
			}
			case DEVIL / 10: {
				return 91;
			}
			case GHOST / 10: {
				return 90;
			}
			case ROBOT / 10: {
				return robot_video_actions[rand.nextInt(robot_video_actions.length)];
			}
			case ALIEN / 10: {
				return 94;
			}
			case LIGHTNINGDEMON / 10: {
				return 93;
			}
			default: {
				return NONE_ACTION_INDEX;
			}
		}
	}
	
	@Override
	public void setCurrentVideoParameters(final int video_action) {

		currentVideoLength = 6000;
		currentVideoDelay = 0;
		
		switch(video_action) {
			case 64: {
				currentVideoLength = 10000;
				break;
			}
			case 70: {
				currentVideoLength = 12500;
				currentVideoDelay = 0;
				break;
			}
			case 71: {
				currentVideoLength = 12500;
				currentVideoDelay = 0;
				break;
			}
			case 72: {
				currentVideoLength = 12500;
				currentVideoDelay = 0;
				break;
			}
			case 73: {
				currentVideoLength = 20000;
				currentVideoDelay = 0;
				break;
			}
			case 74: {
				currentVideoLength = 19500;
				currentVideoDelay = 0;
				break;
			}
			case 75: {
				currentVideoLength = 21700;
				currentVideoDelay = 0;
				break;
			}
			case 82: {
				currentVideoLength = 5800;
				currentVideoDelay = 0;
				break;
			}
			case 83: {
				currentVideoLength = 6500;
				currentVideoDelay = 0;
				break;
			}
			case 90: {
				currentVideoLength = 5000;
				currentVideoDelay = 0;
				break;
			}
			case 91: {
				currentVideoLength = 3500;
				currentVideoDelay = 0;
				break;
			}
			case 92: {
				currentVideoLength = 12000;
				currentVideoDelay = 0;
				break;
			}
			case 93: {
				currentVideoLength = 9000;
				currentVideoDelay = 0;
				break;
			}
			case 94: {
				currentVideoLength = 8500;
				currentVideoDelay = 0;
				break;
			}
		}
	}
	
	@Override
	public String getVideoSoundPath(final int video_action) {
		String sound_id = "";
		
		// the wolf, the robot and the zombie-family looks each read their own table; the vampire
		// table is read by every type but the wolf
		if(ALAppController.currentMonsterType != WOLF / 10) {
			if(ALAppController.currentMonsterType != VAMPIRE / 10 && ALAppController.currentMonsterType != MEDUSA / 10) {
				if(ALAppController.currentMonsterType != ROBOT / 10) {
					switch(video_action) {
						case NONE_ACTION_INDEX: {
							sound_id = "zombify_idle_video";
							break;
						}
						case 56: {
							sound_id = "zombify_meat";
							break;
						}
						case 57: {
							sound_id = "zombify_teeth";
							break;
						}
						case 58: {
							sound_id = "zombify_tongue";
							break;
						}
						case 60: {
							sound_id = "zombify_reveala";
							break;
						}
						case 64: {
							sound_id = "zombify_frenzya";
							break;
						}
						case 70: {
							sound_id = "zombify_gunshot_gun_video";
							break;
						}
						case 71: {
							sound_id = "zombify_gunshot_shotgun_video";
							break;
						}
						case 72: {
							sound_id = "zombify_gunshot_machinegun_video";
							break;
						}
						case 73: {
							sound_id = "zombify_electrocution_video";
							break;
						}
						case 74: {
							sound_id = "zombify_fire_video";
							break;
						}
						case 75: {
							sound_id = "zombify_piranha_video";
							break;
						}
						case 82: {
							sound_id = "monsterify_joker_laugh01";
							break;
						}
						case 83: {
							sound_id = "monsterify_joker_laugh02";
							break;
						}
						case 90: {
							sound_id = "monsterify_ghost_puke_video";
							break;
						}
						case 91: {
							sound_id = "monsterify_devil_tongue_video";
							break;
						}
						case 92: {
							sound_id = "monsterify_puppet_bite_video";
							break;
						}
						case 93: {
							sound_id = "monsterify_lighting_demon_video";
							break;
						}
						case 94: {
							sound_id = "monsterify_alien_video";
							break;
						}
					}
				} else {
					switch(video_action) {
						case 60: {
							sound_id = "robotify_reveala";
							break;
						}
						case 61: {
							sound_id = "robotify_revealb";
							break;
						}
						case 62: {
							sound_id = "robotify_revealc";
							break;
						}
						case 63: {
							sound_id = "robotify_reveald";
							break;
						}
						case 64: {
							sound_id = "robotify_frenzya";
							break;
						}
					}
				}
			}
			switch(video_action) {
				case 17: {
					sound_id = "reveala22050m";
					break;
				}
				case 18: {
					sound_id = "tongue22050m";
					break;
				}
				case 19: {
					sound_id = "flick_open22050m";
					break;
				}
				case 21: {
					sound_id = "growla22050m";
					break;
				}
				case 22: {
					sound_id = "growlb22050m";
					break;
				}
			}
		} else {
			switch(video_action) {
				case 20: {
					sound_id = "wolf_revealb22050m";
					break;
				}
				case 21: {
					sound_id = "wolf_revealc22050m";
					break;
				}
				case 22: {
					sound_id = "wolf_reveald22050m";
					break;
				}
				case 34: {
					sound_id = "wolf_growla22050m";
					break;
				}
				case 35: {
					sound_id = "wolf_growlb22050m";
					break;
				}
			}
		}
		
		// For example, a wolf with action 34 gives the blazar path followed by
		// "videosound/wolf_growla22050m.mp4".
		return DataManager.getBlazarPath() + "videosound/" + sound_id + ".mp4";
	}
	
	@Override
	public Bitmap getPixels(int x, int y, int w, int h, GL10 gl) {
		
		Bitmap b = GLSnapshotHelper.savePixels(x, y, w, h, gl);
		Bitmap waterMark = BitmapFactory.decodeResource(ApptlyApplication.context().getResources(), R.drawable.watermark);
		
		Bitmap blendedBitmap = null;
		if (waterMark != null) {
			blendedBitmap = GLSnapshotHelper.savePixels(x, y, w, h, gl, b, waterMark);
		} else {
			blendedBitmap = b;
		}
		
		return blendedBitmap;
	}
	
	@Override
	public void effectRadioButtonTapped() {
		// Sounds and native events stop before the base class handles the tap, just as they do in
		// setEffect.
		SoundEffects.stopSound();
		engine.getGl2jniLib().stopAllEvents();
		super.effectRadioButtonTapped();
	}
	
	/**
	 * Logs "select_content" with the content type and item name that setEffect last stored in the
	 * static fields.
	 */
	class LogContentSelectionTask implements Runnable {
		@Override
		public void run() {
			Bundle params = new Bundle();
			params.putString("content_type", ALAppController.currentContentType);
			params.putString("item_name", ALAppController.currentContentName);
			ALAppController.logEvent(mContext, "select_content", params);
		}
	}
	/**
	 * Puts the word-of-mouth link on the clipboard as plain text labelled "Your link".
	 */
	class CopyLinkClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ClipboardManager clipboard = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Your link",
					ALAppController.getTapstreamWoMLink());
			clipboard.setPrimaryClip(clip);
		}

	}
	@Override
	public void postEdit() {
		
		// Only DEMON (1100) restarts its fire after an edit; LIGHTNINGDEMON (1300) does not.
		if(monster_effect == DEMON) {
			engine.getGl2jniLib().demonFireStart();
		}
	}
}
