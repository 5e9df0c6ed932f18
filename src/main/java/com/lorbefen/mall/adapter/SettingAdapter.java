/*
 * Fills rows of item_icon_text with each Setting's icon resource and name.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.model.Setting;

import java.util.List;

/**
 * Settings rows: icon and name. The screen handles taps by position.
 */
public class SettingAdapter extends BaseAdapter {

    private Context context;
    private List<Setting> list;

    public SettingAdapter(Context context, List<Setting> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, because size() is called on it directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No ViewHolder is used: each bind looks up row_icon and row_name again, whether or not
        // the row was recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_icon_text, parent, false);
        }
        // The icon is a drawable resource id stored in the Setting, so no image loading happens
        // here.
        Setting setting = list.get(position);
        ((ImageView) convertView.findViewById(R.id.row_icon)).setImageResource(setting.getIcon_res_id());
        ((TextView) convertView.findViewById(R.id.row_name)).setText(setting.getName());
        return convertView;
    }
}
