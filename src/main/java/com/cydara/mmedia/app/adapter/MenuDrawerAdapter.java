/*
 * Drawer menu adapter over an array of labels, with three row kinds. getItemViewType compares each
 * label, ignoring case, with string resources: the about, contact, privacy and terms labels become
 * page links, the social label becomes the social row, and every other label a category row.
 * getView inflates or reuses the row for that kind, binds it through the view holder kept in its
 * tag, and gives category rows a color from Utils. Social clicks from the social row come back
 * through onSocialSelected and are forwarded to the listener.
 */
package com.cydara.mmedia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cydara.mmedia.app.R;
import com.cydara.mmedia.utils.Utils;
import com.cydara.mmedia.widgets.holders.LinkMenuViewHolder;
import com.cydara.mmedia.widgets.holders.MenuOptionsViewHolder;
import com.cydara.mmedia.widgets.holders.OnSocialSelectedInterface;
import com.cydara.mmedia.widgets.holders.PostViewHolder;
import com.cydara.mmedia.widgets.holders.SocialViewHolder;

import java.util.Arrays;

public class MenuDrawerAdapter extends ArrayAdapter<String> implements OnSocialSelectedInterface {
    /**
     * View type ids; they must stay within 0 to 2 because getViewTypeCount returns 3.
     */
    private static final int CATEGORY = 0;
    private static final int PAGE = 1;
    private static final int SOCIAL = 2;
    private final String[] mMenuOptions;
    private final String[] mColors;
    private final int mResCategories = R.layout.view_menu_options;
    private final int mResPages = R.layout.view_link_menu;
    private final int mResSocial = R.layout.view_social_layout;
    private OnSocialSelectedInterface mListener;

    public MenuDrawerAdapter(Context context, String[] menuOptions, String[] colors, OnSocialSelectedInterface listener) {
        // Arrays.asList gives a fixed-size list backed by menuOptions, so adding to or removing
        // from this adapter throws, and mMenuOptions always matches the adapter's items.
        super(context, R.layout.view_menu_options, R.id.tv_menu_options_title, Arrays.asList(menuOptions));
        mMenuOptions = menuOptions;
        mColors = colors;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        int result = CATEGORY;
        String about = getContext().getString(R.string.menu_label_about);
        String contact_us = getContext().getString(R.string.menu_label_contact_us);
        String privacy_statement = getContext().getString(R.string.menu_label_privacy_statement);
        String social = getContext().getString(R.string.menu_label_social);
        String terms = getContext().getString(R.string.menu_label_terms_and_conditions);
        // A label matching none of the resources above keeps the CATEGORY type.
        String option = mMenuOptions[position];

        if(about.equalsIgnoreCase(option) ||
            contact_us.equalsIgnoreCase(option) ||
            privacy_statement.equalsIgnoreCase(option) ||
            terms.equalsIgnoreCase(option)) {
            result = PAGE;
        } else if(social.equalsIgnoreCase(option)) {
            result = SOCIAL;
        }

        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        int viewType = getItemViewType(position);

        switch(viewType) {
            case PAGE:
                // ListView hands back only views built for the same view type, so a recycled
                // view's tag holds a holder of this type's class.
                if(convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(mResPages, null);
                    holder = new LinkMenuViewHolder(convertView);
                } else {
                    holder = (LinkMenuViewHolder) convertView.getTag();
                }
                ((LinkMenuViewHolder)holder).setString(mMenuOptions[position]);
                break;

            case SOCIAL:
                if(convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(mResSocial, null);
                    holder = new SocialViewHolder(convertView);
                } else {
                    holder = (SocialViewHolder) convertView.getTag();
                }
                ((SocialViewHolder)holder).setOnSocialSelectedInterface(this, R.string.social_location_side_menu);
                ((SocialViewHolder)holder).setData(getContext().getString(R.string.app_name), "");
                break;

            default:
                if(convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(mResCategories, null);
                    holder = new MenuOptionsViewHolder(convertView);
                } else {
                    holder = (MenuOptionsViewHolder) convertView.getTag();
                }
                ((MenuOptionsViewHolder)holder).setString(mMenuOptions[position]);
                // The color fills the row only while it is activated; otherwise the transparent
                // default shows.
                int color = Utils.getCategoryColor(getContext(), mMenuOptions[position]);
                (( MenuOptionsViewHolder)holder).setStateSelector(createCategoryStateListDrawableWithColor(color));
                break;
        }

        // Set on every pass, for new and recycled views alike, so the next recycle finds the
        // holder.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void onSocialSelected(View v, int social, String title, String uri, int location) {
        // With no listener the selection is dropped.
        if(mListener != null) {
            mListener.onSocialSelected(v, social, title, uri, location);
        }
    }

    /**
     * StateListDrawable uses the first entry whose states match, so a row that is not activated
     * shows disabledDrawable whether pressed or not, and an activated row shows color.
     */
    private StateListDrawable createCategoryStateListDrawableWithColor(int color, int colorDisabled){
        StateListDrawable states = new StateListDrawable();
        ColorDrawable disabledDrawable = new ColorDrawable(colorDisabled);
        ColorDrawable normalDrawable = new ColorDrawable(color);
        states.addState(new int[]{-android.R.attr.state_activated}, disabledDrawable);
        states.addState(new int[]{-android.R.attr.state_activated, -android.R.attr.state_pressed }, disabledDrawable);
        states.addState(new int[]{android.R.attr.state_pressed}, normalDrawable );
        states.addState(new int[]{android.R.attr.state_activated}, normalDrawable);
        return states;
    }

    private StateListDrawable createCategoryStateListDrawableWithColor(int color){
        return createCategoryStateListDrawableWithColor(color, Color.TRANSPARENT);
    }
}
