/*
 * Builds a compact row for one bus at one stop in the same way as the dialog view. Labels are
 * styled and filled in init, and the next passages are fetched on a background thread. The reply
 * reaches the passages label through a Handler bound to the thread that built the view.
 */
package com.elvatix.proximity;

import android.content.Context;
import android.graphics.Color;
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

public class SmallBusView extends RelativeLayout {

    private Context context;

    private TextView busNumber;
    private TextView busName;
    private TextView nextPassages;

    private HastInfoService hastinfo;

    public SmallBusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmallBusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallBusView(Context context) {
        super(context);
    }

    /**
     * Must run after the layout with busNumberD, busNameD and busNext is inflated into this view.
     * Otherwise findViewById yields null and the first call on it throws.
     */
    public void init(final Bus b, final Stop s) {

        this.context = this.getContext();

        busNumber = (TextView) findViewById(R.id.busNumberD);
        busNumber.setTypeface(FontsManager.getBoldFont());
        busNumber.setTextColor(Color.rgb(0, 158, 224));
        // setTextSize(float) takes scaled pixels, and the name label below uses the same size.
        busNumber.setTextSize(13);
        // The empty string adds no separator, so a number of 80 and a short direction of N read
        // "80N".
        busNumber.setText(b.getNumber()
                + "" + b.getSmallDirectionText(CfgManager.LOCALE));

        busName = (TextView) findViewById(R.id.busNameD);
        busName.setTypeface(FontsManager.getBoldFont());
        busName.setTextColor(Color.WHITE);
        busName.setSingleLine(true);
        busName.setTextSize(13);
        busName.setEllipsize(TextUtils.TruncateAt.END);
        busName.setText(b.getName());

        nextPassages = (TextView) findViewById(R.id.busNext);
        nextPassages.setTextColor(Color.WHITE);
        nextPassages.setTypeface(FontsManager.getBoldFont());

        hastinfo = new HastInfoService();
        // Registered before the thread starts, so a reply cannot arrive before a receiver exists.
        // It only packs the text into a Message for the Handler.
        hastinfo.setHastInfoNextListener(new HastInfoNextReceiver() {

            @Override
            public void onNextPassagesReceived(
                    String next) {
                Message message = new Message();
                message.obj = next;
                nextPassagesHandler.sendMessage(message);
            }
        });

        // The lookup runs off the calling thread. A ParseException is only printed, and no message
        // is posted from here.
        Thread thread = new Thread(new Runnable() {

            @Override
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
     * Created during construction, so this Handler uses the constructing thread's Looper, and
     * handleMessage updates the label on that thread.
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
