/*
 * Main screen that stacks post-list fragments in R.id.container, driven by a right-hand drawer
 * menu, the logo, search intents and tag or category taps from post cells. Each list is added
 * under a tag from PostListFragment.getFragmentTag; if a fragment with that tag exists the back
 * stack is popped back to it, otherwise a new one is added. Shares go to Facebook, Twitter,
 * WhatsApp, email or a generic chooser and are tracked. Post-detail callbacks are forwarded to the
 * PostDetailsPagerFragment found by tag, while the audio player, Flurry session and interstitial
 * loader follow the activity lifecycle.
 */
package com.cydara.mmedia.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.cydara.mmedia.app.adapter.MenuDrawerAdapter;
import com.cydara.mmedia.app.adapter.OnSideMenuItemSelectedInterface;
import com.cydara.mmedia.app.adapter.PostListItem;
import com.cydara.mmedia.app.ads.InterstitialLoader;
import com.cydara.mmedia.app.fragment.PostDetailsFragment;
import com.cydara.mmedia.app.fragment.PostDetailsPagerFragment;
import com.cydara.mmedia.app.fragment.PostListFeaturedFragment;
import com.cydara.mmedia.app.fragment.PostListFragment;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.utils.AppUtils;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.utils.Utils;
import com.cydara.mmedia.utils.tracker.TrackerHelper;
import com.cydara.mmedia.widgets.holders.OnPostCellItemSelectedInterface;
import com.cydara.mmedia.widgets.holders.OnSocialSelectedInterface;

import io.square1.richtextlib.ui.audio.AudioPlayer;
import io.square1.richtextlib.ui.audio.AudioPlayerHolder;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements OnSideMenuItemSelectedInterface,
    PostDetailsFragment.PostDetailsObserver, OnPostCellItemSelectedInterface, PostDetailsPagerFragment.TriggerInterstitial {
  private static final String TAG = "MainActivity";

  private DrawerLayout mDrawer;
  /**
   * Labels, links and colors come from three parallel string arrays read at the same list
   * position, so they must have equal length and matching order.
   */
  private String[] mDrawerLabels;
  private String[] mDrawerLinks;
  private String[] mDrawerColors;
  private ListView mDrawerListView;
  private MenuItem mSearchMenuOption;
  InterstitialLoader mInterstitialLoader;

  /**
   * URL of a Facebook share still to be completed; saved across recreation under the "share" key
   * and retried in onResume while non-empty, and cleared on a login error.
   */
  private String mPendingShareURL;
  private AudioPlayer mAudioPlayer;
  private CallbackManager callbackManager;
  private ShareDialog shareDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setTitle(R.string.app_name);
    if (savedInstanceState != null) {
      mPendingShareURL = savedInstanceState.getString("share");
    }

    // Audio player lifecycle: onCreate here, then onResume, onPause and onDestroy from the
    // matching activity callbacks.
    mAudioPlayer = new AudioPlayer(this);
    mAudioPlayer.onCreate();

    AppUtils.getCertificateHash(this);

    // Replaced straight away by configureFacebook; it must exist before onActivityResult forwards
    // results to it.
    callbackManager = null;

    configureFacebook();

    initNavigationDrawer();
    initActionBar();
    // Only on a fresh start; after recreation the fragment manager restores the featured list, and
    // adding it again would stack a second copy.
    if (savedInstanceState == null) {
      PostListFeaturedFragment fragment = new PostListFeaturedFragment();
      // Every transaction here uses commitAllowingStateLoss, so a commit after state is saved does
      // not throw but may be lost if the activity is recreated.
      getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "PostListFeaturedFragment").commitAllowingStateLoss();
    }

    mInterstitialLoader = new InterstitialLoader(this);
  }

  private void configureFacebook() {
    callbackManager = CallbackManager.Factory.create();

    shareDialog = new ShareDialog(this);

    // The dialog's result reaches these callbacks only through callbackManager, which is fed from
    // onActivityResult.
    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result result) {

      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onError(FacebookException error) {

      }
    });

    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            Log.i("Activity", "Success!");
          }

          @Override
          public void onCancel() {

          }

          @Override
          public void onError(FacebookException exception) {
            Log.e("Activity", String.format("Error: %s", exception.getLocalizedMessage()));
            // A failed login drops the pending share so onResume stops retrying it.
            mPendingShareURL = null;
          }
        });

  }

  private void initNavigationDrawer() {
    mDrawerLabels = getResources().getStringArray(R.array.menu_label);
    mDrawerLinks = getResources().getStringArray(R.array.menu_info);
    mDrawerColors = getResources().getStringArray(R.array.menu_color);
    mDrawer = (DrawerLayout) findViewById(R.id.main_drawerLayout);
    // Locked closed so the drawer cannot be swiped open; toggleDrawerVisibility still opens and
    // closes it from the menu action, since the lock mode affects only user gestures.
    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    mDrawerListView = (ListView) findViewById(R.id.right_drawer);
    mDrawerListView.setAdapter(new MenuDrawerAdapter(this, mDrawerLabels, mDrawerColors, this));
    mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String social = getString(R.string.menu_label_social);
        // The row whose label equals menu_label_social, ignoring case, does not navigate; every
        // other row does, and the drawer closes in both cases. Color.parseColor throws
        // IllegalArgumentException for a malformed color string.
        if (!social.equalsIgnoreCase(mDrawerLabels[position])) {
          onDrawerMenuItemSelected(position, mDrawerLabels[position], mDrawerLinks[position], Color.parseColor(mDrawerColors[position]));
        }
        Log.i(TAG, "onItemClick: position " + position);
        mDrawer.closeDrawer(mDrawerListView, true);
      }
    });
  }

  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setCustomView(R.layout.view_navigation_bar);
    // The up indicator shows the search icon: tapping it arrives as android.R.id.home in
    // onOptionsItemSelected, which expands the search view.
    actionBar.setHomeAsUpIndicator(R.drawable.search_icon_tint);
    actionBar.setHomeButtonEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayUseLogoEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

    actionBar.getCustomView().findViewById(R.id.iv_av_bar_logo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The logo acts like tapping the first drawer entry.
        onDrawerMenuItemSelected(0, mDrawerLabels[0], mDrawerLinks[0], Color.parseColor(mDrawerColors[0]));
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The Flurry session opened here is closed in onStop, keeping start and end paired.
    FlurryAgent.setCaptureUncaughtExceptions(true);
    FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
  }

  @Override
  protected void onResume() {
    super.onResume();
    mAudioPlayer.onResume();
    // Requested on every resume; whether an ad actually appears is left to InterstitialLoader.
    mInterstitialLoader.show();
    if (!TextUtils.isEmpty(mPendingShareURL)) {
      ensureFacebookSessionOpen(mPendingShareURL);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only written when set, so a restored activity reads null and no retry happens.
    if (mPendingShareURL != null) {
      outState.putString("share", mPendingShareURL);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mAudioPlayer.onPause();
    // Playback in the detail pager is stopped when the activity leaves the foreground; nothing
    // happens if no pager is present.
    PostDetailsPagerFragment frm = (PostDetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("PostDetailsPagerFragment");
    if (frm != null) {
      frm.shouldStopPlayBack();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mAudioPlayer.onDestroy();
    mInterstitialLoader.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      // The query serves as both label and link of the search list. It is added with an unnamed
      // back-stack entry, so tag-based popBackStack calls cannot return to it; only clearBackStack
      // or Back removes it.
      PostListFragment fragment = PostListFragment.newInstance(PostListFragment.PostType.SEARCH, query, query, R.color.main_tint_color);
      clearBackStack();
      getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container, fragment).commitAllowingStateLoss();
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean res = true;
    switch (item.getItemId()) {
      // mSearchMenuOption is set in onCreateOptionsMenu, so this relies on the menu having been
      // created before home is tapped.
      case android.R.id.home:
        mSearchMenuOption.expandActionView();
        res = true;
        break;
      case R.id.action_menu:
        toggleDrawerVisibility();
        res = true;
        break;
      default:
        res = super.onOptionsItemSelected(item);
        break;
    }

    return res;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    // Associate searchable configuration with the SearchView
    mSearchMenuOption = menu.findItem(R.id.action_search);

    // Hidden from the bar; the search view is still opened by expandActionView from the home
    // button.
    mSearchMenuOption.setVisible(false);

    SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuOption);
    // The support SearchView's own text field; the color is applied only when the view is found.
    int textViewId = android.support.v7.appcompat.R.id.search_src_text;
    TextView searchText = (TextView) searchView.findViewById(textViewId);
    if (searchText != null) searchText.setTextColor(getResources().getColor(R.color.navbar_tint_color));

    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setIconifiedByDefault(true); // Iconify the widget by default
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards results so the Facebook share and login callbacks registered in configureFacebook
    // are invoked.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  private void toggleDrawerVisibility() {
    if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
      mDrawer.closeDrawer(Gravity.RIGHT);
    } else {
      mDrawer.openDrawer(Gravity.RIGHT);
    }
  }

  private void closeDrawer() {
    if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
      mDrawer.closeDrawer(Gravity.RIGHT);
    }
  }

  @Override
  public void onDrawerMenuItemSelected(int position, String label, String uri, int color) {
    closeDrawer();

    PostListFragment.PostType type = PostListFragment.PostType.SLUG;
    String link = uri;

    // Links have the form "type/value", split at the first slash: for "category/news" the type is
    // "category" and the list link is "news". A link without a slash opens PageSlugActivity
    // instead of a list.
    int pos = uri.indexOf('/');
    if (pos < 0) {
      PageSlugActivity.startActivity(this, label, uri);
      return;
    }

    if (pos >= 0) {
      String sType = uri.substring(0, pos);
      link = uri.substring(pos + 1);
      // Prefixes compare case-insensitively; an unknown prefix keeps the SLUG default with the
      // text after the slash as link.
      if ("category".equalsIgnoreCase(sType)) {
        type = PostListFragment.PostType.CATEGORY;
      } else if ("tag".equalsIgnoreCase(sType)) {
        type = PostListFragment.PostType.TAG;
      } else if ("slug".equalsIgnoreCase(sType)) {
        type = PostListFragment.PostType.SLUG;
      } else if ("menu".equalsIgnoreCase(sType)) {
        type = PostListFragment.PostType.HOME;
        // Clearing the back stack leaves only the featured list, which was added in onCreate
        // without a back-stack entry, so this returns home.
        clearBackStack();
        // special case: menu goes back home
        return;
      }
    }

    String fragmentTag = null;
    if (type == PostListFragment.PostType.HOME) {
      fragmentTag = "PostListFeaturedFragment";
    } else {
      fragmentTag = PostListFragment.getFragmentTag(type, label, link);
    }
    // popBackStack with flags 0 pops every entry above the one named fragmentTag and keeps that
    // entry, bringing the existing list back. Otherwise the stack is emptied and the new list is
    // added under a back-stack entry named by its tag, so a later pick can find it.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    if (fragment != null) {
      getSupportFragmentManager().popBackStack(fragmentTag, 0);
    } else {
      clearBackStack();
      fragment = PostListFragment.newInstance(type, label, link, color);
      getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragmentTag).
          addToBackStack(fragmentTag).commitAllowingStateLoss();
    }
  }

  private void onFacebookShare(String url, String title, String summary, int locationId) {
    // Uses the share dialog when ShareDialog reports it can show link content; otherwise the URL
    // is handed to ensureFacebookSessionOpen.
    if (ShareDialog.canShow(ShareLinkContent.class)) {
      ShareLinkContent linkContent = new ShareLinkContent.Builder()
          .setContentTitle(title)
          .setContentUrl(Uri.parse(url))
          .build();

      shareDialog.show(linkContent);
    } else {
      ensureFacebookSessionOpen(url);
    }
  }

  private void ensureFacebookSessionOpen(String mPendingShareURL) {

  }

  @Override
  public void onSocialSelected(View v, int socialType, String title, String path, int locationId) {
    String baseUrl = getString(R.string.base_web_url);
    // The share URL is the base_web_url resource with path appended only when non-empty; a null or
    // empty path shares the site itself.
    String uri = baseUrl;
    if ((path != null) && (path.length() > 0)) {
      uri = uri + path;
    }

    switch (socialType) {
      case OnSocialSelectedInterface.SOCIAL_FACEBOOK:
        onFacebookShare(uri, title, path, locationId);
        // locationId must be a string resource id: it is passed to getString for tracking and, for
        // email, compared with social_location_side_menu.
        TrackerHelper.trackSharePost(uri, getString(R.string.social_facebook), getString(locationId));
        break;
      case OnSocialSelectedInterface.SOCIAL_TWITTER:
        Utils.launchTwitterIntentForUri(this, title, uri);
        TrackerHelper.trackSharePost(uri, getString(R.string.social_twitter), getString(locationId));
        break;
      case OnSocialSelectedInterface.SOCIAL_WHATSAPP:
        Utils.launchWhatsAppIntent(this, getString(R.string.social_whatsapp_chooser, getString(R.string.app_name)), title + " - " + uri);
        TrackerHelper.trackSharePost(uri, getString(R.string.social_whatsapp), getString(locationId));
        break;
      case OnSocialSelectedInterface.SOCIAL_EMAIL:
        String subject = getString(R.string.social_email_subject, getString(R.string.app_name));
        String body = String.format(getString(R.string.social_email_body_main), uri, title);
        // Shares started from the side menu use the site-share subject instead of the per-post
        // one.
        if (R.string.social_location_side_menu == locationId) {
          subject = getString(R.string.social_email_subject_site_share, getString(R.string.app_name));
        }
        Utils.launchEmailIntent(this, getString(R.string.social_email_chooser, getString(R.string.app_name)), "", subject, body, false);
        TrackerHelper.trackSharePost(uri, getString(R.string.social_email), getString(locationId));
        break;
    }
  }

  public void onFragmentInteraction(Uri uri) {
  }

  @Override
  public void onTagSelected(View v, Tag tag) {
    // Unlike onCategorySelected, a new tag list is added on top of the current stack without
    // clearing it, so Back returns to the previous list.
    String fragmentTag = PostListFragment.getFragmentTag(PostListFragment.PostType.TAG, tag.name, tag.uri);
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    if (fragment != null) {
      getSupportFragmentManager().popBackStack(fragmentTag, 0);
    } else {
      fragment = PostListFragment.newInstance(PostListFragment.PostType.TAG, tag.name, tag.uri, R.color.main_tint_color);
      getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragmentTag).
          addToBackStack(fragmentTag).commitAllowingStateLoss();
    }
  }

  @Override
  public void onCategorySelected(View v, String categoryName) {
    // Only the part after the first slash of the category URI becomes the list link, as with
    // drawer links; with no slash the whole URI is used.
    String uri = Utils.getCategoryUri(this, categoryName);
    String link = uri;
    int pos = uri.indexOf('/');
    if (pos >= 0) {
      link = uri.substring(pos + 1);
    }

    String fragmentTag = PostListFragment.getFragmentTag(PostListFragment.PostType.CATEGORY, categoryName, link);
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
    if (fragment != null) {
      getSupportFragmentManager().popBackStack(fragmentTag, 0);
    } else {
      int mainColor = Utils.getCategoryColor(this, categoryName);
      fragment = PostListFragment.newInstance(PostListFragment.PostType.CATEGORY, categoryName, link, mainColor);
      clearBackStack();
      getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragmentTag).
          addToBackStack(fragmentTag).commitAllowingStateLoss();
    }
  }

  private void clearBackStack() {
    FragmentManager mngr = getSupportFragmentManager();
    // popBackStackImmediate runs each pop at once, so the count falls on every pass; the deferred
    // popBackStack would leave the count unchanged and the loop would not end.
    while (mngr.getBackStackEntryCount() > 0) {
      mngr.popBackStackImmediate();
    }
  }

  @Override
  public void onAuthorSelected(View v, String twitterHandle) {
    if (!TextUtils.isEmpty(twitterHandle)) {

      // appendPath encodes the handle as a single path segment of the Twitter profile URL.
      Uri twitterLink = Uri.parse("https://twitter.com/").buildUpon().appendPath(twitterHandle).build();

      Intent openTwitter = new Intent();
      openTwitter.setAction(Intent.ACTION_VIEW);
      openTwitter.setData(twitterLink);
      String chooserTitle = getString(R.string.open_twitter_account, "@" + twitterHandle);

      startActivity(Intent.createChooser(openTwitter, chooserTitle));
    }
  }

  @Override
  public void onSocialSelected(View v, String name, String link, int locationId) {
    String baseUrl = getString(R.string.base_web_url);
    // Only null is checked here; an empty link also leaves the base URL unchanged.
    if (link != null) {
      baseUrl = baseUrl + link;
    }
    Utils.launchGenericShareIntentForUri(this, name, baseUrl, getString(R.string.app_name));
    TrackerHelper.trackSharePost(baseUrl, getString(R.string.social_unspecified), getString(locationId));
  }

  @Override
  public AudioPlayerHolder.AudioPlayerProvider getAudioPlayer() {
    return mAudioPlayer;
  }

  @Override
  public CursorWrapper getRelatedCursor() {
    // Each pager delegate looks up the PostDetailsPagerFragment by tag; when none exists this
    // returns null and the other delegates do nothing.
    PostDetailsPagerFragment frm = (PostDetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("PostDetailsPagerFragment");
    return frm == null ? null : frm.getRelatedCursor();
  }

  @Override
  public void onShowRelated(PostListItem<Integer> post, ArrayList<Integer> ids) {
    PostDetailsPagerFragment frm = (PostDetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("PostDetailsPagerFragment");
    if (frm != null) {
      frm.onShowRelated(post, ids);
    }
  }

  @Override
  public void fragmentAttached(PostDetailsFragment in) {
    PostDetailsPagerFragment frm = (PostDetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("PostDetailsPagerFragment");
    if (frm != null) {
      frm.fragmentAttached(in);
    }
  }

  @Override
  public void fragmentDetatched(PostDetailsFragment detatchedFragment) {
    PostDetailsPagerFragment frm = (PostDetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("PostDetailsPagerFragment");
    if (frm != null) {
      frm.fragmentDetatched(detatchedFragment);
    }
  }

  @Override
  public void loadMoreRelatedPosts(int page) {
    PostDetailsPagerFragment frm = (PostDetailsPagerFragment) getSupportFragmentManager().findFragmentByTag("PostDetailsPagerFragment");
    if (frm != null) {
      frm.loadMoreRelatedPosts(page);
    }
  }

  @Override
  public void onBackPressed() {
    int count = getSupportFragmentManager().getBackStackEntryCount();
    // With one entry left, Back returns to the base list, so an interstitial is requested first,
    // even when the press only collapses an expanded search view instead of navigating.
    if (count == 1) mInterstitialLoader.show();
    if ((mSearchMenuOption != null) && (mSearchMenuOption.isActionViewExpanded())) {
      mSearchMenuOption.collapseActionView();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onShowInterstitial() {
    // Returns whatever InterstitialLoader.show reports to the pager fragment that asked.
    return mInterstitialLoader.show();
  }

  @Override
  public void onPostClicked() {
    // Each post click is passed on to the interstitial loader.
    mInterstitialLoader.onClick();
  }
}
