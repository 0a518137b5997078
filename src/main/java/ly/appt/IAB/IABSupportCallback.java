package ly.appt.IAB;

/**
 * Told how a purchase flow started by IABSupport ended.
 */
public interface IABSupportCallback {
    /**
     * An unpaid flow ends in error(), as PurchasesTest expects.
     */
    void success();

    void restore();

    void error();
}
