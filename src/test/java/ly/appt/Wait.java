package ly.appt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Lets the main looper and the app's own threads run until a condition holds.
 */
public class Wait {
    public static void until(BooleanSupplier condition) {
        // At most 500 steps of 100 ms: about 50 s of looper time and 10 s of real sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            step(100);
        }
        // Checked once more, so a condition met during the last step still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits until no thread that is not among the given ones runs code of the owner's classes. */
    public static void untilStopped(Set<Thread> before, Class<?> owner) {
        // Threads alive before are ignored; any other thread counts while one of its frames
        // belongs to an inner or anonymous class of owner.
        until(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> !before.contains(thread.getKey())
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$"))));
    }

    /** Lets about ms of app time pass. */
    public static void step(long ms) {
        try {
            // The real sleep gives other threads time to run; it is 20 ms whatever ms is.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
