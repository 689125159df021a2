/*
 * Fills a list of singer regions in which each row shows a translated region name and an image
 * chosen by the region's id. It extends ArrayAdapter with the same list it keeps in data, so the
 * count and items come from the superclass while getView reads data directly. A TranslateLanguage
 * instance built once in the constructor turns the id and stored name into the displayed title.
 * Rows are recycled through a ViewHolder kept as the view's tag, so the view lookups run only when
 * a row is first inflated.
 */
package com.talvitix.android.know.adapter.music;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitix.android.know.R;
import com.talvitix.android.know.global.TranslateLanguage;

import java.util.ArrayList;

public class SingerAreaAdapter extends ArrayAdapter<SingerAreaAdapterItem> {
	
	private int layoutResourceId;
	private Context context;
	/**
	 * The same list object is handed to the superclass, which answers getCount and getItem from
	 * it.
	 */
	private ArrayList<SingerAreaAdapterItem> data = new ArrayList<SingerAreaAdapterItem>();
	private TranslateLanguage translateLanguage;

	public SingerAreaAdapter(Context context, int layoutResourceId,
			ArrayList<SingerAreaAdapterItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		
		// Only NullPointerException and other RuntimeExceptions are caught and printed; the
		// adapter is still created, with translateLanguage left null in that case.
		try{
			translateLanguage = new TranslateLanguage(context);
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(RuntimeException e){
			e.printStackTrace();
			}
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, since it is cast to reach the layout inflater.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.imageTitle = (TextView) row.findViewById(R.id.singer_main_item_name_tv);
			holder.image = (ImageView) row.findViewById(R.id.singer_main_item_image_iv);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
	
		SingerAreaAdapterItem item = data.get(position);
		
		// The title comes from TranslateLanguage using both the region id and its stored name, not
		// from the name alone.
		holder.imageTitle.setText(translateLanguage.getTranslationArtist(item.getIdRegion(),item.getNameRegion()));
				
		// Ids are compared as strings with equals, so only exact text matches a branch; for
		// example "05" or " 5" falls through to the default image, and a null id throws
		// NullPointerException. The first matching branch wins, and unknown ids reach the final
		// else.
		if(item.getIdRegion().equals("-1")){ 			//Group	
		  holder.image.setImageResource(R.drawable.singer_classify_china_group);
		}
		else if(item.getIdRegion().equals("88")){		//Compile
		  holder.image.setImageResource(R.drawable.singer_classify_all);
		}
		else if(item.getIdRegion().equals("4")){		//Singapore&Malaysia
	      holder.image.setImageResource(R.drawable.singer_classify_singapore_malaysia);
	    }
		else if(item.getIdRegion().equals("5")){		//Hongkong
		  holder.image.setImageResource(R.drawable.singer_classify_hongkong);    
		}
		else if(item.getIdRegion().equals("6")){		//Taiwan
		  holder.image.setImageResource(R.drawable.singer_classify_taiwan);      
		}
		else if(item.getIdRegion().equals("7")){		//Japan
		  holder.image.setImageResource(R.drawable.singer_classify_japan); 
		}
		else if(item.getIdRegion().equals("8")){		//Korea
		  holder.image.setImageResource(R.drawable.singer_classify_korea);  
		}
		else if(item.getIdRegion().equals("9")){		//Thailand
		  holder.image.setImageResource(R.drawable.singer_classify_thailand);  
		}
		else if(item.getIdRegion().equals("10")){		//Vietnam
		  holder.image.setImageResource(R.drawable.singer_classify_vietnam);   
		}
		else if(item.getIdRegion().equals("11")){		//India
		  holder.image.setImageResource(R.drawable.singer_classify_india);   
		}
		else if(item.getIdRegion().equals("12")){		//Burma
		  holder.image.setImageResource(R.drawable.singer_classify_burma);    
		}
		else if(item.getIdRegion().equals("13")){		//Philippines
		  holder.image.setImageResource(R.drawable.singer_classify_philippines);  
		}
		else if(item.getIdRegion().equals("14")){		//Indonesia
		  holder.image.setImageResource(R.drawable.singer_classify_indonesia);  
		}
		else if(item.getIdRegion().equals("15")){		//Cambodia
		  holder.image.setImageResource(R.drawable.singer_classify_cambodia);
		}
		else if(item.getIdRegion().equals("16")){		//Occident
		  holder.image.setImageResource(R.drawable.singer_classify_occident);   
		}
		else if(item.getIdRegion().equals("17")){		//Malaysia
		  holder.image.setImageResource(R.drawable.singer_classify_malaysia);
		}
		else if(item.getIdRegion().equals("18")){		//Finland
		  holder.image.setImageResource(R.drawable.singer_classify_finland);
		}    
		else if(item.getIdRegion().equals("77")){		//China
		  holder.image.setImageResource(R.drawable.singer_classify_china);
		}
		else if(item.getIdRegion().equals("0")){		//Other
		  holder.image.setImageResource(R.drawable.singer_classify_other);
		}
		else{
		  holder.image.setImageResource(R.drawable.singer_classify_default);
		}
		
		return row;
	}

	static class ViewHolder {
		TextView imageTitle;
		ImageView image;
	}
}
