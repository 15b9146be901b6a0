/*
 * A row view that shows one favorite bus at one stop, with its next passages. init fills the
 * labels from the Bus and the Stop, then starts a background thread that asks HastInfoService for
 * passages. The service's listener wraps the reply in a Message for nextPassagesHandler, which
 * stops the loading animation and shows the text. The handler is created when the view is
 * constructed, so it runs on that thread's looper. init must run only after the child views exist,
 * because initLayout looks them up by id.
 */
package com.elvatix.favorites;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.services.HastInfoNextReceiver;
import com.elvatix.services.HastInfoService;
import com.elvatix.stm.R;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.Stop;
import com.elvatix.utils.FontsManager;

import java.text.ParseException;

public class BusStopView extends RelativeLayout{

	private Context context;
	private TextView busName;
	private TextView stopName;
	private TextView nextPassages;
	private ImageView loadingImage;
	private AnimationDrawable frameAnimation;
	private HastInfoService hastinfo;
	
	public BusStopView(Context context) {
		super(context);
	}
	
	public BusStopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BusStopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Looks up the child views and sets their fonts and single-line ellipsizing: stop names are
	 * cut at the end, bus names in the middle. It then starts the loading animation and creates a
	 * new HastInfoService with its listener. init calls this first each time it is used.
	 */
	private void initLayout(){
		this.context = getContext();
		
		this.busName = (TextView)findViewById(R.id.busNameF);
		this.stopName = (TextView)findViewById(R.id.busStopNameF);
		this.nextPassages = (TextView)findViewById(R.id.busNextF);
		this.loadingImage = (ImageView)findViewById(R.id.loader);
		
		this.stopName.setTypeface(FontsManager.getBoldFont());
		this.stopName.setMaxLines(1);
		this.stopName.setSingleLine(true);
		this.stopName.setEllipsize(TextUtils.TruncateAt.END);
		this.busName.setTypeface(FontsManager.getRegularFont());
		this.busName.setMaxLines(1);
		this.busName.setSingleLine(true);
		this.busName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		this.nextPassages.setTypeface(FontsManager.getBoldFont());
		
		this.loadingImage.setVisibility(View.GONE);
		
		this.loadingImage.setBackgroundResource(R.drawable.myanim);
		this.frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		this.frameAnimation.setCallback(this.loadingImage);
		this.frameAnimation.setVisible(true, true);
		this.frameAnimation.start();
		
		// forward the hastinfo passages to the UI handler
		
		this.hastinfo = new HastInfoService();
		this.hastinfo.setHastInfoNextListener(new HastInfoNextReceiver(){
			@Override
			public void onNextPassagesReceived(String next) {
				Message message = new Message();
	        	message.obj = next;
	        	nextPassagesHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Runs on the looper of the thread that built the view, so a reply that arrives on a
	 * background thread reaches the widgets on that thread. msg.obj must be a String.
	 */
	private Handler nextPassagesHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	frameAnimation.stop();
        	loadingImage.setVisibility(View.GONE);
        	nextPassages.setVisibility(View.VISIBLE);
        	nextPassages.setText((String)msg.obj);
            super.handleMessage(msg);
        }
	};
	
	public void init(final Bus bus, final Stop stop){
		initLayout();
		
		// The bus number must parse as an integer or this throws NumberFormatException; buses 300
		// to 399 get the icon_bus_nuit image.
		if (Integer.valueOf(bus.getNumber()) > 299 && Integer.valueOf(bus.getNumber()) < 400){
			ImageView busImage = (ImageView)this.findViewById(R.id.busImage);
			Drawable busIcon = this.getResources().getDrawable(R.drawable.icon_bus_nuit);
			busImage.setImageDrawable(busIcon);
		}
		
		this.busName.setText(bus.getNumber() + " - " + bus.getName() + " " + bus.getSmallDirectionText(CfgManager.LOCALE));
		this.stopName.setText(stop.getNumber() + " - " + stop.getName());
		
		// The passage lookup runs off the calling thread. Its result comes back only through the
		// listener set in initLayout; a ParseException is only printed, and the row then gets no
		// passages text.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					hastinfo.getNextPassage(bus, stop, context, false);
				}catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
