/*
 * Builds a home-page card of up to three tappable images from a JSON object. setData parses the
 * JSON into a CardItem, inflates the card layout and fills one image per list entry. getView then
 * returns the card, and setHeight resizes it. If the JSON is null, fails to parse or has no items,
 * the view stays null and every method still returns normally.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.home.model.CardItem;
import com.lorbefen.mall.nav.Nav;

import org.json.JSONObject;

public class ComponentStyle4_6 {
	
	private Context mContext;
	/**
	 * Null until setData succeeds. getView and setHeight both read it, so they only do useful work
	 * after a successful setData.
	 */
	private View mView;
	
	public ComponentStyle4_6(Context context){
		mContext = context;
	}
	
	/**
	 * Only acts once setData has built the view, and the view must already carry layout params.
	 * The value is turned into whole pixels, e.g. unit COMPLEX_UNIT_DIP with 48 on a density-2.0
	 * screen gives 96.0, cast to 96.
	 */
	public ComponentStyle4_6 setHeight(int unit, float value){
		if(mView != null){
			mView.getLayoutParams().height = (int) TypedValue.applyDimension(unit, value, mContext.getResources().getDisplayMetrics());
			mView.invalidate();
		}
		return this;
	}
	
	public View getView(){
		return mView;
	}
	
	public ComponentStyle4_6 setData(JSONObject jsonObject){
		if(jsonObject != null){
			final CardItem cardItem = CardItem.parseModel(jsonObject.toString(), CardItem.class);
			// Needs at least one item. Later slots are filled only when the array is long enough,
			// so a single item leaves image2 and image3 as the layout defines them.
			if(cardItem != null && cardItem.getItemList() != null && cardItem.getItemList().length > 0){
				// Inflated with no parent. A second successful setData replaces the earlier view
				// instead of adding to it.
				mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_style4_6,null);
				// Without a border both dividers are removed from layout, not just hidden.
				if(!cardItem.isNeedBorder()){
					mView.findViewById(R.id.divider1).setVisibility(View.GONE);
					mView.findViewById(R.id.divider2).setVisibility(View.GONE);
				}
				
				ImageView image1 = (ImageView) mView.findViewById(R.id.image1);
				MKImage.getInstance().getImage(cardItem.getItemList()[0].getImageUrl(), image1);
				if(!TextUtils.isEmpty(cardItem.getItemList()[0].getTargetUrl())){
					image1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Nav.from(mContext).toUri(cardItem.getItemList()[0].getTargetUrl());
						}
					});
				}
				
				if(cardItem.getItemList().length > 1){
					ImageView image2 = (ImageView) mView.findViewById(R.id.image2);		
					MKImage.getInstance().getImage(cardItem.getItemList()[1].getImageUrl(), image2);
					if(!TextUtils.isEmpty(cardItem.getItemList()[1].getTargetUrl())){
						image2.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Nav.from(mContext).toUri(cardItem.getItemList()[1].getTargetUrl());
							}
						});
					}
				}
				
				// Unlike the first two slots, the third image's listener is attached whatever its
				// target URL holds.
				if(cardItem.getItemList().length > 2){
					ImageView image3 = (ImageView) mView.findViewById(R.id.image3);
					MKImage.getInstance().getImage(cardItem.getItemList()[2].getImageUrl(), image3);
					image3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Nav.from(mContext).toUri(cardItem.getItemList()[2].getTargetUrl());
						}
					});
				}
			}
		}
		return this;
	}

}
