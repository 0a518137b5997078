/*
 * Builds the effect list once by reading class names from the effects string array resource and
 * creating each one through its public no-argument constructor. The array is then cached in a
 * static field for later calls.
 */
package ly.appt.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.heavendevils.monster.R;

import java.util.ArrayList;
import java.util.List;

import ly.appt.ApptlyApplication;

public class AppEffectFactory
{
    private static Effect[] effects_  = null;

    public static Effect[] getEffects()
    {
        // Once the array is built, every later call returns this same shared instance.
        if(effects_ != null)
        {
            return effects_;
        }

        Context ctx = ApptlyApplication.context();
        Resources r = ctx.getResources();
        String[] effectList = r.getStringArray(R.array.effects);
        List<Effect> effectObjs = new ArrayList<Effect>(10);

        for(String className : effectList)
        {
            try
            {
                Class<?> eClass = Class.forName(className);
                Effect eInstance = (Effect) eClass.getConstructor().newInstance();
                effectObjs.add(eInstance);
            }
            catch(Exception e)
            {
                // A name that fails to load, cast or construct is logged and skipped, so the array
                // can be shorter than the resource list.
                Log.w("AppEffectFactory", "Implementation for Effect " + className + " not found or is not correct", e);
            }
        }

        effects_ = new Effect[effectObjs.size()];
        effectObjs.toArray(effects_);
        return effects_;
    }
}
