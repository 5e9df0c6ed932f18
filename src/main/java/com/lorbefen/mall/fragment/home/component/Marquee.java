/*
 * Shows a label image beside a ViewFlipper that cycles through one-line text entries, each opening
 * its own target URL when tapped. setData parses the JSON into a MarqueeItem and inflates the
 * layout. It adds one TextView per entry, sets slide-up animations and starts flipping when there
 * is more than one entry. getView then returns the built view, which is null if the input was
 * null, unparsable or empty.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.home.model.MarqueeItem;
import com.lorbefen.mall.nav.Nav;

import org.json.JSONObject;

public class Marquee {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private View mView;
	
	public Marquee(Context context){
		mContext = context;
		// The inflater is fetched once here and reused by every setData call.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public Marquee setData(JSONObject jsonObject){
		if(jsonObject != null){
			final MarqueeItem marqueeItem = MarqueeItem.parseModel(jsonObject.toString(), MarqueeItem.class);
			if(marqueeItem != null && marqueeItem.getItemList() != null && marqueeItem.getItemList().length > 0){
				mView = mInflater.inflate(R.layout.component_marquee,null);
				// The item's label value is used as the image URL for the icon next to the
				// flipper.
				MKImage.getInstance().getImage(marqueeItem.getLabel(), (ImageView) mView.findViewById(R.id.image));
				ViewFlipper viewFlipper = (ViewFlipper) mView.findViewById(R.id.flipper);
				for(int i=0;i<marqueeItem.getItemList().length;i++){
					TextView textView = new TextView(mContext);
					// Every entry uses 12sp text in the default black color on a single line, so
					// long entries do not wrap.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					textView.setTextColor(mContext.getResources().getColor(R.color.default_black));
					textView.setText(marqueeItem.getItemList()[i].getText());
					textView.setSingleLine();
					viewFlipper.addView(textView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Copied into a final local so each listener opens the URL of its own entry,
					// not the last one.
					final int entryIndex = i;
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Nav.from(mContext).toUri(marqueeItem.getItemList()[entryIndex].getTargetUrl());
						}
					});
				}
				// The in and out animations play on each flip, bringing the next entry in from
				// below.
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_up_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_up_out));
				// With one entry the flipper just shows it statically, since flipping would only
				// replay the same view.
				if(viewFlipper.getChildCount() > 1){
					viewFlipper.startFlipping();
				}
			}
		}
		return this;
	}
	
	public View getView(){
		return mView;
	}

}
