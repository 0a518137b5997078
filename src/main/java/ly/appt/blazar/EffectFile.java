/*
 * Saves a chosen Effect and a male flag to disk with Java serialization, and reads them back. read
 * falls back to a default effect taken from AppEffectFactory when the file is missing or cannot be
 * read. It also writes that default to the same path, so a later read finds it. writeFile writes
 * the object and then the boolean, and read must take them in that same order.
 */
package ly.appt.blazar;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

public class EffectFile {

	public Effect effect;
	protected boolean isMale;
	
	public EffectFile(Effect effect, boolean isMale)
	{
		this.effect = effect;
		this.isMale = isMale;
	}
	
	public Effect getEffect()
	{
		return effect;
	}

	public boolean isMale() {
		return isMale;
	}

	public void writeFile(String path)
	{
		ObjectOutputStream out = null;
		
		File modelFile = new File(path);
		if(modelFile.exists())
			modelFile.delete();
		
		
		try {
			// The Effect instance must be serializable. Any failure here is only logged, so
			// callers are never told that the write did not succeed.
			out = new ObjectOutputStream(new FileOutputStream(modelFile));
			out.writeObject(effect);
			out.writeBoolean(isMale);
			out.flush();
		}
		catch (Exception e) {
			Log.e("EffectFile", "Could not record effect", e);
		}
		finally {
			if(out != null)
				try {
					out.close();
				}
				catch (Exception e) {
					Log.e("EffectFile", "Could not close ObjectOutputStream", e);
				}
		}
	}
	
	private static EffectFile createDefaultEffectFile(String path)
	{
		// Falls back to the last effect when the list has no entry at this index.
		final int defaultEffectIndex = 2;						
		Effect[] allEffects = AppEffectFactory.getEffects();
		// With five effects the index is 2. With two effects it is 1, the last one. With an empty
		// list it is -1, and the array access below throws.
		int effectIndex = (allEffects.length <= defaultEffectIndex) ? allEffects.length -1 : defaultEffectIndex;
		EffectFile newfile = new EffectFile(allEffects[effectIndex], true);
		newfile.writeFile(path);
		return newfile;
	}

	public static EffectFile read(String path) {
		File file = new File(path);

		EffectFile f;
		if (!file.exists()) {
			Log.i("EffectFile", "Could not find an effect file. Setting defaults from Wolfify V1");
			return createDefaultEffectFile(path);
		}

		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			// readObject comes before readBoolean to mirror writeFile. A stored object of another
			// type fails the cast and is handled by the catch below.
			return new EffectFile((Effect) in.readObject(),in.readBoolean());
		} catch (Exception e) {
			Log.e("EffectFile", "Could not read effect file", e);
			// The unreadable file is replaced by the default, which also becomes the return value.
			f = createDefaultEffectFile(path);
		} finally {
			if (fileIn != null) {
				try {
					// Closing the underlying file stream releases the file that the
					// ObjectInputStream wraps.
					fileIn.close();
				} catch (Exception e) {
					Log.e("EffectFile", "Could not close FileInputStream", e);
				}
			}
		}
		return f;
	}
}
