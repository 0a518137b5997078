/*
 * Builds a Model by reflection. The name of the implementing class is read from a string resource,
 * and then a public constructor whose parameter list matches is invoked. load passes only the
 * context and model path. create also passes an input image, face vectors, an effect and a male
 * flag. A lookup or construction failure reaches the caller as one of the declared checked
 * reflection exceptions.
 */
package ly.appt.blazar;

import android.content.Context;
import android.graphics.Bitmap;

import com.heavendevils.monster.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

public class AppModelFactory {
	private static Class<?> getModelImplementation(Context context) throws ClassNotFoundException {
		return Class.forName(context.getResources().getString(R.string.blazar_model_implementation));
	}

	public static Model load(final Context context, final String modelPath) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Class<?> modelClass = getModelImplementation(context);
		// getConstructor finds only public constructors, so the configured class must declare a
		// public (Context, String) constructor or NoSuchMethodException is thrown.
		Constructor<?> modelConstructor = modelClass.getConstructor(Context.class, String.class);
		// The cast throws ClassCastException if the configured class is not a Model.
		return (Model) modelConstructor.newInstance(context, modelPath);
	}
	
	public static Model create(final Context context, final String modelPath, final Bitmap inputImage, FaceVectors vectors, Effect effect, boolean isMale) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Class<?> modelClass = getModelImplementation(context);
		// boolean.class matches only a primitive boolean parameter, not a Boolean one.
		Constructor<?> modelConstructor = modelClass.getConstructor(Context.class, String.class, Bitmap.class, FaceVectors.class, Effect.class, boolean.class);
		return (Model) modelConstructor.newInstance(context, modelPath, inputImage, vectors, effect, isMale);
	}
}
