/*
 * Shows one full-width image from a JSON object parsed into an ImageItem, and opens the item's
 * target URL when tapped. setData inflates the layout and starts loading the image URL into it,
 * after which getView returns the view.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.AdaptiveImageView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.home.model.ImageItem;
import com.lorbefen.mall.nav.Nav;

import org.json.JSONObject;

public class Image {
	
	private View mView;
	private Context mContext;
	
	public Image(Context context){
		mContext = context;
	}
	
	public View getView(){
		return mView;
	}
	
	public Image setData(JSONObject jsonObject){
		if(jsonObject != null){
			final ImageItem imageItem = ImageItem.parseModel(jsonObject.toString(), ImageItem.class);
			if(imageItem != null && imageItem.getValue() != null){
				mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_image,null);
				// The layout's root view must be an AdaptiveImageView, because the whole inflated
				// view is cast to that type.
				MKImage.getInstance().getImage(imageItem.getValue().getImageUrl(), (AdaptiveImageView) mView);
				// The listener is always attached, and the target URL is checked at tap time; an
				// empty URL makes the tap do nothing.
				mView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(imageItem.getValue().getTargetUrl())){
							Nav.from(mContext).toUri(imageItem.getValue().getTargetUrl());
						}
					}
				});
			}
		}
		return this;
	}

}
