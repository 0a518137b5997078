/*
 * Supplies the fixed values for one effect choice through PurchasableEffect: a button drawable, an
 * empty title, the MonsterfyModel.ALIEN mode, free at price 0, and the store SKU
 * "monsterfy_alien".
 */
package ly.appt.monsterfy.effects;

import com.heavendevils.monster.R;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.monsterfy.MonsterfyModel;

@SuppressWarnings("UnusedDeclaration")
public class Alien extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_alien_main_button;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getEffectMode(boolean selected) {
        return MonsterfyModel.ALIEN;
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
        return "monsterfy_alien";
    }

}
