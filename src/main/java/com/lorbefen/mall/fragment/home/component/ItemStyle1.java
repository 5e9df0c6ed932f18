/*
 * Builds a vertical list of product rows from a JSON object parsed into a ProductValue. Each
 * product gets an inflated row with its image, title, formatted prices, a computed discount label,
 * a flag icon for its supply place and a tap action opening its target URL. All rows go into one
 * container inflated from component_itemstyle_1, which getView returns. With null, unparsable or
 * empty input the container is never created.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.db.FlagDb;
import com.lorbefen.mall.fragment.home.model.Product;
import com.lorbefen.mall.fragment.home.model.ProductValue;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.NumberUtil;

import org.json.JSONObject;

public class ItemStyle1 {
	
	private Context mContext;
	/**
	 * Container inflated once per successful setData. Every product row is appended to it in list
	 * order.
	 */
	private LinearLayout mView;
	
	public ItemStyle1(Context context){
		mContext = context;
	}
	
	public ItemStyle1 setData(JSONObject jsonObject){
		if(jsonObject != null){
			final ProductValue productValue = ProductValue.parseModel(jsonObject.toString(), ProductValue.class);
			if(productValue != null && productValue.getProductList() != null && productValue.getProductList().length > 0){
				mView = (LinearLayout)((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_itemstyle_1,null);
				for(final Product product : productValue.getProductList()){
					View itemstyle1 = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_itemstyle1,null);
					
					ImageView image = (ImageView) itemstyle1.findViewById(R.id.image);
					TextView titleView = (TextView) itemstyle1.findViewById(R.id.title);
					TextView wirelessPrice = (TextView) itemstyle1.findViewById(R.id.wirelessPrice);
					TextView discount = (TextView) itemstyle1.findViewById(R.id.discount);
					TextView marketPrice = (TextView) itemstyle1.findViewById(R.id.marketPrice);
					ImageView flag = (ImageView) itemstyle1.findViewById(R.id.flag);
					TextView supplyPlace = (TextView) itemstyle1.findViewById(R.id.supplyPlace);
					
					// Shows a placeholder drawable until MKImage delivers the product image.
					image.setImageResource(R.drawable.placeholder_list);
					MKImage.getInstance().getImage(product.getImageUrl(), image);
					titleView.setText(product.getText());
					wirelessPrice.setText(NumberUtil.getFormatPrice(product.getWirelessPrice()));
					// The market price is shown with a fixed label and currency sign in front of
					// the formatted number.
					marketPrice.setText("国内参考价：" + "￥" + NumberUtil.getFormatPrice(product.getMarketPrice()));
					try{
						if(NumberUtil.strToLong(product.getWirelessPrice()) > 0 && NumberUtil.strToLong(product.getMarketPrice()) > 0){
							// Discount is the ratio of the wireless price to the market price,
							// e.g. 80 / 100 = 0.8, times 10 gives 8, shown as the formatted number
							// followed by the suffix.
							double discountProp = Double.valueOf(product.getWirelessPrice()) / Double.valueOf(product.getMarketPrice());
							if(discountProp > 0 && discountProp < 1){
								discountProp *= 10;
								// Keeps a tiny ratio from showing as zero, e.g. 1 / 200 = 0.005,
								// times 10 gives 0.05, raised to 0.1.
								if(discountProp < 0.1){
									discountProp = 0.1;
								}
								discount.setText(NumberUtil.getFormatDiscount(discountProp) + "折");
								discount.setVisibility(View.VISIBLE);
							}
						}else{
							discount.setVisibility(View.INVISIBLE);
						}
						// This check runs last. When the wireless price is at or above the market
						// price, both labels are hidden. Otherwise both are shown, the discount
						// only for a positive price.
						if(NumberUtil.strToLong(product.getWirelessPrice()) >= NumberUtil.strToLong(product.getMarketPrice())){
							marketPrice.setVisibility(View.INVISIBLE);
							discount.setVisibility(View.INVISIBLE);
						}else{
							marketPrice.setVisibility(View.VISIBLE);
							discount.setVisibility(NumberUtil.strToLong(product.getWirelessPrice()) > 0 ? View.VISIBLE : View.INVISIBLE);
						}
					}catch (Exception e){
						discount.setVisibility(View.INVISIBLE);
					}
					// The flag image is loaded only when FlagDb has an icon URL for this supply
					// place.
					if(FlagDb.getInstance().getFlagIconUrl(product.getSupplyPlace()) != null){
						MKImage.getInstance().getImage(FlagDb.getInstance().getFlagIconUrl(product.getSupplyPlace()), flag);
					}
					supplyPlace.setText(product.getSupplyPlace());
					itemstyle1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Nav.from(mContext).toUri(product.getTargetUrl());
						}
					});
					mView.addView(itemstyle1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
			}
		}
		return this;
	}
	
	public View getView(){
		return mView;
	}

}
