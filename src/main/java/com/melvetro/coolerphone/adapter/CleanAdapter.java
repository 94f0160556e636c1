/*
 * Shows a list of AppInfo entries as rows with icon, name and formatted size, and opens the system
 * app-details settings screen for a row when it is clicked. getView fills a ViewHolder for each
 * row and stores the row's package name in it as the view tag. onItemClick reads that tag back
 * from the clicked view, so a click only acts on rows that getView has already bound. The App
 * Events logger used for click events is also created in getView.
 */
package com.melvetro.coolerphone.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetro.coolerphone.model.AppInfo;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mobileplus.coolerphone.R;

import java.util.ArrayList;
import java.util.List;

public class CleanAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    LayoutInflater inflater = null;
    public List<AppInfo> items;
    private Context context;
    /**
     * Static, so all adapter instances share it, and each constructor replaces it with a new empty
     * list.
     */
    public static List<Integer> itemIds;
    AppEventsLogger logger;

    public CleanAdapter(Context context, List<AppInfo> objects) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        itemIds = new ArrayList<Integer>();
        // The caller's list is kept by reference, so changes to it show after
        // notifyDataSetChanged.
        items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only newly inflated rows create a holder and a logger; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_clean, parent, false);
            FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
            logger = AppEventsLogger.newLogger(context);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.size = convertView.findViewById(R.id.size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppInfo ai = (AppInfo) getItem(position);
        // A null entry leaves a recycled row showing what it last held, including its old
        // packageName.
        if (ai != null) {
            holder.icon.setImageDrawable(ai.getIcon());
            holder.name.setText(ai.getName());
            holder.size.setText(Formatter.formatShortFileSize(context, ai.getSize()));
            holder.packageName = ai.getPackageName();
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;

        String packageName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the clicked view's holder rather than the position, so the package opened is the
        // one last bound to that row.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null && holder.packageName != null) {
            logger.logEvent("CleanScreen_Item_Clicked");
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + holder.packageName));
            // Added after setFlags because setFlags replaces every flag; NEW_TASK lets
            // startActivity work from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
