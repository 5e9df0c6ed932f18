/*
 * Shows favourited products with name, price split into integer and fractional parts, image and a
 * selection check mark. Each item's isCollectionAllowEdit flag decides whether the check mark is
 * visible. Tapping the check mark flips the item's collectionSelect flag on the caller's own
 * object, redraws the list, and posts CollectionEvent so the owning screen can react to the new
 * selection.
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

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.CollectionEvent;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

//我的收藏--收藏商品列表adapter界面
public class CollectionAdapter extends BaseAdapter {

    private Context context;
    private List<MKItem> list;

    public CollectionAdapter(Context context, List<MKItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Any exception from the lookup, such as an out-of-range position, returns the Integer 0
        // instead of an item, so callers must check the type of what they get.
        Object o;
        try {
            o = list.get(position);
        } catch (Exception e) {
            o = 0;
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final MKItem mkItem = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_collection, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.collection_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.price_int);
            holder.pointView = (TextView) convertView.findViewById(R.id.price_point);
            holder.goodImage = (ImageView) convertView.findViewById(R.id.collection_image);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.collection_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(mkItem.getItem_name());
        // Splits the formatted price at the dot; if the string is "12.50", priceView shows "12"
        // and pointView shows ".50".
        String[] prices = NumberUtil.getFormatPrice(mkItem.getWireless_price()).split("\\.");
        // With no dot, or with more than one, the whole string goes into priceView and pointView
        // is hidden; the other branch turns pointView visible again because a recycled row may
        // have hidden it.
        if(prices.length == 2){
            holder.pointView.setVisibility(View.VISIBLE);
            // An empty part shows as nothing; for ".5" priceView stays blank and pointView shows
            // ".5".
            holder.priceView.setText(TextUtils.isEmpty(prices[0]) ? "" : prices[0]);
            holder.pointView.setText(TextUtils.isEmpty(prices[1]) ? "" : ("." + prices[1]));
        }else{
            holder.priceView.setText(NumberUtil.getFormatPrice(mkItem.getWireless_price()));
            holder.pointView.setVisibility(View.GONE);
        }
        // The placeholder is set before loading so a recycled row does not keep the previous
        // product's image, and it stays when there is no icon URL.
        holder.goodImage.setImageResource(R.drawable.placeholder_collect);
        if (!TextUtils.isEmpty(mkItem.getIcon_url())) {
            MKImage.getInstance().getImage(mkItem.getIcon_url(), holder.goodImage);
        }
        //如果处于删除状态，则展现可选按钮,否则隐藏
        if (mkItem.isCollectionAllowEdit()) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
        //如果该商品的可选标记为选择，则设定为selected图标，否则设定为unselect图标
        if (mkItem.isCollectionSelect()) {
            holder.selectImage.setImageResource(R.drawable.selected);
        } else {
            holder.selectImage.setImageResource(R.drawable.unselect);
        }
        // Rebuilt on every bind, so the handler toggles the item currently shown in this row, not
        // an item the row showed earlier.
        holder.selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首先取反该商品的可选标记
                mkItem.setCollectionSelect(!mkItem.isCollectionSelect());
                CollectionAdapter.this.notifyDataSetChanged();
                //然后广播一个CollectionEvent.对应的勾选广播
                EventBus.getDefault().post(new CollectionEvent(true));
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public TextView nameView, priceView, pointView;
        public ImageView goodImage, selectImage;
    }

}
