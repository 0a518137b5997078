/*
 * Describes one free effect by implementing Effect directly: a button drawable, an empty title and
 * SKU, and the MonsterfyModel.GHOST mode returned whatever the selection flag.
 */
package ly.appt.monsterfy.effects;

import com.heavendevils.monster.R;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

@SuppressWarnings("UnusedDeclaration")
public class Ghost implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_ghost_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getEffectMode(boolean selected) {
        return MonsterfyModel.GHOST;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public double getPrice() {
        return 0;
    }

    @Override
    public String getSKU() {
        return "";
    }

    /**
     * No purchase state is kept here; both isPurchased and setPurchased always throw
     * FreeEffectException, so a caller has to test isFree first or handle the exception.
     */
    @Override
    public boolean isPurchased() throws FreeEffectException {
        throw new FreeEffectException();
    }

    @Override
    public void setPurchased(boolean purchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
