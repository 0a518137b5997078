package ly.appt.IAB;

import ly.appt.model.Effect;

/**
 * An {@link Effect} that is purchasable through In-app Billing
 */
public abstract class PurchasableEffect implements Effect {

    /**
     * Backs {@link #isPurchased()} and {@link #setPurchased(boolean)}.
     */
    protected boolean mIsPurchased = false;

    /**
     * Filled by a call to the abstract getSKU() from the constructor. This runs before subclass
     * fields are initialized, so it sees their default values.
     */
    protected String mSKU = "";

    public PurchasableEffect() {
        this.mSKU = getSKU();
    }

    @Override
    public boolean isPurchased() {
        return mIsPurchased;
    }

    @Override
    public void setPurchased(boolean isPurchased) {
        this.mIsPurchased = isPurchased;
    }

    @Override
    public abstract String getSKU();
}
