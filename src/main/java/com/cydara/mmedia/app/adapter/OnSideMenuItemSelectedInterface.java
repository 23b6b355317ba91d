/*
 * Callback for the side menu: item selection with label, uri and color, plus social selections.
 */
package com.cydara.mmedia.app.adapter;

import com.cydara.mmedia.widgets.holders.OnSocialSelectedInterface;

public interface OnSideMenuItemSelectedInterface extends OnSocialSelectedInterface {
    public void onDrawerMenuItemSelected(int position, String label, String uri, int color);
}
