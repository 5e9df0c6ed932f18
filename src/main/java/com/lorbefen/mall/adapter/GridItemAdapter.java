/*
 * Fills grid cells with MKItem products: a picture, a corner badge, a title that may carry an
 * origin flag, the current price, a struck-through market price and a discount label. MKImage
 * loads images asynchronously, either straight into a view or through a callback. Each view is
 * reset first, so a recycled cell does not briefly show the previous item's images. The flag URL
 * comes from FlagDb, keyed by the item's supply base. The discount is worked out from the two
 * prices, and a final price comparison decides which price labels are visible.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.lib.utils.AndroidUtil;
import com.lorbefen.mall.R;
import com.lorbefen.mall.db.FlagDb;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

public class GridItemAdapter extends BaseAdapter {

    private Context context;
    private List<MKItem> list;

    public GridItemAdapter(Context context, List<MKItem> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        // A null list counts as empty. The framework only asks for positions below this count, so
        // a null list never reaches list.get.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MKItem mkItem = list.get(position);
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_grid, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.flag = (ImageView) convertView.findViewById(R.id.flag);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.currentPrice = (TextView) convertView.findViewById(R.id.current_price);
            holder.originPrice = (TextView) convertView.findViewById(R.id.origin_price);
            holder.discount = (TextView) convertView.findViewById(R.id.discount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The placeholder is set before the asynchronous load, so a recycled cell shows it rather
        // than the old item's picture until the new bitmap arrives.
        holder.image.setImageResource(R.drawable.placeholder_list);
        if (!TextUtils.isEmpty(mkItem.getIcon_url()))
            MKImage.getInstance().getImage(mkItem.getIcon_url(), holder.image);

        // The corner badge is cleared because an item without a corner URL would otherwise keep
        // the badge of the item this cell showed before.
        holder.flag.setImageBitmap(null);
        if (!TextUtils.isEmpty(mkItem.getCorner_icon_url())) {
            MKImage.getInstance().getImage(mkItem.getCorner_icon_url(), holder.flag);
        }

        // When the supply base has a flag icon URL, the title is padded with spaces until the
        // bitmap arrives. It is then rebuilt with the flag drawn over the first character as an
        // 18x12 dp image span.
        // The title's tag names the item it shows, so a flag that arrives after the cell was
        // reused for another item is dropped.
        holder.title.setTag(mkItem);
        if (!TextUtils.isEmpty(FlagDb.getInstance().getFlagIconUrl(mkItem.getSupply_base()))) {
            // The interim text has two leading spaces and the callback text has three. The first
            // of the three is covered by the image span, which leaves the same two-space gap
            // before the name.
            holder.title.setText("  "+mkItem.getItem_name());
            final ViewHolder boundHolder = holder;
            MKImage.getInstance().getImage(FlagDb.getInstance().getFlagIconUrl(mkItem.getSupply_base()), new MKImage.ImageResultListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    // Identity comparison against the item stored as the title's tag in this bind.
                    // Any later bind of the cell replaces that tag.
                    if (boundHolder.title.getTag() != mkItem) {
                        return;
                    }
                    SpannableString ss = new SpannableString("   "+ mkItem.getItem_name());
                    Drawable d = new BitmapDrawable(bitmap);
                    // The drawable's bounds are set in pixels converted from 18 by 12 dp, which
                    // fixes the flag's size whatever the bitmap's size is.
                    d.setBounds(0, 0, AndroidUtil.dpToPx(18, context), AndroidUtil.dpToPx(12, context));
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    // The span covers only index 0, the first of the three spaces.
                    // INCLUSIVE_EXCLUSIVE applies to text inserted at the span's edges and has no
                    // effect here because the text is never edited.
                    ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    boundHolder.title.setText(ss);
                }
            });
        } else {
            holder.title.setText(mkItem.getItem_name());
        }

        holder.currentPrice.setText(NumberUtil.getFormatPrice(mkItem.getWireless_price()));
        holder.originPrice.setText("￥"+NumberUtil.getFormatPrice(mkItem.getMarket_price()));
        // setFlags replaces the paint's flags with strike-through alone. It runs on every bind, on
        // the paint of the reused view.
        holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Casting the numerator gives a floating-point ratio. For example, 3500 over 5000 gives
        // 0.7, which becomes 7.0 before formatting. Tiny ratios are clamped, so 1 over 5000 gives
        // 0.002 and shows as 0.1. A zero market price gives Infinity or NaN, which falls outside
        // (0, 1) and hides the label.
        double dis = (double) mkItem.getWireless_price() / mkItem.getMarket_price();
        if (dis > 0 && dis < 1) {
            dis *= 10;
            if (dis < 0.1)
                dis = 0.1;
            holder.discount.setText(NumberUtil.getFormatDiscount(dis) + "折");
            holder.discount.setVisibility(View.VISIBLE);
        } else
            holder.discount.setVisibility(View.GONE);

        // This check runs last. A price at or above market hides both the struck-through price
        // and the discount; below it, the discount shows only for a positive price.
        if (mkItem.getWireless_price() >= mkItem.getMarket_price()) {
            holder.originPrice.setVisibility(View.GONE);
            holder.discount.setVisibility(View.GONE);
        } else {
            holder.originPrice.setVisibility(View.VISIBLE);
            // Here dis is the ratio scaled by 10 when it lay in (0, 1), otherwise the raw ratio. A
            // zero or negative price therefore keeps the label hidden.
            holder.discount.setVisibility(dis > 0 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * The views looked up once per inflated cell and reused through the tag.
     */
    private class ViewHolder {
        public ImageView image;
        public ImageView flag;
        public TextView title;
        public TextView currentPrice;
        public TextView originPrice;
        public TextView discount;
    }
}
