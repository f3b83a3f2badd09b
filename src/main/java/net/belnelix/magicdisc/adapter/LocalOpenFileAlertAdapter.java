/*
 * Builds each dialog row in code on first use and reuses it afterwards through a RowHolder stored
 * in the row's tag, so scrolling only rebinds the icon and label. Icons and labels are loaded on
 * every getView call from the PackageManager taken at construction, and sizes are converted from
 * dp with the display density.
 */
package net.belnelix.magicdisc.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the "open with" dialog: one row per ResolveInfo, with the app's icon and label. The row
 * position equals the index in the list, so the dialog's click handler can index the same list.
 */
public class LocalOpenFileAlertAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference; changes made to it show up in the dialog only after notifyDataSetChanged.
     */
    private final List<ResolveInfo> resolveInfos;
    private final PackageManager packageManager;

    public LocalOpenFileAlertAdapter(Context context, List<ResolveInfo> resolveInfos) {
        this.context = context;
        this.resolveInfos = resolveInfos;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return resolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            // The row is built in code: a 56dp line with a 40dp icon and the label beside it.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(16);
            row.setPadding(pad, 0, pad, 0);
            // AbsListView.LayoutParams because the row's parent is the list view; 56dp at density
            // 2.0 gives 112 pixels.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));

            holder = new RowHolder();
            holder.icon = new ImageView(context);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(holder.icon, new LinearLayout.LayoutParams(dp(40), dp(40)));

            holder.label = new TextView(context);
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.label.setTextColor(0xFF333333);
            holder.label.setSingleLine(true);
            // Zero width with weight 1 gives the label all the space left after the icon and
            // margin, and single-line keeps long labels from wrapping inside the fixed row height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.leftMargin = pad;
            row.addView(holder.label, lp);

            row.setTag(holder);
            convertView = row;
        } else {
            // Recycled rows were built in the branch above, which set the RowHolder tag this cast
            // relies on.
            holder = (RowHolder) convertView.getTag();
        }
        ResolveInfo info = resolveInfos.get(position);
        // loadIcon and loadLabel query the package manager each time a row is shown; nothing is
        // cached between calls.
        holder.icon.setImageDrawable(info.loadIcon(packageManager));
        holder.label.setText(info.loadLabel(packageManager));
        return convertView;
    }

    private int dp(int value) {
        // applyDimension multiplies by the density and the cast truncates: 16dp at density 1.5
        // gives 24, and 40dp at 2.625 gives 105.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Caches the two child views so a recycled row is rebound without searching its children.
     */
    private static class RowHolder {
        ImageView icon;
        TextView label;
    }
}
