/*
 * Loads the effects named in the effects string array resource by reflection, creating each class
 * through its public no-argument constructor. It returns them as an array in resource order.
 */
package ly.appt.monsterfy;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.heavendevils.monster.R;

import java.util.ArrayList;
import java.util.List;

import ly.appt.ApptlyApplication;
import ly.appt.model.Effect;

public class MonsterfyEffectFactory
{
    private static Effect[] effects_  = null;

    public static Effect[] getEffects()
    {
        // The array is rebuilt on every call, so each call returns new Effect instances.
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
                // Entries that can't be loaded, cast to Effect or constructed are logged and
                // dropped.
                Log.w("MonsterEffectFactory", "Implementation for Effect " + className + " not found or is not correct", e);
            }
        }

        effects_ = new Effect[effectObjs.size()];
        effectObjs.toArray(effects_);
        return effects_;
    }
}
