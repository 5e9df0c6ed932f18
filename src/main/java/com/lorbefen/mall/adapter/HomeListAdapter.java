/*
 * Fills home-page list rows from Product objects, whose prices are strings. NumberUtil.strToLong
 * converts them for the sign and ordering checks, and Double.valueOf converts them for the
 * discount ratio. Rows are reused through a ViewHolder, and the picture is reset to a placeholder
 * before MKImage loads the product image. Any exception in the price logic leaves the discount
 * INVISIBLE, which keeps its space in the row.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.home.model.Product;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter {
    private ArrayList<Product> products;
    private Context mContext;

    public HomeListAdapter(Context context, ArrayList<Product> products) {
        this.products = products;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null products list counts as empty, and getItem returns null for it.
        return (products != null ? products.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (products != null ? products.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = (Product) getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_itemstyle1, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.wirelessPrice = (TextView) convertView.findViewById(R.id.wirelessPrice);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);
            holder.marketPrice = (TextView) convertView.findViewById(R.id.marketPrice);
            // The strike-through and anti-alias flags are set once, when the row is inflated. They
            // stay with the recycled view because the paint belongs to that TextView.
            holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.image.setImageResource(R.drawable.placeholder_list);
        MKImage.getInstance().getImage(product.getImageUrl(), holder.image);

        holder.title.setText(product.getText());

        holder.wirelessPrice.setText(NumberUtil.getFormatPrice(product.getWirelessPrice()));
        holder.marketPrice.setText("￥" + NumberUtil.getFormatPrice(product.getMarketPrice()));
        double dis;
        try {
            // If either price is zero or negative, the discount is hidden and its text is left as
            // it was.
            if (NumberUtil.strToLong(product.getWirelessPrice()) <= 0 || NumberUtil.strToLong(product.getMarketPrice()) <= 0)
                holder.discount.setVisibility(View.INVISIBLE);
            else {
                // For example, "80" over "100" gives 0.8, which becomes 8.0 before formatting. A
                // ratio outside (0, 1) leaves visibility unchanged here, and the comparison below
                // decides it.
                dis = Double.valueOf(product.getWirelessPrice()) / Double.valueOf(product.getMarketPrice());
                if (dis > 0 && dis < 1) {
                    dis *= 10;
                    if (dis < 0.1)
                        dis = 0.1;
                    holder.discount.setText(NumberUtil.getFormatDiscount(dis) + "折");
                    holder.discount.setVisibility(View.VISIBLE);
                }
            }

            // This runs after the discount logic. A price at or above market hides both the
            // struck-through price and the discount; below it, the discount shows only for a
            // positive price.
            if (NumberUtil.strToLong(product.getWirelessPrice()) >= NumberUtil.strToLong(product.getMarketPrice())) {
                holder.marketPrice.setVisibility(View.GONE);
                holder.discount.setVisibility(View.GONE);
            } else {
                holder.marketPrice.setVisibility(View.VISIBLE);
                // A zero wireless price gives INVISIBLE here but GONE in the branch above, so the
                // discount keeps its space only when it is below market.
                holder.discount.setVisibility(NumberUtil.strToLong(product.getWirelessPrice()) > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any exception thrown here leaves the discount INVISIBLE, for example when
            // Double.valueOf meets a price string that is not a number. It skips any remaining
            // visibility updates for this row.
            holder.discount.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView wirelessPrice;
        public TextView marketPrice;
        public TextView discount;
    }
}
