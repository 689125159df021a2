/*
 * Binds music category items to list rows, each showing a title from
 * TranslateLanguage.getTranslationCategory and an icon chosen by the item's id string. The
 * constructor keeps the caller's list and builds the translator from the context. getView then
 * inflates or recycles a row and fills its text and image from the item at that position. The
 * context must be an Activity, because rows are inflated through its layout inflater.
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

public class ClassifyMusicAdapter extends ArrayAdapter<ClassifyMusicAdapterItem> 
{
	private Context context;
	private int layoutResourceId;
	/**
	 * Replaced in the constructor by the caller's list, which is also given to ArrayAdapter, so
	 * getView and the base adapter's count read the same list.
	 */
	private ArrayList<ClassifyMusicAdapterItem> data = new ArrayList<ClassifyMusicAdapterItem>();
	/**
	 * Built once and shared by all rows; if its constructor throws a runtime exception, the error
	 * is only printed and this field stays null.
	 */
	private TranslateLanguage translateLanguage;
	
	public ClassifyMusicAdapter(Context context, int layoutResourceId,
			ArrayList<ClassifyMusicAdapterItem> data) 
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		
		try
		{
			translateLanguage = new TranslateLanguage(context);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		ViewHolder holder = null;

		// With no recycled row, inflate with attachToRoot false, since the ListView attaches the
		// row itself, and cache both views in a ViewHolder kept as the row's tag so later reuse
		// skips findViewById.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.imageTitle = (TextView) row
					.findViewById(R.id.classify_main_item_name_tv);
			holder.image = (ImageView) row
					.findViewById(R.id.classify_main_item_image_iv);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The id string drives both the translated title and the icon, and equals is called on it,
		// so it must not be null.
		ClassifyMusicAdapterItem object = data.get(position);
		holder.imageTitle.setText(translateLanguage.getTranslationCategory(object.getIdTitle(), object.getTitle()));
		
		// Icons are chosen by exact string match: "8" gives classify_double and "29" gives
		// classify_high_definition, while "08" or any unlisted id falls through to classify_other.
		// Every branch sets an image, so a recycled row never keeps the previous item's icon.
		if(object.getIdTitle().equals("15"))
		{
			holder.image.setImageResource(R.drawable.classify_season);
		}
		else
		{
			if(object.getIdTitle().equals("8"))
			{
				holder.image.setImageResource(R.drawable.classify_double);
			}
			else
			{
				if(object.getIdTitle().equals("21"))
				{
					holder.image.setImageResource(R.drawable.classify_happy);
				}
				else
				{
					if(object.getIdTitle().equals("10"))
					{
						holder.image.setImageResource(R.drawable.classify_birthday);
					}
					else
					{
						if(object.getIdTitle().equals("18"))
						{
							holder.image.setImageResource(R.drawable.classify_children);
						}
						else
						{
							if(object.getIdTitle().equals("14"))
							{
								holder.image.setImageResource(R.drawable.classify_rnb);
							}
							else
							{
								if(object.getIdTitle().equals("11"))
								{
									holder.image.setImageResource(R.drawable.classify_disco);
								}
								else
								{
									if(object.getIdTitle().equals("9"))
									{
										holder.image.setImageResource(R.drawable.classify_school_song);
									}
									else
									{
										if(object.getIdTitle().equals("12"))
										{
											holder.image.setImageResource(R.drawable.classify_revolution);
										}
										else
										{
											if(object.getIdTitle().equals("13"))
											{
												holder.image.setImageResource(R.drawable.classify_sichuan_opera);
											}
											else
											{
												if(object.getIdTitle().equals("26"))
												{
													holder.image.setImageResource(R.drawable.classify_indoesia_dance);
												}
												else
												{
													if(object.getIdTitle().equals("29"))
													{
														holder.image.setImageResource(R.drawable.classify_high_definition);
													}
													else
													{
														holder.image.setImageResource(R.drawable.classify_other);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return row;
	}

	/**
	 * Carries the two views found at inflation along with the row through its tag.
	 */
	static class ViewHolder {
		TextView imageTitle;
		ImageView image;
	}
}
