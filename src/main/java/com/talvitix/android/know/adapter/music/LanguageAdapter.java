/*
 * Binds language items to list rows, each showing a title from
 * TranslateLanguage.getTranslationLanguage and a flag-style icon chosen by the item's id string.
 * The constructor keeps the caller's list, which it also hands to ArrayAdapter, and builds the
 * translator from the context. getView inflates a row or reuses a recycled one through its
 * ViewHolder tag, then fills the text and image from the item at that position. The context must
 * be an Activity, because getView casts it to reach the layout inflater.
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

public class LanguageAdapter extends ArrayAdapter<LanguageAdapterItem> 
{
	private Context context;
	private int layoutResourceId;
	/**
	 * The initial empty list is replaced in the constructor, so the adapter works on the caller's
	 * list object, the same one ArrayAdapter counts.
	 */
	private ArrayList<LanguageAdapterItem> data = new ArrayList<LanguageAdapterItem>();
	private TranslateLanguage translateLanguage;
	
	public LanguageAdapter(Context context, int layoutResourceId, ArrayList<LanguageAdapterItem> data) 
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		
		try
		{
			// Any runtime exception from TranslateLanguage is printed and swallowed, which leaves
			// translateLanguage null.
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

		// A null convertView means the ListView has no row to recycle: inflate one without
		// attaching it, since the ListView adds it itself, and store the found views in a
		// ViewHolder tag for later reuse.
		if (row == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.imageTitle = (TextView) row
					.findViewById(R.id.language_main_item_name_tv);
			holder.image = (ImageView) row
					.findViewById(R.id.language_main_item_image_iv);
			row.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) row.getTag();
		}

		LanguageAdapterItem object = data.get(position);
		// The id selects both the translated title and the icon below; it must be non-null,
		// because equals is called on it.
		holder.imageTitle.setText(translateLanguage.getTranslationLanguage(object.getIdTitle(), object.getTitle()));
		
		// Each id from "1" to "16" is matched as an exact string, and every path sets an image so
		// recycled rows are always overwritten. Some ids share an icon: "6" and "14" both give
		// language_burma, and "9" gives language_other, the same icon used for any unlisted id
		// such as "17" or "01".
		if(object.getIdTitle().equals("1"))
		{
			holder.image.setImageResource(R.drawable.language_china);
		}
		else
		{
			if(object.getIdTitle().equals("2"))
			{
				holder.image.setImageResource(R.drawable.language_yueyu);
			}
			else
			{
				if(object.getIdTitle().equals("3"))
				{
					holder.image.setImageResource(R.drawable.language_english);
				}
				else
				{
					if(object.getIdTitle().equals("4"))
					{
						holder.image.setImageResource(R.drawable.language_japan);
					}
					else
					{
						if(object.getIdTitle().equals("5"))
						{
							holder.image.setImageResource(R.drawable.language_korea);
						}
						else
						{
							if(object.getIdTitle().equals("6"))
							{
								holder.image.setImageResource(R.drawable.language_burma);
							}
							else
							{
								if(object.getIdTitle().equals("7"))
								{
									holder.image.setImageResource(R.drawable.language_thailand);
								}
								else
								{
									if(object.getIdTitle().equals("8"))
									{
										holder.image.setImageResource(R.drawable.language_malaysia);
									}
									else
									{
										if(object.getIdTitle().equals("9"))
										{
											holder.image.setImageResource(R.drawable.language_other);
										}
										else
										{
											if(object.getIdTitle().equals("10"))
											{
												holder.image.setImageResource(R.drawable.language_indonesia);
											}
											else
											{
												if(object.getIdTitle().equals("11"))
												{
													holder.image.setImageResource(R.drawable.language_india);
												}
												else
												{
													if(object.getIdTitle().equals("12"))
													{
														holder.image.setImageResource(R.drawable.language_vietnam);
													}
													else
													{
														if(object.getIdTitle().equals("13"))
														{
															holder.image.setImageResource(R.drawable.language_philippines);
														}
														else
														{
															if(object.getIdTitle().equals("14"))
															{
																holder.image.setImageResource(R.drawable.language_burma);
															}
															else
															{
																if(object.getIdTitle().equals("15"))
																{
																	holder.image.setImageResource(R.drawable.language_cambodia);
																}
																else
																{
																	if(object.getIdTitle().equals("16"))
																	{
																		holder.image.setImageResource(R.drawable.language_finland);
																	}
																	else
																	{
																		holder.image.setImageResource(R.drawable.language_other);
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
					}
				}
			}
		}

		return row;
	}

	/**
	 * Holds the title and icon views found when the row was inflated.
	 */
	static class ViewHolder 
	{
		TextView imageTitle;
		ImageView image;
	}
}
