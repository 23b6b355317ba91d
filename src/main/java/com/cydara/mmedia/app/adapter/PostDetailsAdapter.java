/*
 * Builds the flat row list for a post's detail screen: an article header, the article body split
 * into typed rows, a tags row and a share row, then two optional groups of post cards read from
 * cursors. addContent maps each element of a RichDocument to a row type, and getView sends each
 * row to a builder that inflates a view or reuses the recycled one with the holder kept in its
 * tag. Related and may-also-like cursors are first held as pending. renderPendingItems turns them
 * into rows only after addTags has recorded where those sections start; it cuts the list at that
 * index and appends the may-also-like rows before the related rows. shouldStopPlayBack stops audio
 * from the SoundCloud rows and reloads the tracked web views.
 */
package com.cydara.mmedia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydara.mmedia.app.R;
import com.cydara.mmedia.app.ads.TargetingBuilder;
import com.cydara.mmedia.app.fragment.PostDetailsFragment;
import com.cydara.mmedia.client.data.ProcessTagsJsonDataHandler;
import com.cydara.mmedia.content.JoeProvider;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.utils.Utils;
import com.cydara.mmedia.widgets.holders.BasicPostViewHolder;
import com.cydara.mmedia.widgets.holders.DFPViewHolder;
import com.cydara.mmedia.widgets.holders.HeaderViewHolder;
import com.cydara.mmedia.widgets.holders.ImageViewHolder;
import com.cydara.mmedia.widgets.holders.OembedViewHolder;
import com.cydara.mmedia.widgets.holders.OnPostCellItemSelectedInterface;
import com.cydara.mmedia.widgets.holders.OnSocialSelectedInterface;
import com.cydara.mmedia.widgets.holders.PostContentViewHolderV2;
import com.cydara.mmedia.widgets.holders.PostHeaderViewHolder;
import com.cydara.mmedia.widgets.holders.TweetViewHolder;

import io.square1.richtextlib.EmbedUtils;
import io.square1.richtextlib.ui.audio.AudioPlayerHolder;
import io.square1.richtextlib.ui.web.WebContentHolder;
import io.square1.richtextlib.v2.content.DocumentElement;
import io.square1.richtextlib.v2.content.ImageDocumentElement;
import io.square1.richtextlib.v2.content.OembedDocumentElement;
import io.square1.richtextlib.v2.content.RichDocument;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;
import io.square1.richtextlib.v2.content.WebDocumentElement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Tag, post-cell and ad callbacks arrive here; tag, category and share selections are passed on to
 * mSocialListener when one is set.
 */
public class PostDetailsAdapter extends BaseListItemAdapter implements ProcessTagsJsonDataHandler.TagClickableSpannable.TagClicked, OnPostCellItemSelectedInterface, DFPViewHolder.DFPViewHolderObserver{

    /**
     * Row type values stored in each PostListItem and matched in getView; getViewTypeCount
     * computes its result from TYPE_ARTICLE_CONTENT_IMAGE.
     */
    public static final int TYPE_ARTICLE_HEADER = 1;
    public static final int TYPE_ARTICLE_CONTENT = 2;
    public static final int TYPE_BANNER = 3;
    public static final int TYPE_MPU = 4;
    public static final int TYPE_HEADER = 5;
    public static final int TYPE_POST_CARD = 6;
    public static final int TYPE_READ_MORE_FROM = 7;
    public static final int TYPE_SHARE = 8;
    public static final int TYPE_POST_CARD_MAY_ALSO_LIKE = 9;
    public static final int TYPE_POST_CARD_MAY_ALSO_LIKE_HEADER = 10;
    public static final int TYPE_ARTICLE_CONTENT_TWEET = 11;
    public static final int TYPE_ARTICLE_CONTENT_SOUNDCLOUD = 12;
    public static final int TYPE_ARTICLE_CONTENT_OEMBED = 13;
    public static final int TYPE_ARTICLE_CONTENT_IMAGE = 14;
    public static final int TYPE_ARTICLE_CONTENT_WEBVIEW = 15;

    /**
     * List index where the related sections begin; it stays -1 until addTags runs, and
     * renderPendingItems builds nothing while it is negative.
     */
    private int mFirstRelatedItem = -1;

    /**
     * Only read in getPostContent, which dereferences it, so setListView must be called before any
     * TYPE_ARTICLE_CONTENT row is built.
     */
    private WeakReference<ListView> mListView;
    /**
     * Post ids from the last related cursor that was rendered, including the current post's id
     * even though no card is added for it; replaced by a new list on each instantiateRelatedPost
     * call.
     */
    private ArrayList<Integer> mRelatedIds;
    private ArrayList<Integer> mMayAlsoLikeIds;
    /**
     * The wrapper currently shown as cards, paired with a pending wrapper that holds a cursor
     * handed in but not yet rendered; the may-also-like pair below follows the same scheme.
     */
    private CursorWrapper mRelatedWrapper;
    private CursorWrapper mPendingRelatedWrapper;
    private CursorWrapper mMayALsoLikeWrapper;
    private CursorWrapper mPendingMayALsoLikeWrapper;
    /**
     * Cards whose post id equals this value are left out of both related sections.
     */
    private int mCurrentPostId;
    /**
     * Base URL joined with the post's relative uri; used for ad requests and by getFullURL.
     */
    private String mPostContentUri;
    private OnPostDetailsAdapterSocialListener mSocialListener;
    private FragmentActivity mActivity;
    private View.OnClickListener mClickListener;
    /**
     * Passed to the article header holder on every bind; changed through updateGalleryCount.
     */
    private int mImageCount;

    private int mContentPosition = 0;
    private String mBaseURL;
    /**
     * Set by both addContent and addTags; renderPendingItems requires it before it builds the
     * related sections.
     */
    private boolean mContentAdded;
    private AudioPlayerHolder.AudioPlayerProvider mAudioProvider;
    /**
     * Every audio file bound by a SoundCloud row, so shouldStopPlayBack can stop each one; the set
     * keeps a file only once however often its row is rebound.
     */
    private HashSet<String> mAudioFiles;
    private TargetingBuilder mTargeting;
    /**
     * One weak entry per web holder created in getWebViewLayout; shouldStopPlayBack skips entries
     * whose holder has been collected.
     */
    private ArrayList<InternalWebViewHolderRef> mWebViewRef;

    @Override
    public void onAdChanged(DFPViewHolder holder) {
        // An ad that changes its content refreshes every row so the list lays out again around the
        // new ad.
        notifyDataSetChanged();
    }

    /**
     * A failed ad leaves its row as it is.
     */
    @Override
    public void onAdFailed(DFPViewHolder holder) {
    }

    public interface OnPostDetailsAdapterSocialListener extends OnSocialSelectedInterface, OnPostCellItemSelectedInterface {
    }

    public void setListView(ListView list) {
        mListView = new WeakReference<ListView>(list);
    }

    public void setAudioPlayer(AudioPlayerHolder.AudioPlayerProvider provider) {
        mAudioProvider = provider;
    }

    /**
     * The base web URL is read from resources once here and used as the prefix for the content URI
     * and for web content.
     */
    public PostDetailsAdapter(Context context) {
        super(context);
        mBaseURL = context.getString(R.string.base_web_url);
        mContentAdded = false;
        mAudioFiles = new HashSet<String>();
        mTargeting = new TargetingBuilder();
        mWebViewRef = new ArrayList<InternalWebViewHolderRef>();
    }

    public TargetingBuilder getTargeting() {
        return mTargeting;
    }

    public String getBaseURL() {
        return mBaseURL;
    }

    /**
     * Refreshes the list only when the count differs, so repeated calls with the same count do not
     * redraw.
     */
    public void updateGalleryCount(ListView listView, int count) {
        if (mImageCount != count) {
            mImageCount = count;
            notifyDataSetChanged();
        }
    }

    /**
     * The cursor is only queued. If addTags has not run yet, nothing is built and false is
     * returned, and the cursor is rendered later when addTags calls renderPendingItems.
     */
    public boolean setRelatedPosts(CursorWrapper wrapper) {
        mPendingRelatedWrapper = wrapper;

        boolean updatedPosts = renderPendingItems(false);
        if (updatedPosts) {
            notifyDataSetChanged();
        }
        return updatedPosts;
    }

    /**
     * Rebuilds both card sections from mFirstRelatedItem onward. It does this when content is
     * present, the start index is known, and either a new wrapper is pending or force is true.
     * Cutting the list removes both sections, so the section not being replaced has its current
     * wrapper queued again to restore its rows. Returns true when either section was
     * re-instantiated.
     */
    private boolean renderPendingItems(boolean force) {
        boolean updated = false;
        if (mContentAdded && (anythingPending() || force) && (mFirstRelatedItem >= 0)) {
            // Removes the old headers and cards of both sections; the rows before this index
            // (header, content, tags, share) stay.
            truncateListAt(mFirstRelatedItem);

            // A new related cursor alone would otherwise leave the may-also-like rows cut off, so
            // the current may-also-like wrapper (possibly null) is queued again.
            if ((mPendingRelatedWrapper != null) && (mPendingMayALsoLikeWrapper == null)) {
                mPendingMayALsoLikeWrapper = mMayALsoLikeWrapper;
            }

            boolean mayAlsoLikeAdded = instantiateMayAlsoLike();
            // Related rows were also cut, so after may-also-like is rebuilt the current related
            // wrapper is queued again unless a new one is already pending. For example, with
            // related cursor R shown and a new may-also-like cursor M handed in, M's rows are
            // added and then R's rows are added after them.
            if (mayAlsoLikeAdded && (mPendingRelatedWrapper == null)) {
                mPendingRelatedWrapper = mRelatedWrapper;
            }

            boolean relatedAdded = instantiateRelatedPost();
            updated = (relatedAdded || mayAlsoLikeAdded);
        }
        return updated;
    }

    /**
     * Before setArticleHeader has run the content URI is empty, so the base URL is returned
     * instead.
     */
    public String getFullURL() {
        return (TextUtils.isEmpty(mPostContentUri) ? mBaseURL : mPostContentUri);
    }

    /**
     * Records the post id used to filter cards. Appends the header row at the current end of the
     * list, so it is expected to be the first row added.
     */
    public void setArticleHeader(PostDetailsFragment.PostDetails details) {
        mCurrentPostId = details.postId;

        String uri = mBaseURL;
        // A null or empty relative uri leaves the content URI equal to the base URL.
        if ((details.uri != null) && (details.uri.length() > 0)) {
            uri += details.uri;
        }
        mPostContentUri = uri;

        addItem(new PostListItem<PostDetailsFragment.PostDetails>(details, TYPE_ARTICLE_HEADER));
    }

    /**
     * Linear scan from the top; returns -1 when no row has the type.
     */
    int indexOfFirstItemWithType(int type) {
        int index = -1;

        for (int iPos = 0; iPos < getCount(); iPos++) {
            PostListItem item = getItem(iPos);
            if (item.getType() == type) {
                index = iPos;
                break;
            }
        }

        return index;
    }

    /**
     * Appends one row per document element in document order and records the activity that the
     * tweet and content holders need when they bind. The instanceof checks are tested in order and
     * the first match wins. Elements of any other class produce no row.
     */
    public void addContent(FragmentActivity fragment, RichDocument document) {
        mActivity = fragment;
        mContentPosition = getCount();
        mContentAdded = true;

        ArrayList<DocumentElement> elements = document.getElements();
        for (DocumentElement element : elements) {
            if (element instanceof WebDocumentElement) {
                addItem(new PostListItem<DocumentElement>(element, TYPE_ARTICLE_CONTENT_WEBVIEW));
            } else if (element instanceof RichTextDocumentElement) {
                addItem(new PostListItem<DocumentElement>(element, TYPE_ARTICLE_CONTENT));
            } else if (element instanceof ImageDocumentElement) {
                addItem(new PostListItem<DocumentElement>(element, TYPE_ARTICLE_CONTENT_IMAGE));
            } else if (element instanceof OembedDocumentElement) {
                // Oembed rows carry only the embed's content string: Twitter content goes to a
                // tweet row, SoundCloud content goes to an audio row, and any other embed goes to
                // a generic oembed row.
                OembedDocumentElement oembedDocument = (OembedDocumentElement) element;
                if (oembedDocument.getType() == EmbedUtils.TEmbedType.ETwitter) {
                    addItem(new PostListItem<String>(oembedDocument.getContent(), TYPE_ARTICLE_CONTENT_TWEET));
                } else if (oembedDocument.getType() == EmbedUtils.TEmbedType.ESoundCloud) {
                    addItem(new PostListItem<String>(oembedDocument.getContent(), TYPE_ARTICLE_CONTENT_SOUNDCLOUD));
                } else {
                    addItem(new PostListItem<String>(oembedDocument.getContent(), TYPE_ARTICLE_CONTENT_OEMBED));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Ends the fixed part of the list and records where the card sections begin. Any cursors that
     * arrived earlier are then rendered. For example, with header, 5 content rows, tags and share,
     * mFirstRelatedItem becomes 8.
     */
    public void addTags(Tag[] tags, int shareCount) {
        // A null or empty tag array gives no read-more row, but the share row is always added.
        if (tags != null && tags.length > 0) {
            addItem(new PostListItem<Tag[]>(tags, TYPE_READ_MORE_FROM));
        }

        addItem(new PostListItem<Integer>(shareCount, TYPE_SHARE));


        mFirstRelatedItem = getCount(); // first position of the related sections
        mContentAdded = true;
        renderPendingItems(false);
        notifyDataSetChanged();
    }

    /**
     * Dispatches by row type. The two ad types are bound here and fall through to the final
     * return; every other known type returns from its builder. A type not listed returns the
     * passed view unchanged.
     */
    @Override
    public View getView(PostListItem item, View view, ViewGroup parent, LayoutInflater inflater) {

        if (item.getType() == TYPE_BANNER) {
            DFPViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_dfp_banner, parent, false);
                holder = new DFPViewHolder(view, this);
            } else {
                holder = (DFPViewHolder) view.getTag();
            }
            // Targeting is rebuilt on every bind, so changes made through getTargeting apply to
            // the next ad request.
            holder.prepareAd(item, mPostContentUri, mTargeting.build());
        } else if (item.getType() == TYPE_MPU) {
            DFPViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_dfp_mpu, parent, false);
                holder = new DFPViewHolder(view, this);
            } else {
                holder = (DFPViewHolder) view.getTag();
            }
            holder.prepareAd(item, mPostContentUri, mTargeting.build());
        } else if (item.getType() == TYPE_ARTICLE_HEADER) {
            return getPostHeader(item, view, parent, inflater);
        } else if (item.getType() == TYPE_ARTICLE_CONTENT) {
            return getPostContent(item, view, parent, inflater);
        } else if (item.getType() == TYPE_HEADER) {
            return getHeaderView(item, view, parent, inflater);
        } else if (item.getType() == TYPE_READ_MORE_FROM) {
            return getReadMoreFrom(item, view, parent, inflater);
        } else if (item.getType() == TYPE_SHARE) {
            return getShareView(item, view, parent, inflater);
        } else if (item.getType() == TYPE_POST_CARD) {
            return getRelatedView(item, view, parent, inflater);
        } else if (item.getType() == TYPE_POST_CARD_MAY_ALSO_LIKE) {
            return getMayALsoLikeView(item, view, parent, inflater);
        } else if (item.getType() == TYPE_POST_CARD_MAY_ALSO_LIKE_HEADER) {
            return getMayAlsoLikeHeaderView(item, view, parent, inflater);
        } else if (item.getType() == TYPE_ARTICLE_CONTENT_TWEET) {
            return getTweetLayout(item, view, parent, inflater);
        } else if (item.getType() == TYPE_ARTICLE_CONTENT_SOUNDCLOUD) {
            return getSoundCloudLayout(item, view, parent, inflater);
        } else if (item.getType() == TYPE_ARTICLE_CONTENT_OEMBED) {
            return getOembedLayout(item, view, parent, inflater);
        } else if (item.getType() == TYPE_ARTICLE_CONTENT_IMAGE) {
            return getImageLayout(item, view, parent, inflater);
        } else if (item.getType() == TYPE_ARTICLE_CONTENT_WEBVIEW) {
            return getWebViewLayout(item, view, parent, inflater);
        }

        return view;
    }

    /**
     * Reuses the holder from a recycled view's tag and rebinds it with the current activity on
     * each call.
     */
    private View getTweetLayout(PostListItem item, View view, ViewGroup parent, LayoutInflater inflater) {
        TweetViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_post_details_tweet, parent, false);
            viewHolder = new TweetViewHolder(view);
        } else {
            viewHolder = (TweetViewHolder) view.getTag();
        }
        viewHolder.setData(this, mActivity, "", item);
        return view;
    }

    /**
     * The holder is created both for a fresh view and for a recycled view without a tag, and it is
     * stored on the view so later binds reuse it.
     */
    private View getSoundCloudLayout(PostListItem<String> item, View view, ViewGroup parent, LayoutInflater inflater) {
        AudioPlayerHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.rich_text_embed_layout_media_player, parent, false);
        } else {
            holder = (AudioPlayerHolder) view.getTag();
        }

        if (holder == null) {
            holder = new AudioPlayerHolder(view, mAudioProvider);
            view.setTag(holder);
        }

        String audioFile = item.getData();
        // Each non-null file is recorded for shouldStopPlayBack before it is bound. A null file
        // binds nothing, and a recycled holder keeps its earlier file.
        if (audioFile != null) {
            mAudioFiles.add(audioFile);
            holder.setAudioFile(audioFile);
        }

        return view;
    }

    private View getOembedLayout(PostListItem<String> item, View view, ViewGroup parent, LayoutInflater inflater) {
        OembedViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_post_details_oembed, parent, false);
            holder = new OembedViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (OembedViewHolder) view.getTag();
        }

        // Binding uses the inflater's context together with the embed content string that
        // addContent stored.
        holder.setOembed(inflater.getContext(), item.getData());
        return view;
    }

    private View getImageLayout(PostListItem<ImageDocumentElement> item, View view, ViewGroup parent, LayoutInflater inflater) {
        ImageViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_post_details_image, parent, false);
            holder = new ImageViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }

        holder.setImageDocumentElement(inflater.getContext(), item.getData());
        return view;
    }

    /**
     * Web content holder that skips reloading unchanged content and can pause
     * playing audio by reloading its current item.
     */
    private static class InternalWebViewHolder extends WebContentHolder {
        /**
         * Compared by identity to skip reloads when a scrolled view is rebound to the same
         * element.
         */
        private WebDocumentElement mCurrentItem;
        /**
         * True right after pauseAudio; the next switch to a different item then skips clearContent
         * once.
         */
        private boolean mAudioPaused;
        private String mBaseUrl;

        public InternalWebViewHolder(View webContentLayout, String baseUrl) {
            super(webContentLayout);
            mAudioPaused = false;
            mBaseUrl = baseUrl;
        }

        @Override
        public void setWebContent(WebDocumentElement item) {
            // since the view changes on scroll we need to avoid the refresh of this item
            // when the content has not changed.
            if (item != mCurrentItem) {
                if (!mAudioPaused) {
                    clearContent();
                }
                mAudioPaused = false;
                mCurrentItem = item;

                if (mCurrentItem != null) {
                    // HTML content is loaded with mBaseUrl as base so relative references resolve
                    // against it; any other content type is treated as a URL and loaded directly.
                    if (item.getType() == WebDocumentElement.ContentType.EHtml) {
                        getWebView().loadDataWithBaseURL(mBaseUrl, item.getContent(), "text/html", "utf-8", null);
                    } else {
                        getWebView().loadUrl(item.getContent());
                    }
                }
            }
        }

        /**
         * Nulling the current item makes the next setWebContent call reload even when given the
         * same element, and pauseAudio depends on this.
         */
        @Override
        public void clearContent() {
            super.clearContent();

            mCurrentItem = null;
        }

        /**
         * Reloading the same item replaces the page, which ends any audio playing in it. The flag
         * is set after setWebContent because that call resets it to false.
         */
        public void pauseAudio() {
            WebDocumentElement item = mCurrentItem;
            clearContent();
            setWebContent(item);
            mAudioPaused = true;
        }
    }

    /**
     * A tracking entry is added only when a holder is created, so each holder is registered once
     * however often its view is recycled.
     */
    private View getWebViewLayout(PostListItem<WebDocumentElement> item, View view, ViewGroup parent, LayoutInflater inflater) {
        InternalWebViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.rich_text_embed_layout_webview, parent, false);
            holder = new InternalWebViewHolder(view, mBaseURL);
            view.setTag(holder);
            mWebViewRef.add(new InternalWebViewHolderRef(holder));
        } else {
            holder = (InternalWebViewHolder) view.getTag();
        }

        holder.setWebContent(item.getData());
        return view;
    }

    /**
     * Weak references let holders, and the web views they reference, be collected while still
     * listed in mWebViewRef.
     */
    private class InternalWebViewHolderRef extends WeakReference<InternalWebViewHolder> {
        public InternalWebViewHolderRef(InternalWebViewHolder r) {
            super(r);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Gives 17 view types (14 + 3).
        return TYPE_ARTICLE_CONTENT_IMAGE + 3;
    }

    /**
     * The social listener is reapplied on every bind, so a listener set later reaches rows when
     * they are rebound.
     */
    private View getPostHeader(PostListItem<PostDetailsFragment.PostDetails> item, View view, ViewGroup parent, LayoutInflater inflater) {
        PostHeaderViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_post_details_header, parent, false);
            holder = new PostHeaderViewHolder(this, view);
        } else {
            holder = (PostHeaderViewHolder) view.getTag();
        }
        holder.setData(item.getData(), mImageCount, mClickListener);
        holder.setOnPostDetailsAdapterSocialListener(mSocialListener);
        return view;
    }

    private View getPostContent(PostListItem<RichTextDocumentElement> item, View convertView, ViewGroup parent, LayoutInflater inflater) {
        PostContentViewHolderV2 holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_post_details_contentv2, parent, false);
            // A new holder receives the list view from the weak reference, which is null if the
            // list has been collected.
            holder = new PostContentViewHolderV2(mActivity, item, convertView, mListView.get(), true);
        } else {
            holder = (PostContentViewHolderV2) convertView.getTag();
        }
        holder.setData(this, mActivity, mBaseURL, item);

        return convertView;
    }

    private View getMayAlsoLikeHeaderView(PostListItem<String> item, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            // This header is only inflated and is returned unchanged on reuse.
            convertView = inflater.inflate(R.layout.view_header_you_may_also_like, parent, false);
        }
        return convertView;
    }

    private View getHeaderView(PostListItem<String> item, View convertView, ViewGroup parent, LayoutInflater inflater) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_header, parent, false);
            holder = new HeaderViewHolder(convertView);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The title comes from the row's string, for example the more_from_format text built in
        // instantiateRelatedPost.
        holder.setTitle(convertView.getContext(), item.getData());
        return convertView;
    }

    private View getReadMoreFrom(PostListItem<Tag[]> item, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ReadMoreAboutViewHolder readMoreAboutViewHolder;
        if (convertView == null) {
            // Inflates through the base class inflater rather than the inflater argument.
            convertView = getInflater().inflate(R.layout.list_item_post_details_read_more, parent, false);
            readMoreAboutViewHolder = new ReadMoreAboutViewHolder(convertView);
        } else {
            readMoreAboutViewHolder = (ReadMoreAboutViewHolder) convertView.getTag();
        }
        readMoreAboutViewHolder.setData(item.getData());
        return convertView;
    }

    /**
     * Keeps itself in the view's tag so getReadMoreFrom can recover it from a recycled view.
     */
    private class ReadMoreAboutViewHolder {

        TextView mTagsView;

        public ReadMoreAboutViewHolder(View convertView) {
            convertView.setTag(this);
            mTagsView = (TextView) convertView.findViewById(R.id.textViewBottom);
        }

        /**
         * Clears the text first so a recycled view never shows the previous post's tags. Tags are
         * joined with a comma and two spaces, for example three tags give "A,  B,  C". Each tag
         * span routes its tap to onTagSelected with this text view.
         */
        public void setData(Tag[] tags) {
            mTagsView.setText(null);

            if (tags != null) {
                SpannableStringBuilder string = new SpannableStringBuilder();
                for (Tag t : tags) {
                    if (string.length() > 0) {
                        string.append(",  ");
                    }
                    ProcessTagsJsonDataHandler.TagClickableSpannable s = new ProcessTagsJsonDataHandler.TagClickableSpannable(t, new ProcessTagsJsonDataHandler.TagClickableSpannable.TagClicked() {
                        @Override
                        public void onTagClicked(Tag tag) {
                            onTagSelected(mTagsView, tag);
                        }
                    });
                    string.append(s);
                }
                mTagsView.setText(string);
                // Without this movement method the text view would not pass taps on to the tag
                // spans.
                mTagsView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Left empty because tag taps are routed through onTagSelected by the read-more holder.
     */
    @Override
    public void onTagClicked(Tag tag) {

    }

    @Override
    public void onTagSelected(View view, Tag tag) {
        if (mSocialListener != null) {
            mSocialListener.onTagSelected(view, tag);
        }
    }


    /**
     * Holds the share-count views and the four network icons of the share row, and keeps itself in
     * the view's tag.
     */
    private class PostShareViewHolder {

        private TextView mShareCount;
        private TextView mShareText;

        private final View mIvFacebook;
        private final View mIvTwitter;
        private final View mIvWhatsapp;
        private final View mIvEmail;

        PostShareViewHolder(View convertView) {
            convertView.setTag(this);
            mShareCount = (TextView) convertView.findViewById(R.id.textViewShareCount);
            mShareText = (TextView) convertView.findViewById(R.id.textViewShareText);
            mIvFacebook = convertView.findViewById(R.id.social_facebook);
            mIvTwitter = convertView.findViewById(R.id.social_twitter);
            mIvWhatsapp = convertView.findViewById(R.id.social_whatsapp);
            mIvEmail = convertView.findViewById(R.id.social_email);
        }

        /**
         * Listeners are attached again on every bind and capture the given listener, so a null
         * listener makes every tap do nothing. The count and the text both fire the generic share
         * call; each icon passes its network constant. All taps report the article-bottom
         * location.
         */
        public void setOnPostDetailsAdapterSocialListener(final OnPostDetailsAdapterSocialListener listener) {
            mShareCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSocialSelected(view, "", "", R.string.social_location_article_bottom);
                    }
                }
            });

            mShareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSocialSelected(view, "", "", R.string.social_location_article_bottom);
                    }
                }
            });

            mIvFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSocialSelected(view, OnSocialSelectedInterface.SOCIAL_FACEBOOK, "", "", R.string.social_location_article_bottom);
                    }
                }
            });

            mIvWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSocialSelected(view, OnSocialSelectedInterface.SOCIAL_WHATSAPP, "", "", R.string.social_location_article_bottom);
                    }
                }
            });

            mIvTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSocialSelected(view, OnSocialSelectedInterface.SOCIAL_TWITTER, "", "", R.string.social_location_article_bottom);
                    }
                }
            });

            mIvEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSocialSelected(view, OnSocialSelectedInterface.SOCIAL_EMAIL, "", "", R.string.social_location_article_bottom);
                    }
                }
            });
        }


        /**
         * The count is shown through Utils.formatNumber instead of as a raw integer.
         */
        public void setData(Integer count) {
            mShareCount.setText(Utils.formatNumber(count));

        }
    }

    private View getShareView(PostListItem<Integer> item, View convertView, ViewGroup parent, LayoutInflater inflater) {
        PostShareViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_post_details_share, parent, false);
            holder = new PostShareViewHolder(convertView);
        } else {
            holder = (PostShareViewHolder) convertView.getTag();
        }
        holder.setData(item.getData());
        holder.setOnPostDetailsAdapterSocialListener(mSocialListener);
        return convertView;
    }

    /**
     * The row's data is a cursor position, not a post id. The shared wrapper is moved to that
     * position before binding so the holder reads that row. These rows exist only after
     * instantiateRelatedPost has set a non-closed wrapper.
     */
    private View getRelatedView(PostListItem<Integer> item, View convertView, ViewGroup parent, LayoutInflater inflater) {
        mRelatedWrapper.moveToPosition(item.getData());
        BasicPostViewHolder basicPostViewHolder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_basic_post, parent, false);
            basicPostViewHolder = new BasicPostViewHolder(convertView);
        } else {
            basicPostViewHolder = (BasicPostViewHolder) convertView.getTag();
        }

        basicPostViewHolder.setData(getInflater().getContext(), mRelatedWrapper, getImageLoader(), getScrollingState());
        basicPostViewHolder.setOnPostCellItemSelectedInterface(this);
        return convertView;
    }

    /**
     * Same scheme as getRelatedView, but reading the may-also-like wrapper at the stored position.
     */
    private View getMayALsoLikeView(PostListItem<Integer> item, View convertView, ViewGroup parent, LayoutInflater inflater) {
        mMayALsoLikeWrapper.moveToPosition(item.getData());
        BasicPostViewHolder basicPostViewHolder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.view_basic_post, parent, false);
            basicPostViewHolder = new BasicPostViewHolder(convertView);
        } else {
            basicPostViewHolder = (BasicPostViewHolder) convertView.getTag();
        }

        basicPostViewHolder.setData(getInflater().getContext(), mMayALsoLikeWrapper, getImageLoader(), getScrollingState());
        basicPostViewHolder.setOnPostCellItemSelectedInterface(this);
        return convertView;
    }

    /**
     * Passed to the article header holder on each bind.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Receives the tag, category and share events forwarded by this adapter and its holders.
     */
    public void setOnPostDetailsAdapterSocialListener(OnPostDetailsAdapterSocialListener socialListener) {
        mSocialListener = socialListener;
    }

    /**
     * Author selections from the cards are not forwarded.
     */
    @Override
    public void onAuthorSelected(View view, String author) {
    }

    @Override
    public void onCategorySelected(View view, String category) {
        if (mSocialListener != null) {
            mSocialListener.onCategorySelected(view, category);
        }
    }

    @Override
    public void onSocialSelected(View view, String uri, String subject, int socialLocation) {
        if (mSocialListener != null) {
            mSocialListener.onSocialSelected(view, uri, subject, socialLocation);
        }
    }

    /**
     * Stops every audio file recorded by SoundCloud rows through the audio provider, so
     * setAudioPlayer must have been given a provider once any such row was bound. It then reloads
     * every web holder that is still reachable to end audio playing inside it.
     */
    public void shouldStopPlayBack() {
        Iterator<String> iterator = mAudioFiles.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            mAudioProvider.onStop(item);
        }

        Iterator<InternalWebViewHolderRef> listIterator = mWebViewRef.iterator();
        while (listIterator.hasNext()) {
            InternalWebViewHolder item = listIterator.next().get();
            if (item != null) {
                item.pauseAudio();
            }
        }
    }

    /**
     * Same queue-then-render pattern as setRelatedPosts; returns false while the section start is
     * unknown or when the same wrapper is handed in again.
     */
    public boolean addYouMayAlsoLikeSection(CursorWrapper wrapper) {
        mPendingMayALsoLikeWrapper = wrapper;
        boolean updated = renderPendingItems(false);
        if (updated) {
            notifyDataSetChanged();
        }
        return updated;
    }

    /**
     * True only when a pending wrapper is set and is a different object from the one already
     * shown, so handing in the same cursor again does not rebuild.
     */
    private boolean anythingPending() {
        return (((mPendingRelatedWrapper != null) && (mPendingRelatedWrapper != mRelatedWrapper)) || ((mPendingMayALsoLikeWrapper != null) && (mPendingMayALsoLikeWrapper != mMayALsoLikeWrapper)));
    }

    /**
     * Moves the pending wrapper into place and clears the pending slot. A closed cursor is dropped
     * and false is returned. For an open cursor, a header row is added only if it has rows, yet
     * true is returned even for an empty cursor. The id list is replaced on every call, so it is
     * empty after a rebuild with nothing pending.
     */
    private boolean instantiateMayAlsoLike() {
        boolean added = false;
        mMayAlsoLikeIds = new ArrayList<Integer>();
        if (mPendingMayALsoLikeWrapper != null) {
            mMayALsoLikeWrapper = mPendingMayALsoLikeWrapper;
            mPendingMayALsoLikeWrapper = null;
            if (mMayALsoLikeWrapper != null) {
                if (mMayALsoLikeWrapper.isClosed()) {
                    mMayALsoLikeWrapper = null;
                } else {
                    int count = mMayALsoLikeWrapper.getCount();
                    if (count > 0) {
                        String headerText = getResources().getString(R.string.you_may_also_like);
                        addItem(new PostListItem<String>(headerText, TYPE_POST_CARD_MAY_ALSO_LIKE_HEADER));
                    }

                    final String idAlias = Loaders.getAlias(JoeProvider.Post.addPrefix("_id"));
                    // Each card stores its cursor position as data and its post id as extra. For
                    // example, ids 10, 42, 7 with current post 42 give id list [10, 42, 7] and
                    // cards for positions 0 and 2. Positions the cursor cannot move to are skipped
                    // entirely.
                    for (int iPos = 0; iPos < count; iPos++) {
                        if (mMayALsoLikeWrapper.moveToPosition(iPos)) {
                            int postId = mMayALsoLikeWrapper.getInt(idAlias);
                            mMayAlsoLikeIds.add(postId);
                            if (postId != mCurrentPostId) {
                                addItem(new PostListItem<Integer>(iPos, TYPE_POST_CARD_MAY_ALSO_LIKE, postId));
                            }
                        }

                    }

                    added = true;
                }
            }
        }
        return added;
    }

    /**
     * Returns the adapter's own list. It is null before the first render attempt and replaced on
     * each rebuild.
     */
    public ArrayList<Integer> getRelatedIds() {
        return mRelatedIds;
    }

    public ArrayList<Integer> getMayAlsoLikeIds() {
        return mMayAlsoLikeIds;
    }

    /**
     * Drops the may-also-like section and queues the current related wrapper again. Force is
     * required because that wrapper is the same object already shown, which anythingPending does
     * not count as pending.
     */
    public void clearYourMayALsoLike() {
        mMayALsoLikeWrapper = null;
        mPendingMayALsoLikeWrapper = null;
        mPendingRelatedWrapper = mRelatedWrapper;
        renderPendingItems(true);
    }

    /**
     * The forced rebuild truncates the may-also-like rows too, so the current wrapper is re-queued
     * to put them back.
     */
    public void clearRelatedPost() {
        mRelatedWrapper = null;
        mPendingRelatedWrapper = null;
        mPendingMayALsoLikeWrapper = mMayALsoLikeWrapper;
        // Force is required here for the same reason: the re-queued may-also-like wrapper is
        // identical to the current one.
        renderPendingItems(true);
    }

    /**
     * Mirrors instantiateMayAlsoLike for the related cursor. Its header text is the
     * more_from_format string filled with the app name, and its cards use TYPE_POST_CARD.
     */
    private boolean instantiateRelatedPost() {
        boolean added = false;
        mRelatedIds = new ArrayList<Integer>();
        if (mPendingRelatedWrapper != null) {
            mRelatedWrapper = mPendingRelatedWrapper;
            mPendingRelatedWrapper = null;

            if (mRelatedWrapper != null) {
                if (mRelatedWrapper.isClosed()) {
                    mRelatedWrapper = null;
                } else {
                    int count = mRelatedWrapper.getCount();
                    if (count > 0) {
                        String headerText = getResources().getString(R.string.more_from_format, getResources().getString(R.string.app_name));
                        addItem(new PostListItem<String>(headerText, TYPE_HEADER));
                    }

                    final String idAlias = Loaders.getAlias(JoeProvider.Post.addPrefix("_id"));
                    for (int iPos = 0; iPos < count; iPos++) {
                        if (mRelatedWrapper.moveToPosition(iPos)) {
                            int postId = mRelatedWrapper.getInt(idAlias);
                            mRelatedIds.add(postId);
                            if (postId != mCurrentPostId) {
                                addItem(new PostListItem<Integer>(iPos, TYPE_POST_CARD, postId));
                            }
                        }

                    }

                    added = true;
                }
            }
        }
        return added;
    }


    /**
     * Attach and detach hooks with empty bodies; no state is set up or released here.
     */
    public void onAttach(Activity activity) {

    }

    public void onDetach() {

    }


}
