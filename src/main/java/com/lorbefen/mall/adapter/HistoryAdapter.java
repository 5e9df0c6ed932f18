/*
 * Lists browsing-history entries, showing each entry's name, its price split into whole and
 * fraction parts, and its picture. A selection mark appears while editing is allowed. The selected
 * state lives on the HistoryItem objects themselves, so it is shared with whoever else holds the
 * list. Tapping the mark flips that state, redraws the list and posts HistoryEvent(true) on the
 * EventBus, so other components can react to the change.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.HistoryEvent;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private List<HistoryItem> list;

    public HistoryAdapter(Context context,List<HistoryItem> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null; unlike the other adapters, there is no null check here.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0. Code that needs the entry
        // for a row has to read the list it passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryItem historyItem = list.get(position);
        ViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_history,null);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.history_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.price_int);
            holder.pointView = (TextView) convertView.findViewById(R.id.price_point);
            holder.goodImage = (ImageView) convertView.findViewById(R.id.history_image);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.history_select);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(historyItem.getName());
        // The formatted price is split on a literal dot; the dot is escaped because split takes a
        // regular expression. For example, "12.50" gives "12" and ".50". Java's split drops
        // trailing empty strings, so "12." yields a single part and goes down the else branch.
        String[] prices = NumberUtil.getFormatPrice(historyItem.getPrice()).split("\\.");
        if(prices.length == 2){
            holder.pointView.setVisibility(View.VISIBLE);
            holder.priceView.setText(TextUtils.isEmpty(prices[0]) ? "" : prices[0]);
            // An empty fraction part gives empty text rather than a lone dot.
            holder.pointView.setText(TextUtils.isEmpty(prices[1]) ? "" : "." + prices[1]);
        }else{
            // With no fraction part, the whole formatted price goes in the main view and the
            // fraction view is hidden, so no empty gap is left.
            holder.priceView.setText(NumberUtil.getFormatPrice(historyItem.getPrice()));
            holder.pointView.setVisibility(View.GONE);
        }
        // The placeholder is reset before loading, so an entry without an image URL does not keep
        // the picture of the row this view showed before.
        holder.goodImage.setImageResource(R.drawable.placeholder_collect);
        if (!TextUtils.isEmpty(historyItem.getImage_url()))
            MKImage.getInstance().getImage(historyItem.getImage_url(),holder.goodImage);

        // Only edit mode decides visibility, but the mark's image is set below either way. Leaving
        // edit mode therefore keeps each entry's selection.
        if(historyItem.isHistoryAllowEdit()){
            holder.selectImage.setVisibility(View.VISIBLE);
        }else{
            holder.selectImage.setVisibility(View.GONE);
        }
        if(historyItem.isHistorySelect()){
            holder.selectImage.setImageResource(R.drawable.selected);
        }else{
            holder.selectImage.setImageResource(R.drawable.unselect);
        }

        // The listener captures this bind's entry, so a recycled row always toggles the entry it
        // currently shows.
        holder.selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyItem.setHistorySelect(!historyItem.isHistorySelect());
                notifyDataSetChanged();
                // Posted after the redraw, so listeners see the selection already changed on the
                // shared entries.
                EventBus.getDefault().post(new HistoryEvent(true));
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView pointView;
        public ImageView goodImage;
        public ImageView selectImage;
    }
}
