/*
 * Shows one Passage as a list row: init passes it to initLayout, which reads its message,
 * wheelchair and isNext flags and its HH:mm time. Children are found by id, so icon_warning,
 * icon_handicap and busPassage must already be inside this view before init.
 */
package com.elvatix.transitobj;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.services.HastInfoService;
import com.elvatix.stm.R;

public class PassageView extends RelativeLayout
{
	private HastInfoService hastInfo;
		
	public PassageView(Context context) {
		super(context);
	}
	
	public PassageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PassageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Initialize the view based on a passage
	 * 
	 * @param passage
	 */
	private void initLayout(Passage passage)
	{
		// With no message, the warning icon leaves the layout (GONE) and the row cannot take
		// focus; the background chosen below replaces this white.
		if (!passage.hasMessage) {
			ImageView imgView = (ImageView)findViewById(R.id.icon_warning);
			imgView.setVisibility(View.GONE);
			this.setFocusable(false);
			this.setBackgroundColor(Color.WHITE);	
		}
		
		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		if (!passage.wheelchair) {
			ImageView imgView = (ImageView)findViewById(R.id.icon_handicap);
			imgView.setVisibility(View.INVISIBLE);
		}
		
		// The next passage is shown in light blue (173,216,230); every other row is set to white.
		if (passage.isNext)
		{
			this.setBackgroundColor(Color.rgb(173,216,230));
		}
		else
		{
			this.setBackgroundColor(Color.WHITE);
		}
		
		TextView busPassageText = (TextView) this.findViewById(R.id.busPassage);
		 
		busPassageText.setTextColor(getResources().getColor(R.color.stmgray));
		// formattedTime returns an empty string when formatting fails, so the text is then blank.
		busPassageText.setText(passage.formattedTime());
	}
	
	public void init(Passage passage)
	{		
		initLayout(passage);		
	}
		
	/**
	 * Any message posted here shows the warning icon again, undoing the GONE set by initLayout.
	 */
	private Handler viewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{				
			ImageView imgView = (ImageView)findViewById(R.id.icon_warning);
			imgView.setVisibility(View.VISIBLE);
			
			super.handleMessage(msg);					
		}		
	};	
}
