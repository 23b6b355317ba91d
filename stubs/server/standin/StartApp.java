/*
 * The start: the stand-in API server, then the app under Robolectric (the real JoeApplication and
 * MainActivity); prints what the home list shows. Run with: mvn test -Dtest=StartApp
 */
package standin;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydara.mmedia.app.MainActivity;
import com.cydara.mmedia.app.adapter.PostListItem;
import com.cydara.mmedia.app.adapter.PostsListAdapter;

import ie.her.app.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String[] TYPES = { "featured", "mpu ad", "banner ad", "header", "post", "post with header",
            "post with header", "card", "trending", "sticky", "app-only ad" };

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(new File("stubs/data")).start();
        try {
            MainActivity activity = AppRunner.launch();
            final ListView list = (ListView) activity.findViewById(R.id.listView_posts);
            AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 20000);
            AppRunner.settle(activity);
            System.out.println(describe(list));
        } finally {
            server.stop();
        }
    }

    /** One line per row of the home list: its kind and, for posts, the title shown. */
    public static String describe(ListView list) {
        StringBuilder out = new StringBuilder("Home list:\n");
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (!(item instanceof PostListItem)) continue;
            int type = ((PostListItem) item).getType();
            out.append(String.format("%2d %-10s", i, TYPES[type]));
            if (type != PostsListAdapter.TYPE_MPU && type != PostsListAdapter.TYPE_MPU_ONLY_APP) {
                View row = adapter.getView(i, null, list);
                out.append(' ').append(text(row, R.id.tv_basic_post_summary, R.id.tv_header_title));
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static CharSequence text(View row, int... ids) {
        for (int id : ids) {
            View view = row.findViewById(id);
            if (view instanceof TextView) return ((TextView) view).getText();
        }
        return "";
    }
}
