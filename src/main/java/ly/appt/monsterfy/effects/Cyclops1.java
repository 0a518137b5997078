/*
 * Supplies the fixed values for one effect choice through PurchasableEffect: the cyclops_02 button
 * drawable, an empty title, the MonsterfyModel.CYCLOPS1 mode, and free at price 0.
 */
package ly.appt.monsterfy.effects;

import com.heavendevils.monster.R;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.monsterfy.MonsterfyModel;

@SuppressWarnings("UnusedDeclaration")
public class Cyclops1 extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_cyclops_02_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getEffectMode(boolean selected) {
        return MonsterfyModel.CYCLOPS1;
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
        return "monsterfy_cyclops";
    }

}
