package ly.appt.model;

/**
 * Thrown by the purchase methods of an effect that is free, so has no SKU or purchase state.
 */
public class FreeEffectException extends Exception {
}
