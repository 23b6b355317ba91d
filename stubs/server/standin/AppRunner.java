/* Part of the stand-in API server's start: runs the main looper until the app has done its work. */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.app.MainActivity;
import com.cydara.mmedia.app.fragment.PostDetailsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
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

    /**
     * Idles the main looper until the app is quiet: no request in flight, no loader or content
     * parse of the activity's fragments running, nothing left for the main looper. Activity may be
     * null. False if that does not come within 20 s.
     */
    public static boolean settle(FragmentActivity activity) throws InterruptedException {
        return idleUntil(() -> quiet(activity == null ? null : activity.getSupportFragmentManager()), 20000);
    }

    private static boolean quiet(FragmentManager fragments) {
        Map<?, ?> inFlight = ReflectionHelpers.getField(
                JoeApplication.getInstance(RuntimeEnvironment.getApplication()).getApiClient(), "mObserversCollection");
        return inFlight.isEmpty() && (fragments == null || !busy(fragments)) && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static boolean busy(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (!fragment.isAdded()) continue;
            if (fragment.getLoaderManager().hasRunningLoaders() || busy(fragment.getChildFragmentManager())
                    || fragment instanceof PostDetailsFragment && ReflectionHelpers.getField(fragment, "mParseTask") != null) {
                return true;
            }
        }
        return false;
    }
}
