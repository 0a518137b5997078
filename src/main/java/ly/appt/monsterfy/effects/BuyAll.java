/*
 * Supplies a PurchasableEffect entry that uses the shared selection_circle drawable and the
 * literal title "Buy all", marked free at price 0 under the SKU "monsterfy_buyall".
 */
package ly.appt.monsterfy.effects;

import com.heavendevils.monster.R;

import ly.appt.IAB.PurchasableEffect;

@SuppressWarnings("UnusedDeclaration")
public class BuyAll extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    @Override
    public String getTitle() {
        return "Buy all";
    }

    @Override
    public int getEffectMode(boolean selected) {
        // Returns the literal 10000 rather than a MonsterfyModel constant, and ignores the
        // selected flag.
        return 10000;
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
        return "monsterfy_buyall";
    }

}
