/*
 * Builds a home-page card of up to three tappable images from a JSON object, using the
 * component_style4_7 layout. Callers construct it with a Context and call setData, which parses
 * the JSON into a CardItem, inflates the layout and binds one image per list entry. After that
 * they read the result with getView, and may resize it with setHeight. Null, unparsable or empty
 * input leaves the view null.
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

public class ComponentStyle4_7 {
	
	private Context mContext;
	/**
	 * Set only by a successful setData. It stays null otherwise, which turns setHeight into a
	 * no-op and makes getView return null.
	 */
	private View mView;
	
	public ComponentStyle4_7(Context context){
		mContext = context;
	}
	
	/**
	 * Call after setData. The height is converted with the screen's display metrics, e.g. 48 in
	 * COMPLEX_UNIT_DIP at density 1.5 gives 72 pixels.
	 */
	public ComponentStyle4_7 setHeight(int unit, float value){
		if(mView != null){
			mView.getLayoutParams().height = (int) TypedValue.applyDimension(unit, value, mContext.getResources().getDisplayMetrics());
			mView.invalidate();
		}
		return this;
	}
	
	public View getView(){
		return mView;
	}

	
	public ComponentStyle4_7 setData(JSONObject jsonObject){
		if(jsonObject != null){
			final CardItem cardItem = CardItem.parseModel(jsonObject.toString(), CardItem.class);
			// At least one item is required before anything is inflated. Items beyond the third
			// are ignored because the layout has only three image slots.
			if(cardItem != null && cardItem.getItemList() != null && cardItem.getItemList().length > 0){
				mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_style4_7,null);
				if(!cardItem.isNeedBorder()){
					mView.findViewById(R.id.divider1).setVisibility(View.GONE);
					mView.findViewById(R.id.divider2).setVisibility(View.GONE);
				}
				
				ImageView image1 = (ImageView) mView.findViewById(R.id.image1);
				MKImage.getInstance().getImage(cardItem.getItemList()[0].getImageUrl(), image1);
				// The first two images get a click listener only when their target URL is
				// non-empty, so an empty URL leaves that image untappable.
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
					// This listener is set without checking the target URL, so a tap passes
					// whatever the third item holds to Nav.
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
