/*
 * Builds a home-page card of up to four tappable images from a JSON object. setData parses the
 * JSON into a CardItem, inflates the component_style4_8 layout and binds one image per entry in
 * list order. After that, getView exposes the card and setHeight resizes it. Nothing is built when
 * the JSON is null, unparsable or has an empty item list, and then getView returns null.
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

public class ComponentStyle4_8 {
	
	private Context mContext;
	/**
	 * Holds the card built by the last successful setData. It stays null before that or after
	 * failing input.
	 */
	private View mView;
	
	public ComponentStyle4_8(Context context){
		mContext = context;
	}
	
	/**
	 * No-op while mView is null. Otherwise the given unit and value become whole pixels, e.g. 60
	 * in COMPLEX_UNIT_DIP at density 3.0 gives 180, and the view is invalidated.
	 */
	public ComponentStyle4_8 setHeight(int unit, float value){
		if(mView != null){
			mView.getLayoutParams().height = (int) TypedValue.applyDimension(unit, value, mContext.getResources().getDisplayMetrics());
			mView.invalidate();
		}
		return this;
	}
	
	public View getView(){
		return mView;
	}

	public ComponentStyle4_8 setData(JSONObject jsonObject){
		if(jsonObject != null){
			final CardItem cardItem = CardItem.parseModel(jsonObject.toString(), CardItem.class);
			// Entries map to slots by position: entry 0 to image1 up to entry 3 to image4. Extra
			// entries are ignored, and missing ones leave their slot as the layout defines it.
			if(cardItem != null && cardItem.getItemList() != null && cardItem.getItemList().length > 0){
				mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_style4_8,null);
				// This layout has three dividers, and all of them go when no border is wanted.
				if(!cardItem.isNeedBorder()){
					mView.findViewById(R.id.divider1).setVisibility(View.GONE);
					mView.findViewById(R.id.divider2).setVisibility(View.GONE);
					mView.findViewById(R.id.divider3).setVisibility(View.GONE);
				}
				
				ImageView image1 = (ImageView) mView.findViewById(R.id.image1);
				MKImage.getInstance().getImage(cardItem.getItemList()[0].getImageUrl(), image1);
				// Only the first two images skip their listener on an empty target URL.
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
				
				// A fourth image is bound only when the list has at least four entries. Its
				// listener, like the third's, is attached without a URL check.
				if(cardItem.getItemList().length > 3){
					ImageView image4 = (ImageView) mView.findViewById(R.id.image4);		
					MKImage.getInstance().getImage(cardItem.getItemList()[3].getImageUrl(), image4);
					image4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Nav.from(mContext).toUri(cardItem.getItemList()[3].getTargetUrl());
						}
					});
				}
			}
		}
		return this;
	}
}
