/*
 * Shows the splash layout and, on every resume, starts a background thread that waits in 100 ms
 * steps until either the full splash time has passed or a touch clears _active. When the wait
 * ends, the thread posts a message to the handler, so the next step runs on the main thread.
 * startApplication then either closes the splash and opens MainView, or, when CfgManager reports
 * storage not ready, shows a dialog. In that dialog, confirm ends the process and cancel retries
 * the storage check.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.elvatix.config.CfgManager;

public class SplashScreen extends Activity {
	// Flag and duration that control when the splash closes automatically
	protected boolean  _active       = true;
	/**
	 * 2000 ms means 20 passes of the 100 ms sleep loop when nobody touches the screen.
	 */
	protected int      _splashTime   = 2000;
	
	// Message handler
	private Handler handler = new Handler() {
		// The handler is created as a field while the activity is built, so it is bound to the
		// main thread's looper and handleMessage runs there.
		@Override
		public void handleMessage (Message mess) {
		// Each resume's wait sends one; only the first opens the application.
		if (!isFinishing())
			startApplication();
		}
		};

	@Override
	public void onResume() {

		super.onResume();		

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					try {
						while (_active && (waited < _splashTime)) {
							sleep(100);
							// The counter only advances while _active holds. For example, after a
							// touch at about 700 ms the loop ends at its next check, without
							// reaching 2000.
							if (_active) {
								waited += 100;
							}
						} //end while
					} catch (InterruptedException e) { 
						e.printStackTrace();
					}// end try
				} finally {
					// Sent from finally, so the application still starts after an
					// InterruptedException or any other exit from the loop.
					Message mess = new Message();
					mess.what=0;
					handler.sendMessage(mess);
				}
			}
		};
		splashTread.start();
	} 

	/**
	 * Starts the main view if the storage is ready, otherwise shows the USB error dialog
	 */
	public void startApplication() {
		if(CfgManager.isStorageReady()) {
			finish();
			startActivity(new Intent(SplashScreen.this,MainView.class)); 
		} else {
			usbError();
		}
	}

	/**
	 * Creates the USB error dialog
	 */
	public void usbError() {
		final Dialog dialog = new Dialog(SplashScreen.this);				

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.getWindow().addFlags(LayoutParams.FLAG_BLUR_BEHIND);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.error_dialog);

		final TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		tvTitle.setTextSize(17);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/STMMontrealBold.otf"); 
		tvTitle.setTypeface(tf);
		tvTitle.setPadding(4, 5, 4, 5);

		final TextView tvMsg = (TextView) dialog.findViewById(R.id.message);
		tvMsg.setTextSize(15);
		tf = Typeface.createFromAsset(getAssets(), "fonts/STMMontrealBold.otf"); 
		tvMsg.setTypeface(tf);
		tvMsg.setPadding(4, 5, 4, 5);

		Button buttonConfirm = (Button) dialog.findViewById(R.id.ButtonConfirm);
		buttonConfirm.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/STMMontrealBold.otf"));
		buttonConfirm.setTextSize(15);
		buttonConfirm.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View arg0) {
				// Confirm ends the whole process, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}); 

		Button buttonCancel = (Button) dialog.findViewById(R.id.ButtonCancel);
		buttonCancel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/STMMontrealBold.otf"));
		buttonCancel.setTextSize(15);
		buttonCancel.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View arg0) {
				dialog.dismiss();
				// Cancel repeats the storage check; if storage is still not ready, a fresh dialog
				// is built and shown.
				startApplication();
			}});

		dialog.show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch ends the splash wait early; returning true consumes every touch event.
			_active = false;
		}
		return true;
	}
}
