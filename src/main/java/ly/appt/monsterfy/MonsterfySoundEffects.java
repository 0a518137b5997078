/*
 * Maps a numeric sound-effect id to a raw audio resource, based on the monster type in
 * ALAppController.currentMonsterType, and plays it. makeSound runs two switches in sequence. The
 * first fills in a zombify table shared by a group of monster types, and the second applies
 * per-type tables that can replace that choice. Only a nonzero result is handed to the inherited
 * static player, together with the id and the looping flag. A separate instance path plays a
 * resource through one static MediaPlayer that each new call releases and replaces, and
 * stopLaunchSound halts whatever that player holds.
 */
package ly.appt.monsterfy;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.heavendevils.monster.R;

import java.io.IOException;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.SoundEffects;

/**
 * Adds monster-specific id tables on top of SoundEffects and overrides its launch-sound stop. The
 * id constants below are package-private, so only this package can refer to them by name.
 */
public class MonsterfySoundEffects extends SoundEffects {
	/**
	 * The context argument is not stored; playback later fetches the application context from
	 * ApptlyApplication instead.
	 */
	public MonsterfySoundEffects(Context ctx) {
		super();
	}
	/**
	 * The joker laughs are 48 and 49, just after the puke range, so they do not clash with it.
	 */
	static final int MONSTERIFY_JOKER_LAUGH1_SE = 40 + 8;
	/**
	 * 41 + 8 = 49 for the second laugh; both laugh ids are matched only when the monster type is
	 * 100.
	 */
	static final int MONSTERIFY_JOKER_LAUGH2_SE = 41 + 8;
	/**
	 * The puke sequence uses the consecutive ids 40 through 47, and types 40 and 50 map those same
	 * eight ids to different clip sets.
	 */
	static final int MONSTERIFY_PUKE_START_SE = 40;
	static final int MONSTERIFY_PUKE_MIDDLE1_SE = 41;
	static final int MONSTERIFY_PUKE_MIDDLE2_SE = 42;
	static final int MONSTERIFY_PUKE_MIDDLE3_SE = 43;
	static final int MONSTERIFY_PUKE_MIDDLE4_SE = 44;
	static final int MONSTERIFY_PUKE_MIDDLE5_SE = 45;
	static final int MONSTERIFY_PUKE_MIDDLE6_SE = 46;
	/**
	 * Derived from the first joker laugh, so 48 - 1 = 47 closes the puke range; moving the joker
	 * ids moves this end id with them.
	 */
	static final int MONSTERIFY_PUKE_END_SE = MONSTERIFY_JOKER_LAUGH1_SE-1;
	/**
	 * 44 + 31 = 75, the same number the shared table maps to the zombify tongue clip, so only the
	 * type 60 table turns it into the finger-eating clip.
	 */
	static final int DEADYOURSELF_EATING_FINGER_SE =  44 + 31;
	
	/**
	 * Play the audio file mapped to the given id for the current monster type
	 * 
	 * @param id Value used to identify the sfx
	 */
	public static void makeSound(int id, boolean looping) {
		// invalid value, needed to know when a valid value has been selected
		int sound = 0;
		
		// zombify sounds shared by several monster types
		switch (ALAppController.currentMonsterType) {
		// Types in this group start from the shared zombify table. Types 10, 20, 100, 120 and 150
		// skip it and depend on the second switch alone.
		case 0:
		case 1:
		case 2:
		case 30:
		case 40:
		case 50:
		case 60:
		case 70:
		case 80:
		case 90:
		case 110:
		case 130:
		case 140:
			// Every id from 73 to 88, plus 11, has an entry here; any other id leaves sound at 0
			// after this pass.
			switch (id) {
			case 11:
				sound = R.raw.zombify_forehead;
				break;
			case 74:
				sound = R.raw.zombify_teeth;
				break;
			case 83:
				sound = R.raw.zombify_teethb;
				break;
			case 84:
				sound = R.raw.zombify_teethc;
				break;
			case 85:
				sound = R.raw.zombify_teethd;
				break;
			case 86:
				sound = R.raw.zombify_teethe;
				break;
			case 87:
				sound = R.raw.zombify_teethf;
				break;
			case 88:
				sound = R.raw.zombify_teethg;
				break;
			case 73:
				sound = R.raw.zombify_meat;
				break;
			case 75:
				sound = R.raw.zombify_tongue;
				break;
			case 76:
				sound = R.raw.zombify_fangin;
				break;
			case 77:
				sound = R.raw.zombify_reveala;
				break;
			case 78:
				sound = R.raw.zombify_revealb;
				break;
			case 79:
				sound = R.raw.zombify_revealc;
				break;
			case 80:
				sound = R.raw.zombify_reveald;
				break;
			case 81:
				sound = R.raw.zombify_frenzya;
				break;
			case 82:
				sound = R.raw.zombify_idle;
				break;
			}
			break;
		}

		// sounds can be different depending on monster type.
		// Each type's own table overrides the shared one above.
		switch (ALAppController.currentMonsterType) {
			// Because this switch runs after the shared one, any id it matches replaces the shared
			// choice. For example, with type 60 and id 75 the first pass picks the zombify tongue
			// clip and this pass swaps in the finger-eating clip. Types not listed here, such as
			// 70, keep the shared result unchanged.
			case 0:
			case 1:
			case 2:
				// For types 0 to 2, ids 34 to 42 are fire clips, 43 to 49 and 56 are piranha
				// clips, and 89 to 97 are gunshot clips; none of them overlaps the shared ids 73
				// to 88.
				switch (id) {
				case 89:
					sound = R.raw.zombify_gunshot_gun;
					break;
				case 90:
					sound = R.raw.zombify_gunshot_exp;
					break;
				case 91:
					sound = R.raw.zombify_gunshot_shotgun;
					break;
				case 92:
					sound = R.raw.zombify_gunshot_shotgunexp;
					break;
				case 93:
					sound = R.raw.zombify_gunshot_machinegun;
					break;
				case 94:
					sound = R.raw.zombify_gunshot_machinegun2;
					break;
				case 95:
					sound = R.raw.zombify_gunshot_machinegunexp;
					break;
				case 96:
					sound = R.raw.zombify_gunshot_cartridge;
					break;
				case 97:
					sound = R.raw.zombify_gunshot_cartridge2;
					break;
				case 43:
					sound = R.raw.zombify_piranha_water_in;
					break;
				case 44:
					sound = R.raw.zombify_piranha_bitea;
					break;
				case 45:
					sound = R.raw.zombify_piranha_biteb;
					break;
				case 46:
					sound = R.raw.zombify_piranha_througha;
					break;
				case 47:
					sound = R.raw.zombify_piranha_throughb;
					break;
				case 48:
					sound = R.raw.zombify_piranha_bite_all;
					break;
				case 49:
					sound = R.raw.zombify_piranha_water_out;
					break;
				case 56:
					sound = R.raw.zombify_piranha_water_loop;
					break;
				case 34: {
					sound = R.raw.zombify_fire_firea;
					break;
				}
				case 35: {
					sound = R.raw.zombify_fire_fireb;
					break;
				}
				case 36: {
					sound = R.raw.zombify_fire_firec;
					break;
				}
				case 37: {
					sound = R.raw.zombify_fire_burn;
					break;
				}
				case 38: {
					sound = R.raw.zombify_fire_breaka;
					break;
				}
				case 39: {
					sound = R.raw.zombify_fire_breakb;
					break;
				}
				case 40: {
					sound = R.raw.zombify_fire_breakc;
					break;
				}
				case 41: {
					sound = R.raw.zombify_fire_breakd;
					break;
				}
				case 42: {
					sound = R.raw.zombify_fire_exp;
					break;
				}
				}
				break;
			// Type 10 is absent from the shared group, so every id it plays, including 11, comes
			// from this table alone.
			case 10:
				switch (id) {
				case 11:
					sound = R.raw.forehead22050m;
					break;
				case 14:
					sound = R.raw.wolf_reveala22050m;
					break;
				case 17:
					sound = R.raw.wolf_revealb22050m;
					break;
				case 18:
					sound = R.raw.wolf_revealc22050m;
					break;
				case 19:
					sound = R.raw.wolf_reveald22050m;
					break;
				case 24:
					sound = R.raw.idol_loop22050m;
					break;
				case 49:
					sound = R.raw.wolf_growla22050m;
					break;
				case 50:
					sound = R.raw.wolf_growlb22050m;
					break;
				case 51:
					sound = R.raw.wolf_growlc22050m;
					break;
				case 52:
					sound = R.raw.wolf_fullmoon_start;
					break;
				case 53:
					sound = R.raw.wolf_crack01;
					break;
				case 54:
					sound = R.raw.wolf_crack02;
					break;
				case 55:
					sound = R.raw.wolf_crack03;
					break;
				case 56:
					sound = R.raw.wolf_breath;
					break;
				case 57:
					sound = R.raw.wolf_yelp22050m;
					break;
				case 58:
					sound = R.raw.wolf_fullmoon_loop;
					break;
				case 59:
					sound = R.raw.wolf_fullmoon_end;
					break;
				}
				break;
			// Type 20 likewise relies on this table only; here ids 40 to 44 are explosion-morph
			// clips rather than the puke sequence.
			case 20:
				switch(id) {
				case 14:{
					sound = R.raw.reveala22050m;
					break;
				}
				case 17:
					sound = R.raw.revealb22050m;
					break;
				case 11:{
					sound = R.raw.forehead22050m;
					break;
				}
				case 18:
					sound = R.raw.growla22050m;
					break;
				case 19:
					sound = R.raw.growlb22050m;
					break;
				case 15:
					sound = R.raw.tongue22050m;
					break;
				case 16:
					sound = R.raw.flick_open22050m;
					break;
				case 20:
					sound = R.raw.flick_close22050m;
					break;
				case 21:
					sound = R.raw.burn22050m;
					break;
				case 22:
					sound = R.raw.rebirth22050m;
					break;
				case 23:
					sound = R.raw.burnb22050m;
					break;
				case 25:
					sound = R.raw.black_smokea22050m;
					break;
				case 26:
					sound = R.raw.black_smokeb22050m;
					break;
				case 24:
					sound = R.raw.idol_loop22050m;
					break;
				case 40:
					sound = R.raw.exp_morpha22050m;
					break;
				case 41:
					sound = R.raw.exp_morphb22050m;
					break;
				case 42:
					sound = R.raw.exp_morphc22050m;
					break;
				case 43:
					sound = R.raw.exp_explosion22050m;
					break;
				case 44:
					sound = R.raw.exp_goodrop22050m;
					break;
				case 45:
					sound = R.raw.silver_cross_burn;
					break;
				case 46:
					sound = R.raw.holy_water_burn;
					break;
				}
				break;
				
			// Id 40 resolves to the creation thunder for these three types, whereas types 0 to 2
			// map the same id to a fire clip.
			case 30:
			case 80:
			case 90:
				switch (id) {
				case 30:
					sound = R.raw.zombify_electrocution_bolta;
					break;
				case 31:
					sound = R.raw.zombify_electrocution_boltb;
					break;
				case 32:
					sound = R.raw.zombify_electrocution_boltc;
					break;
				case 40:
					sound = R.raw.frankify_creation_thunder;
					break;
				case 41:
					sound = R.raw.frankify_creation_thunder_loop;
					break;
				}
				break;
				
			// Ids 40 to 47 here match constants, not literals.
			case 40:
				switch(id){
					case MONSTERIFY_PUKE_START_SE:
						sound =R.raw.monsterify_ghost_puke00;
						break;
					case MONSTERIFY_PUKE_MIDDLE1_SE:
						sound =R.raw.monsterify_ghost_puke01;
						break;
					case MONSTERIFY_PUKE_MIDDLE2_SE:
						sound =R.raw.monsterify_ghost_puke02;
						break;
					case MONSTERIFY_PUKE_MIDDLE3_SE:
						sound =R.raw.monsterify_ghost_puke03;
						break;
					case MONSTERIFY_PUKE_MIDDLE4_SE:
						sound =R.raw.monsterify_ghost_puke04;
						break;
					case MONSTERIFY_PUKE_MIDDLE5_SE:
						sound =R.raw.monsterify_ghost_puke05;
						break;
					case MONSTERIFY_PUKE_MIDDLE6_SE:
						sound =R.raw.monsterify_ghost_puke06;
						break;
					case MONSTERIFY_PUKE_END_SE:
						sound =R.raw.monsterify_ghost_puke07;
						break;
					default:
						break;
				}
				break;
			// Same eight ids as type 40, resolving to the devil tongue clips instead.
			case 50:
				switch (id) {
					case MONSTERIFY_PUKE_START_SE:
						sound =R.raw.monsterify_devil_tongue00;
						break;
					case MONSTERIFY_PUKE_MIDDLE1_SE:
						sound =R.raw.monsterify_devil_tongue01;
						break;
					case MONSTERIFY_PUKE_MIDDLE2_SE:
						sound =R.raw.monsterify_devil_tongue02;
						break;
					case MONSTERIFY_PUKE_MIDDLE3_SE:
						sound =R.raw.monsterify_devil_tongue03;
						break;
					case MONSTERIFY_PUKE_MIDDLE4_SE:
						sound =R.raw.monsterify_devil_tongue04;
						break;
					case MONSTERIFY_PUKE_MIDDLE5_SE:
						sound =R.raw.monsterify_devil_tongue05;
						break;
					case MONSTERIFY_PUKE_MIDDLE6_SE:
						sound =R.raw.monsterify_devil_tongue06;
						break;
					case MONSTERIFY_PUKE_END_SE:
						sound =R.raw.monsterify_devil_tongue07;
						break;
					default:
						break;
				}
				break;
			// Id 75 is the finger-eating sound.
			case 60:
				switch (id){
					case DEADYOURSELF_EATING_FINGER_SE:
						sound = R.raw.puppet_eating_finger;
						break;
					// Ids 100 to 104 are snowball clips, reachable only while the monster type is
					// 60.
					case 100:
						sound = R.raw.santify_snowball_balla;
						break;
					case 101:
						sound = R.raw.santify_snowball_ballb;
						break;
					case 102:
						sound = R.raw.santify_snowball_ballc;
						break;
					case 103:
						sound = R.raw.santify_snowball_balld;
						break;
					case 104:
						sound = R.raw.santify_snowball_balle;
						break;
				}
				break;
			// Type 100 is outside the shared group, so only ids 48 and 49 make a sound; any other
			// id leaves sound at 0 and nothing plays.
			case 100:
				switch(id)	{
					case MONSTERIFY_JOKER_LAUGH1_SE:
						sound =R.raw.monsterify_joker_laugh01;
						break;
					case MONSTERIFY_JOKER_LAUGH2_SE:
						sound =R.raw.monsterify_joker_laugh02;
						break;
				}
				break;
			case 110:
				switch (id) {
					case 34:
						sound = R.raw.zombify_fire_firea;
						break;
					case 35:
						sound = R.raw.zombify_fire_fireb;
						break;
					case 36:
						sound = R.raw.zombify_fire_firec;
						break;
				}
				break;
			// Type 120 reuses the reveal, growl, tongue and flick clips of type 20 plus the
			// fire-break clips of types 0 to 2, without the shared table.
			case 120:
				switch (id) {
				case 15:
					sound = R.raw.tongue22050m;
					break;
				case 11:
					sound = R.raw.forehead22050m;
					break;
				case 14:
					sound = R.raw.reveala22050m;
					break;
				case 17:
					sound = R.raw.revealb22050m;
					break;
				case 18:
					sound = R.raw.growla22050m;
					break;
				case 19:
					sound = R.raw.growlb22050m;
					break;
				case 16:
					sound = R.raw.flick_open22050m;
					break;
				case 20:
					sound = R.raw.flick_close22050m;
					break;
				case 38:
					sound = R.raw.zombify_fire_breaka;
					break;
				case 39:
					sound = R.raw.zombify_fire_breakb;
					break;
				case 40:
					sound = R.raw.zombify_fire_breakc;
					break;
				case 41:
					sound = R.raw.zombify_fire_breakd;
					break;
				case 42:
					sound = R.raw.zombify_fire_exp;
					break;
				case 24:
					sound = R.raw.idol_loop22050m;
					break;
				}
				break;
			case 130:
				switch (id) {
					// Id 41 matches the thunder loop that types 30, 80 and 90 use for the same id.
					case 41:{
						sound = R.raw.frankify_creation_thunder_loop;
						break;
					}
					case 42:{
						sound = R.raw.monsterify_lighting_bolt_loop;
						break;
					}
				}
				break;
			case 140:
				switch(id){
					case 43:
						sound = R.raw.monsterify_alien_noise00;
						break;
					case 44:
						sound = R.raw.monsterify_alien_noise01;
						break;
				}
				break;
		// Type 150 is in this switch but not in the shared group. It carries its own robotify
		// versions of the shared ids 11 and 73 to 88, plus ids 46, 89 and 93 to 95.
		case 150:{
			switch (id) {
			case 11:
				sound = R.raw.robotify_forehead;
				break;
			case 74:
				sound = R.raw.robotify_teeth;
				break;
			case 83:
				sound = R.raw.robotify_teethb;
				break;
			case 84:
				sound = R.raw.robotify_teethc;
				break;
			case 85:
				sound = R.raw.robotify_teethd;
				break;
			case 86:
				sound = R.raw.robotify_teethe;
				break;
			case 87:
				sound = R.raw.robotify_teethf;
				break;
			case 88:
				sound = R.raw.robotify_teethg;
				break;
			case 73:
				sound = R.raw.robotify_meat;
				break;
			case 75:
				sound = R.raw.robotify_tongue;
				break;
			case 76:
				sound = R.raw.robotify_fangin;
				break;
			case 77:
				sound = R.raw.robotify_reveala;
				break;
			case 78:
				sound = R.raw.robotify_revealb;
				break;
			case 79:
				sound = R.raw.robotify_revealc;
				break;
			case 80:
				sound = R.raw.robotify_reveald;
				break;
			case 81:
				sound = R.raw.robotify_frenzya;
				break;
			case 82:
				sound = R.raw.robotify_idle;
				break;
			case 89:
				sound = R.raw.robotify_iris;
				break;
			case 93:
				sound = R.raw.robotify_action1;
				break;
			case 94:
				sound = R.raw.robotify_action2;
				break;
			case 95:
				sound = R.raw.robotify_action3;
				break;
			case 46:{
				sound = R.raw.robotify_battle_bg;
				break;
			}
			}
			break;
		}
		}
		// An id with no entry for the current type falls through both switches and produces no
		// playback. The caller's id is forwarded alongside the resource, not replaced by it.
		if (sound != 0) {
			SoundEffects.playSound(ApptlyApplication.context(), sound, id, looping);
		}
	}

	/**
	 * Single player shared by every instance. Each playSound call replaces it, so starting a new
	 * sound cuts off the one before.
	 */
	static MediaPlayer mediaPlayer = null;

	public void playSound(int sound, boolean looping) {
		Context context = ApptlyApplication.context();

		String resourceId = "android.resource://" + context.getPackageName()
						+ "/" + sound;
		Uri soundPath = Uri.parse(resourceId);
		// Releasing frees the earlier player's native resources before its reference is
		// overwritten; without this each call would leave an unreleased player behind.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer != null) {
			// Looping must be set per call because every call starts from a fresh player.
			mediaPlayer.setLooping(looping);
			try {
				mediaPlayer.setDataSource(context, soundPath);
				// prepare blocks the calling thread until the clip is loaded, so start runs only
				// on a ready player.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				// A resource that cannot be opened is logged, and the call returns without
				// playing.
				mediaPlayer.stop();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops but does not release the shared player; the next playSound call releases it before
	 * creating a new one. Nothing happens if no sound has gone through playSound yet.
	 */
	@Override
	public void stopLaunchSound() {

		if (mediaPlayer != null)
			mediaPlayer.stop();
	}
}
