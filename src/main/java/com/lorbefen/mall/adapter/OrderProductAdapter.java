/*
 * Binds an array of MKOrder.OrderItem to rows built from item_order_product, and reuses recycled
 * rows through a ViewHolder. Each bind resets the picture to the placeholder, loads the icon when
 * one is given, and fills the name, SKU snapshot, source label, price and quantity. getGoodSource
 * turns the delivery-type code into the source label and is package-static so that
 * StickyListAdapter can reuse it for parcel headers. Each row's click listener passes its position
 * to the optional ItemOnClick.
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

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.NumberUtil;

/**
 * Items of one order: picture, name, SKU, source, unit price and quantity. A tap on a row is
 * passed to ItemOnClick with its position.
 */
public class OrderProductAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount then reports 0, so getItem and getView are never asked for a row.
     */
    private MKOrder.OrderItem[] list;
    /**
     * May be null, in which case taps on rows do nothing.
     */
    private ItemOnClick itemOnClick;

    public interface ItemOnClick {
        void onClick(int position);
    }

    public OrderProductAdapter(Context context, MKOrder.OrderItem[] list, ItemOnClick itemOnClick) {
        this.context = context;
        this.list = list;
        this.itemOnClick = itemOnClick;
    }

    @Override
    public int getCount() {
        return list != null ? list.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_product, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.order_product_image);
            holder.name = (TextView) convertView.findViewById(R.id.order_product_name);
            holder.sku = (TextView) convertView.findViewById(R.id.order_product_sku);
            holder.source = (TextView) convertView.findViewById(R.id.order_product_source);
            holder.price = (TextView) convertView.findViewById(R.id.order_product_price);
            holder.num = (TextView) convertView.findViewById(R.id.order_product_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MKOrder.OrderItem item = list[position];
        // The placeholder goes first because a recycled row may still show another item's picture,
        // and it remains when the URL is empty.
        holder.image.setImageResource(R.drawable.placeholder_list);
        if (!TextUtils.isEmpty(item.getIcon_url())) {
            MKImage.getInstance().getImage(item.getIcon_url(), holder.image);
        }
        holder.name.setText(item.getItem_name());
        // A null snapshot shows empty text rather than "null".
        holder.sku.setText(item.getSku_snapshot() == null ? "" : item.getSku_snapshot());
        holder.source.setText(getGoodSource(item.getDelivery_type()));
        holder.price.setText("¥" + NumberUtil.getFormatPrice(item.getPrice()));
        // A quantity of 2 is shown as ×2.
        holder.num.setText("×" + item.getNumber());
        // A new listener is set on each bind and replaces the one from the row's earlier position,
        // so a tap reports the position the row shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClick != null) {
                    itemOnClick.onClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Same delivery-type labels as CartOrderAdapter.
     */
    static String getGoodSource(String type) {
        // The literal is on the left, so a null type matches no case and falls through to the
        // empty label; for example, StickyListAdapter passes String.valueOf of its type, so 2
        // becomes "2" and yields 保税区发货.
        if ("1".equals(type)) {
            return "一般进口";
        } else if ("2".equals(type)) {
            return "保税区发货";
        } else if ("3".equals(type)) {
            return "海外直邮";
        }
        return "";
    }

    private class ViewHolder {
        public ImageView image;
        public TextView name, sku, source, price, num;
    }
}
