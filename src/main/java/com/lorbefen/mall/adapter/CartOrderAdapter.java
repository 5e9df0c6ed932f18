/*
 * Fills a read-only product list for the order being completed: each row shows image, name,
 * delivery source, unit price prefixed with ¥, and quantity prefixed with ×, with no click
 * handling. Rows are recycled through a ViewHolder kept in each view's tag.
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

import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

public class CartOrderAdapter extends BaseAdapter {

    private Context context;
    private List<MKCartItem> list;
    private LayoutInflater mInflater;
    /**
     * Overwritten on every getView call, so it holds only the row that is currently being bound.
     */
    private ViewHolder holder;

    //完成订单的adapter
    public CartOrderAdapter(Context context, List<MKCartItem> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MKCartItem item = list.get(position);
        holder = new ViewHolder();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cart_order_product, null);
            holder.orderProductTopLine = convertView.findViewById(R.id.order_product_top_line);
            holder.orderProductImage = (ImageView) convertView.findViewById(R.id.order_product_image);
            holder.orderProductName = (TextView) convertView.findViewById(R.id.order_product_name);
            holder.orderProductSource = (TextView) convertView.findViewById(R.id.order_product_source);
            holder.orderProductPrice = (TextView) convertView.findViewById(R.id.order_product_price);
            holder.orderProductNum = (TextView) convertView.findViewById(R.id.order_product_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shows the placeholder and clears the URL tag first, so a recycled row drops the previous
        // product's image before a new load starts.
        holder.orderProductImage.setImageResource(R.drawable.placeholder_list);
        holder.orderProductImage.setTag(null);
        holder.orderProductImage.setImageResource(R.drawable.placeholder_list);

        if (!TextUtils.isEmpty(item.getIcon_url())) {
            // The tag records the URL this row now asks for and stays null when the item has no
            // icon.
            holder.orderProductImage.setTag(item.getIcon_url());
            MKImage.getInstance().getImage(item.getIcon_url(), holder.orderProductImage);
        }

        holder.orderProductSource.setText(getGoodSource(item.getDelivery_type()));
        holder.orderProductName.setText(item.getItem_name());
        holder.orderProductPrice.setText("¥" + NumberUtil.getFormatPrice(item.getWireless_price()));
        // For example, a quantity of 3 is shown as ×3.
        holder.orderProductNum.setText("×" + item.getNumber());
        // A separator sits above every row except the first.
        holder.orderProductTopLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    //获取货件来源
    private String getGoodSource(String type) {
        String result = "";

        if ("1".equals(type)) {
            result = "一般进口";
        } else if ("2".equals(type)) {
            result = "保税区发货";
        } else if ("3".equals(type)) {
            result = "海外直邮";
        }

        return result;
    }

    private class ViewHolder {
        public View orderProductTopLine;
        public ImageView orderProductImage;
        public TextView orderProductName, orderProductSource, orderProductPrice, orderProductNum;
    }
}
