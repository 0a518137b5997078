/*
 * Describes a free Edit entry by implementing Effect directly: the shared selection_circle
 * drawable, a localized title, an empty SKU, and the MonsterfyModel.EDIT mode.
 */
package ly.appt.monsterfy.effects;

import com.heavendevils.monster.R;

import ly.appt.ApptlyApplication;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;

@SuppressWarnings("UnusedDeclaration")
public class Edit implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    @Override
    public String getTitle() {
        return ApptlyApplication.context().getString(R.string.action_edit);
    }

    @Override
    public int getEffectMode(boolean selected) {
        return MonsterfyModel.EDIT;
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
     * No purchase state is kept here; both purchase methods always throw FreeEffectException, so
     * callers test isFree first or handle it.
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
