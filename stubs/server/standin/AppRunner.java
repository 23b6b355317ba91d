/* Part of the stand-in API server's start: runs the main looper until the app has done its work. */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.cydara.mmedia.app.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

public class AppRunner {
    /**
     * Launches the app as a device does: the installed package is signed (Robolectric's package
     * manager has no signatures by itself), then MainActivity starts through JoeApplication.
     */
    public static MainActivity launch() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).signatures = new Signature[] { new Signature("0123456789abcdef") };
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper, while background requests and loaders run, until done holds. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Idles for a while so that every request and loader started so far can finish. */
    public static void settle(long millis) throws InterruptedException {
        idleUntil(() -> false, millis);
    }
}
