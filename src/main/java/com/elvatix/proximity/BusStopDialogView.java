/*
 * Fills a dialog row for one bus at one stop. Name and direction are set at once. The next
 * passages are then fetched on a new thread and handed through a Handler, which shows and fills
 * the passages label on its own thread.
 */
package com.elvatix.proximity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class BusStopDialogView extends RelativeLayout {
	private Context context;

	private TextView busName;
	private TextView busDirection;
	private TextView nextPassages;

	private HastInfoService hastinfo;

	public BusStopDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BusStopDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BusStopDialogView(Context context) {
		super(context);
	}

	/**
	 * The child views must already be inflated inside this view, or findViewById returns null and
	 * setTypeface throws. Each call creates a new service and starts a new thread.
	 */
	public void init(final Bus b, final Stop s) {
		this.context = getContext();

		busName = (TextView) findViewById(R.id.busNameD);
		busName.setTypeface(FontsManager.getBoldFont());
		busName.setSingleLine(true);
		busName.setEllipsize(TextUtils.TruncateAt.END);
		busName.setText(b.getNumber() + " - " + b.getName());

		busDirection = (TextView) findViewById(R.id.busDirectionD);
		busDirection.setTypeface(FontsManager.getBoldFont());
		busDirection.setEllipsize(TextUtils.TruncateAt.END);
		busDirection.setSingleLine(true);

		busDirection.setText(b.getDirectionText(CfgManager.LOCALE));

		nextPassages = (TextView) findViewById(R.id.busNext);
		nextPassages.setTypeface(FontsManager.getRegularFont());

		hastinfo = new HastInfoService();
		// Set before the thread starts, so a reply cannot arrive before a receiver exists. It only
		// wraps the text in a Message for the Handler.
		hastinfo.setHastInfoNextListener(new HastInfoNextReceiver() {
			public void onNextPassagesReceived(String next) {
				Message message = new Message();
				message.obj = next;
				nextPassagesHandler.sendMessage(message);
			}
		});

		// A ParseException is only printed, and nothing is posted from this code.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					hastinfo.getNextPassage(b, s, context, true);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}

	/**
	 * Field initializers run during construction, so the no-argument Handler binds to the Looper
	 * of the thread that built the view. Replies posted from any thread are applied to the labels
	 * there.
	 */
	private Handler nextPassagesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			nextPassages.setVisibility(VISIBLE);
			nextPassages.setText((String) msg.obj);
			super.handleMessage(msg);
		}
	};

}
