package ly.appt.IAB.util;

/**
 * Told when an inventory refresh or a consumption has finished.
 */
public interface IABCallback {
    /**
     * No result or failure is passed; it only signals that the work ended.
     */
    void callback();
}
