/*
 * Fills list rows with MKItem products: the name, the current price, a reference price labelled
 * "国内参考价", a discount, the main picture, a corner badge, an origin flag and the supply-base text.
 * The discount is the ratio of the two prices scaled by 10. A final price comparison decides
 * whether the reference price and the discount are visible. Each image view is reset before
 * MKImage loads into it asynchronously, so recycled rows never show the previous item's images.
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
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.db.FlagDb;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

	private Context context;
	private List<MKItem> list;

	public ItemAdapter(Context context, List<MKItem> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		// The list must not be null, because getCount calls size on it directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MKItem mkItem = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goods_list, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.item_good_name);
			holder.currentPrice = (TextView) convertView.findViewById(R.id.item_current_price);
			holder.originPrice = (TextView) convertView.findViewById(R.id.item_origin_price);
			holder.goodImage = (ImageView) convertView.findViewById(R.id.item_good_image);
			holder.discount = (TextView) convertView.findViewById(R.id.item_discount);
			holder.corner = (ImageView) convertView.findViewById(R.id.corner);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);
			holder.supplyPlace = (TextView)convertView.findViewById(R.id.supplyPlace);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setText(mkItem.getItem_name());

		holder.currentPrice.setText(NumberUtil.getFormatPrice(mkItem
				.getWireless_price()));
		// The reference price always carries a fixed label and a currency sign in front of the
		// formatted number.
		holder.originPrice.setText("国内参考价：￥"
				+ NumberUtil.getFormatPrice(mkItem.getMarket_price()));
		// Casting the numerator gives a floating-point ratio. For example, 9900 over 12000 gives
		// 0.825, which becomes 8.25 before formatting. Ratios below 0.01 are clamped to 0.1. A
		// zero market price gives Infinity or NaN, neither of which lies in (0, 1).
		double dis = (double) mkItem.getWireless_price()
				/ mkItem.getMarket_price();
		if (dis > 0 && dis < 1) {
			dis *= 10;
			if (dis < 0.1)
				dis = 0.1;
			holder.discount.setText(NumberUtil.getFormatDiscount(dis) + "折");
			holder.discount.setVisibility(View.VISIBLE);
		} else
			holder.discount.setVisibility(View.GONE);

        // Hides the discount set above at or above market; below it, the discount shows only for
        // a positive price. INVISIBLE, unlike GONE, keeps the reference price's space so the row
        // layout does not shift.
        if(mkItem.getWireless_price() >= mkItem.getMarket_price()){
            holder.originPrice.setVisibility(View.INVISIBLE);
            holder.discount.setVisibility(View.GONE);
        }else {
            holder.originPrice.setVisibility(View.VISIBLE);
            // Here dis is the scaled ratio or, if it fell outside (0, 1), the raw one, so a zero
            // price keeps the label hidden.
            holder.discount.setVisibility(dis > 0 ? View.VISIBLE : View.GONE);
        }

		// The placeholder is shown until the asynchronous load fills in the item's own picture.
		holder.goodImage.setImageResource(R.drawable.placeholder_list);
		if (!TextUtils.isEmpty(mkItem.getIcon_url()))
			MKImage.getInstance().getImage(mkItem.getIcon_url(), holder.goodImage);

		// Cleared first so that an item without a corner URL shows no badge left over from
		// earlier.
		holder.corner.setImageBitmap(null);
		if (!TextUtils.isEmpty(mkItem.getCorner_icon_url())) {
			MKImage.getInstance().getImage(mkItem.getCorner_icon_url(), holder.corner);
		}

		holder.flag.setImageBitmap(null);
		// Only a null URL skips the load here. An empty string is still passed to MKImage.
		if(FlagDb.getInstance().getFlagIconUrl(mkItem.getSupply_base())!=null){
			MKImage.getInstance().getImage(FlagDb.getInstance().getFlagIconUrl(mkItem.getSupply_base()), holder.flag);
		}

		// The raw supply-base value is shown as text, and the same value is the key used to look
		// up the flag in FlagDb.
		holder.supplyPlace.setText(mkItem.getSupply_base());

		return convertView;
	}

	/**
	 * The views looked up once per inflated row and reused through the tag.
	 */
	private class ViewHolder {
		public TextView nameView;
		public TextView currentPrice;
		public TextView originPrice;
		public TextView discount;
		public ImageView goodImage;
		public ImageView corner;
		public ImageView flag;
		public TextView supplyPlace;
	}
}
