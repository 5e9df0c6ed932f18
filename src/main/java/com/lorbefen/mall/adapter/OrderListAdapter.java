/*
 * Binds a list of MKOrder to ListView rows built from item_my_order, and reuses recycled rows
 * through a ViewHolder kept as the row's tag. getView fills the order number, a status label from
 * getOrderStatus, the first item's name and icon, and a line with the summed quantity and the
 * formatted total. The adapter keeps the caller's list by reference, so changes to that list
 * appear only after the owner calls notifyDataSetChanged.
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

import java.util.List;

/**
 * My orders: one row per order with its number, status, first item, item count and total.
 */
public class OrderListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must not be null, because getCount calls size() on it directly.
     */
    private List<MKOrder> list;

    public OrderListAdapter(Context context, List<MKOrder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than the identity of the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the five findViewById lookups run only for a new row; a recycled row gets
        // its views back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, parent, false);
            holder = new ViewHolder();
            holder.sn = (TextView) convertView.findViewById(R.id.order_sn);
            holder.status = (TextView) convertView.findViewById(R.id.order_status);
            holder.image = (ImageView) convertView.findViewById(R.id.order_image);
            holder.name = (TextView) convertView.findViewById(R.id.order_name);
            holder.total = (TextView) convertView.findViewById(R.id.order_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MKOrder order = list.get(position);
        // A null order_sn shows just the prefix, since string concatenation would otherwise print
        // "null".
        holder.sn.setText("订单号：" + (order.getOrder_sn() == null ? "" : order.getOrder_sn()));
        holder.status.setText(getOrderStatus(order.getOrder_status()));

        // The row shows the first item; the count covers every item of the order.
        MKOrder.OrderItem[] items = order.getOrder_item_list();
        int number = 0;
        // The image and name are reset first because a recycled row still shows the previous
        // order's picture and name; an order without items would otherwise keep them.
        holder.image.setImageResource(R.drawable.placeholder_list);
        holder.name.setText("");
        if (items != null && items.length > 0) {
            for (MKOrder.OrderItem item : items) {
                // The quantity sums each item's number while the name uses the number of distinct
                // items; for example, items with numbers 2 and 3 give 共5件 but 等2种.
                number += item.getNumber();
            }
            // With three items whose first is named A, the text is "A 等3种商品"; a single item shows
            // only its name.
            holder.name.setText(items.length > 1 ? items[0].getItem_name() + " 等" + items.length + "种商品" : items[0].getItem_name());
            // Without an icon URL the placeholder set above stays.
            if (!TextUtils.isEmpty(items[0].getIcon_url())) {
                MKImage.getInstance().getImage(items[0].getIcon_url(), holder.image);
            }
        }
        // number stays 0 when items is null or empty, so such an order shows 共0件.
        holder.total.setText("共" + number + "件商品  合计：¥" + NumberUtil.getFormatPrice(order.getTotal_amount()));
        return convertView;
    }

    /**
     * The labels OrderDetailActivity shows for each status code.
     */
    private String getOrderStatus(int status) {
        // Codes go in steps of ten; for example, 30 gives 待发货, and any code not listed gives an
        // empty label.
        switch (status) {
            case 10:
                return "待支付";
            case 20:
                return "无效单";
            case 30:
                return "待发货";
            case 40:
                return "待收货";
            case 50:
                return "待评价";
            case 60:
                return "已评价";
            case 70:
                return "退款中";
            case 80:
                return "已退款";
            default:
                return "";
        }
    }

    /**
     * Caches the row's child views so getView does not search the layout on every bind.
     */
    private class ViewHolder {
        public TextView sn, status, name, total;
        public ImageView image;
    }
}
