/*
 * Styles the action view of the settings drawer item in bold red at size 7 sp, then shows the
 * sync-needed string when value is true and clears the text otherwise. The action view must be a
 * TextView, and a null value throws on unboxing.
 */
package com.seldevik.jhix.drawerItems;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.seldevik.jhix.R;
import com.google.android.material.navigation.NavigationView;

public class NavViewUtil {
    public static void setWarningNavDrawer(Context context, NavigationView navigationView, Boolean value)
    {
        TextView wNavDrawer= (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.drawer_item_settings));
        wNavDrawer.setGravity(Gravity.CENTER_VERTICAL);
        wNavDrawer.setTypeface(null, Typeface.BOLD);
        wNavDrawer.setTextSize(7);
        wNavDrawer.setTextColor(context.getResources().getColor(R.color.colorRedBanner));
        String str_msg=context.getResources().getString(R.string.message_need_sincronize);
        if (value) {
            wNavDrawer.setText(str_msg);
        }
        else
        {
            wNavDrawer.setText("");
        }
    }
}
