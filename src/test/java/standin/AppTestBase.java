package standin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydara.mmedia.app.MainActivity;
import com.cydara.mmedia.app.fragment.PostDetailsFragment;
import com.cydara.mmedia.app.fragment.PostDetailsPagerFragment;
import com.google.android.gms.ads.AdRequest;

import ie.her.app.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts the stand-in API server and the app for each test, as a user starts it. */
public abstract class AppTestBase {
    protected ApiServer server;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        server = new ApiServer(new File("stubs/data")).start();
        activity = AppRunner.launch();
    }

    @After
    public void stopServer() throws Exception {
        settle(); // lets requests and loaders of this test end within it
        server.stop();
        AdRequest.sFailLoads = false;
    }

    /** Waits until every request, loader and content parse started so far has ended. */
    protected void settle() throws InterruptedException {
        assertTrue("the app is still busy", AppRunner.settle(activity));
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The post list of the fragment with this tag, once its requests have all been answered and it shows them. */
    protected ListView feed(String tag) throws InterruptedException {
        FragmentManager manager = activity.getSupportFragmentManager();
        assertTrue("no fragment " + tag, AppRunner.idleUntil(() -> manager.findFragmentByTag(tag) != null, 5000));
        final ListView list = (ListView) manager.findFragmentByTag(tag).getView().findViewById(R.id.listView_posts);
        assertTrue("no rows in " + tag, AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 20000));
        settle();
        return list;
    }

    protected ListView home() throws InterruptedException {
        return feed("PostListFeaturedFragment");
    }

    /** The text of the view with this id in row i, as the list shows it. */
    protected static CharSequence rowText(ListView list, int i, int id) {
        View view = row(list, i).findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText() : null;
    }

    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the post row showing this title. */
    protected static void tapPost(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.contentEquals(String.valueOf(rowText(list, i, R.id.tv_basic_post_summary)))) {
                list.performItemClick(row(list, i), i, i);
                return;
            }
        }
        fail("no row " + title);
    }

    /** Opens this post from the home list; returns the reader showing it. */
    protected PostDetailsPagerFragment openPost(String title) throws InterruptedException {
        tapPost(home(), title);
        assertTrue(AppRunner.idleUntil(() -> current() != null && current().getView() != null, 10000));
        settle();
        return (PostDetailsPagerFragment) fragment("PostDetailsPagerFragment");
    }

    /** The page of the post reader on screen. */
    protected PostDetailsFragment current() {
        PostDetailsPagerFragment pager = (PostDetailsPagerFragment) fragment("PostDetailsPagerFragment");
        if (pager == null || pager.getView() == null) return null;
        int item = ((android.support.v4.view.ViewPager) pager.getView().findViewById(R.id.pager)).getCurrentItem();
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof PostDetailsFragment && ((PostDetailsFragment) f).getPostDetails().index == item + 1) {
                return (PostDetailsFragment) f;
            }
        }
        return null;
    }

    protected ListView currentPostRows() {
        return (ListView) current().getView().findViewById(R.id.listView);
    }
}
