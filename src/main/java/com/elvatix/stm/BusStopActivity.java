/*
 * Shows the ordered stops of one bus line and direction, built from the BUS_NUMBER, BUS_DIRECTION
 * and BUS_NAME extras, and lets the user save that line as a favorite. onCreate builds currentBus,
 * loads its stops through BusStopListReader, and wires the stop list and the favorite button. It
 * must run before onResume, which reads currentBus and favoritesManager. Service notices from a
 * HastInfoService listener reach the screen through viewHandler. Dialogs and follow-up screens go
 * through the hosting parent activity, a BusTabGroupActivity that starts child activities by name.
 * The FavoritesManager folder callbacks reopen the destination and folder-name dialogs.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.favorites.BusFav;
import com.elvatix.favorites.FavFolder;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.FavoritesManagerInterface;
import com.elvatix.favorites.FolderListAdapter;
import com.elvatix.services.HastInfoMessageListener;
import com.elvatix.services.HastInfoService;
import com.elvatix.transitfiles.BusStopListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.Stop;
import com.elvatix.utils.DateTimeUtils;
import com.elvatix.utils.FontsManager;

import java.util.ArrayList;

public class BusStopActivity extends Activity {
    protected boolean _active = true;
    protected int _splashTime = 1000;
    private Bus currentBus;
    private HastInfoService hastinfo;
    private ArrayList<Stop> stopList;
    private TextView busNameTextView;
    private TextView busDirectionTextView;
    private TextView serviceTextView;
    private ListView stopListView;
    private FavoritesManager favoritesManager;
    private ImageView favoriteButton;
    private String locale;

    /**
     * Created as a field when the activity is constructed, so it is bound to that thread's looper
     * and handleMessage runs there. The listener hands text over through it instead of touching
     * views itself. Each message reveals the service zone and shows msg.obj, which must be a
     * String, as white text at size 14.
     */
    private Handler viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			serviceTextView.setText((String)msg.obj);
            serviceTextView.setTextSize(14);
			serviceTextView.setVisibility(View.VISIBLE);
            serviceTextView.setTextColor(Color.WHITE);
            ((LinearLayout)findViewById(R.id.service_zone)).setVisibility(View.VISIBLE);
		}
	};

    @Override
    public void onResume(){
        // Set here rather than in onCreate, so the direction text follows the current
        // CfgManager.LOCALE each time the screen comes back.
        busDirectionTextView.setText(currentBus.getDirectionText(CfgManager.LOCALE));
		// A new service and listener are made on every resume. The forService flag of each notice
		// is ignored, and every message text goes to viewHandler.
		hastinfo = new HastInfoService();
		hastinfo.setHastInfoMessageListener(new HastInfoMessageListener(){
			@Override
			public void onMessageReceived(String newMessage, Boolean forService){
				Message message = new Message();
				message.obj = newMessage;
				viewHandler.sendMessage(message);
			}
			
		});
        // favoritesManager is created in onCreate, which runs before the first onResume.
        favoritesManager.initInventory();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle icicle){
        super.onCreate(icicle);
        setContentView(R.layout.busstoplist);

        // The extras must hold BUS_NUMBER, BUS_DIRECTION and BUS_NAME, as BusTab sets them. With
        // no extras, b is null and the Bus construction below throws.
        Bundle b = getIntent().getExtras();

		serviceTextView = (TextView)findViewById(R.id.serviceTextView);
        if(Build.MODEL.toLowerCase().equalsIgnoreCase("MB860")) {
		    serviceTextView.setTextSize(22);
            serviceTextView.setTypeface(FontsManager.getRegularFont());
            serviceTextView.setTextColor(Color.WHITE);
        } else {
            serviceTextView.setTypeface(FontsManager.getBoldFont());
            serviceTextView.setTextColor(Color.RED);
        }
        serviceTextView.setTextColor(Color.RED);
		// Stays hidden until viewHandler receives a service message.
		serviceTextView.setVisibility(View.GONE);

        currentBus = new Bus(b.getString("BUS_NUMBER"), b.getString("BUS_DIRECTION"), b.getString("BUS_NAME"));

        // The callbacks with empty bodies ignore their events; only the two folder callbacks open
        // dialogs.
        favoritesManager = new FavoritesManager();
        favoritesManager.setManagerInterface(new FavoritesManagerInterface(){
            @Override
            public void onReturnFavoritePos(int itemPos){
            }
            @Override
            public void onCommitChange(FavoriteObject[] fos){
            }
            @Override
            public void onCommitChangeReturnError(int error){
            }
            @Override
            public void onNewFolderReturnSuccess(){
                // Rebuilds the same favorite-destination dialog that the favorite button shows,
                // with a fresh folder list, so a newly created folder can be picked right away.
                String nFolder;
                String sTitle;
                if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
                    nFolder = "Nouveau dossier";
                    sTitle = "Où voulez-vous ajouter ce favoris?";
                }
                else{
                    nFolder = "New folder";
                    sTitle = "Where do you want to add this favorite?";
                }
                final String[] folders = favoritesManager.getFoldersNames(locale);

                // The parent activity is the dialog's context because this screen runs as a child
                // inside the tab group.
                final Dialog d = new Dialog(BusStopActivity.this.getParent());
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setCancelable(true);
                d.setContentView(R.layout.favorites_dialog);

                ListView dialogListView = (ListView) d.findViewById(R.id.DialogListView);

                TextView t = (TextView) d.findViewById(R.id.title);
                t.setTextSize(17);
                t.setTypeface(FontsManager.getBoldFont());
                t.setPadding(4,5,4,5);

                t.setText(sTitle);
                dialogListView.setAdapter(new FolderListAdapter(folders,BusStopActivity.this));
                dialogListView.setOnItemClickListener(new OnItemClickListener(){
                    public void onItemClick(AdapterView<?> arg0,View arg1, int position,long arg3){
                        // Row 0 adds the favorite at the top level. Any other row adds it to
                        // folders[position], so the names array and the list rows share indexes.
                        // For example, with names {first, "Work"}, tapping row 1 files the bus
                        // under "Work".
                        if(position == 0)
                            favoritesManager.addItem(new FavoriteObject(FavoriteObject.TYPE_BUS, new BusFav(currentBus.getNumber(),currentBus.getDirectionIdentifier())));
                        else
                            favoritesManager.addItemToFolder(folders[position],new FavoriteObject(FavoriteObject.TYPE_BUS, new BusFav(currentBus.getNumber(),currentBus.getDirectionIdentifier())));
                        d.dismiss();
                    }});

                Button newFolderButton = (Button) d.findViewById(R.id.ButtonNewFolder);
                newFolderButton.setTypeface(FontsManager.getBoldFont());
                newFolderButton.setTextSize(15);
                newFolderButton.setText(nFolder);
                newFolderButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the folder-name prompt, and the destination dialog closes right
                        // after.
                        addFolder();
                        d.dismiss();
                    }
                });
                Button cancelButton = (Button) d.findViewById(R.id.ButtonCancel);
                cancelButton.setTypeface(FontsManager.getBoldFont());
                cancelButton.setTextSize(15);
                if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
                    cancelButton.setText("Annuler");
                }else{
                    cancelButton.setText("Cancel");
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();
            }
            @Override
            public void onNewFolderAlreadyExist(String folderName){
                // Runs when a typed folder name is already used. It reuses the favorite_edition
                // layout with a message naming the conflict, so the user can enter another name.
                String sTitle;
                if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
                    sTitle = "Un dossier nommé \""+folderName+"\" existe déjà, veuillez inscrire un nouveau nom.";
                }
                else{
                    sTitle = "The folder \""+folderName+"\" already exist, give another name.";
                }
                final Dialog d = new Dialog(BusStopActivity.this.getParent());
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setCancelable(true);
                d.setContentView(R.layout.favorite_edition);

                final EditText folderEditText = (EditText) d.findViewById(R.id.folderName);

                TextView t = (TextView) d.findViewById(R.id.title);
                t.setTextSize(17);
                t.setTypeface(FontsManager.getBoldFont());
                t.setPadding(4,5,4,5);

                t.setText(sTitle);
                Button newFolderButton = (Button) d.findViewById(R.id.ButtonConfirm);
                newFolderButton.setTypeface(FontsManager.getBoldFont());
                newFolderButton.setTextSize(15);
                newFolderButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The keyboard is hidden while the dialog's window token is still valid.
                        // The new text is then used as both FavFolder arguments and passed to
                        // addFolder again.
                        removeSoftKeyboard(folderEditText);
                        FavFolder ff = new FavFolder(folderEditText.getText().toString(),folderEditText.getText().toString());
                        favoritesManager.addFolder(ff);
                        d.dismiss();
                    }
                });

                Button cancelButton = (Button) d.findViewById(R.id.ButtonCancel);
                cancelButton.setTypeface(FontsManager.getBoldFont());
                cancelButton.setTextSize(15);

                if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
                    cancelButton.setText("Annuler");
                }else{
                    cancelButton.setText("Cancel");
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();

            }
        });

        favoriteButton = (ImageView)findViewById(R.id.favoriteBusButton);
        // Opens the folder-destination dialog. Its rows behave the same way as in
        // onNewFolderReturnSuccess.
        favoriteButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                String nFolder;
                String sTitle;
                if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
                    nFolder = "Nouveau dossier";
                    sTitle = "Où voulez-vous ajouter ce favoris?";
                }
                else{
                    nFolder = "New folder";
                    sTitle = "Where do you want to add this favorite?";
                }
                final String[] folders = favoritesManager.getFoldersNames(locale);

                final Dialog d = new Dialog(BusStopActivity.this.getParent());
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setCancelable(true);
                d.setContentView(R.layout.favorites_dialog);

                ListView dialogListView = (ListView) d.findViewById(R.id.DialogListView);

                TextView t = (TextView) d.findViewById(R.id.title);
                t.setTextSize(17);
                t.setTypeface(FontsManager.getBoldFont());
                t.setPadding(4,5,4,5);

                t.setText(sTitle);
                dialogListView.setAdapter(new FolderListAdapter(folders,BusStopActivity.this));
                dialogListView.setOnItemClickListener(new OnItemClickListener(){
                    public void onItemClick(AdapterView<?> arg0,View arg1, int position,long arg3){
                        // Same row rule: position 0 means top level, otherwise the folder at
                        // folders[position].
                        if(position == 0)
                            favoritesManager.addItem(new FavoriteObject(FavoriteObject.TYPE_BUS, new BusFav(currentBus.getNumber(),currentBus.getDirectionIdentifier())));
                        else
                            favoritesManager.addItemToFolder(folders[position],new FavoriteObject(FavoriteObject.TYPE_BUS, new BusFav(currentBus.getNumber(),currentBus.getDirectionIdentifier())));
                        d.dismiss();
                    }});

                Button newFolderButton = (Button) d.findViewById(R.id.ButtonNewFolder);
                newFolderButton.setTypeface(FontsManager.getBoldFont());
                newFolderButton.setTextSize(15);
                newFolderButton.setText(nFolder);
                newFolderButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        addFolder();
                        d.dismiss();
                    }
                });
                Button cancelButton = (Button) d.findViewById(R.id.ButtonCancel);
                cancelButton.setTypeface(FontsManager.getBoldFont());
                cancelButton.setTextSize(15);
                if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
                    cancelButton.setText("Annuler");
                }else{
                    cancelButton.setText("Cancel");
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();
            }});

        // stopList has to be loaded before StopListAdapter is attached, because getCount and
        // getView read it.
        stopList = BusStopListReader.getStopForBus(currentBus);

        // Night buses (300-399) get their own icon
        ImageView busIcon = (ImageView)findViewById(R.id.icon_bus);
        // Integer.valueOf throws NumberFormatException if the bus number is not all digits. For
        // example, "361" gets the night icon, while "299" and "400" keep the default one.
        if(Integer.valueOf(currentBus.getNumber()).intValue()>299 && Integer.valueOf(currentBus.getNumber()).intValue()<400){
            busIcon.setImageDrawable(this.getParent().getResources().getDrawable(R.drawable.icon_bus_nuit));
        }

		busNameTextView = (TextView)findViewById(R.id.busNameForBusStopView);
        busNameTextView.setTypeface(FontsManager.getBoldFont());
        // The title joins the number and name with " -". For example, number "24" shows as "24 -"
        // followed by the name.
        busNameTextView.setText(currentBus.getNumber()+" -"+currentBus.getName());
		busNameTextView.setSingleLine(true);
		busNameTextView.setEllipsize(TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee forever, and setSelected(true) lets the single-line
		// text scroll without focus.
		busNameTextView.setMarqueeRepeatLimit(-1);
		busNameTextView.setSelected(true);
        busNameTextView.setTextColor(Color.WHITE);

		busDirectionTextView = (TextView)findViewById(R.id.busDirectionForBusStopView);
        busDirectionTextView.setTypeface(FontsManager.getRegularFont());
		busDirectionTextView.setSingleLine(true);
		busDirectionTextView.setEllipsize(TruncateAt.MARQUEE);
		busDirectionTextView.setMarqueeRepeatLimit(-1);
		busDirectionTextView.setSelected(true);
        busDirectionTextView.setTextColor(Color.WHITE);

		stopListView = (ListView)findViewById(R.id.stoplist);
		stopListView.setAdapter(new StopListAdapter());
		stopListView.setBackgroundColor(Color.WHITE);
		// The cache color hint matches the white background, so scrolling does not draw the
		// default dark backdrop behind rows.
		stopListView.setCacheColorHint(Color.WHITE);
		stopListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                // Only rows before the final one open a timetable; tapping the last stop does
                // nothing.
                if(position<stopList.size()-1){
                    Stop stop = stopList.get(position);

                    // The day's service id is taken at tap time and passed on as DAY_IDENTIFIER.
                    String dayId = DateTimeUtils.getServiceIdForToday();

                    Bundle b = new Bundle();
                    b.putString("BUS_NUMBER", currentBus.getNumber());
                    b.putString("BUS_DIRECTION", currentBus.getDirectionIdentifier());
                    // BUS_TAG is the number followed by the direction identifier. For example,
                    // "24" and "A" give "24A".
                    b.putString("BUS_TAG", new StringBuilder(String.valueOf(currentBus.getNumber())).append(currentBus.getDirectionIdentifier()).toString());
                    b.putString("STOP_CODE", stop.getNumber());
                    b.putString("DAY_IDENTIFIER", dayId);

                    // The cast holds only while a BusTabGroupActivity hosts this screen. The
                    // timetable is started as its child under the name BusStopTimeTableActivity.
                    BusTabGroupActivity parentActivity = (BusTabGroupActivity)BusStopActivity.this.getParent();

			        Intent showBusStopTimeTableActivity = new Intent(BusStopActivity.this.getParent(), BusStopTimeTableActivity.class);
                    showBusStopTimeTableActivity.putExtras(b);
                    parentActivity.startChildActivity("BusStopTimeTableActivity", showBusStopTimeTableActivity);

                }
			}
		});
        stopListView.setOnItemLongClickListener(new OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,View arg1,int position,long id){
                {
			        // A long press opens the map at the stop for any row, including the last. It
			        // returns true so the event counts as consumed.
			        MainView.viewMapForStop(stopList.get(position).getNumber());
                    return true;
                }
            }
        });
	}

    /**
     * Asks for a new folder name. This prompt is reached from the New folder button of both
     * destination dialogs.
     */
    private void addFolder(){
        String sTitle;
        if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
            sTitle = "Veuillez inscrire un nom pour le nouveau dossier";
        }
        else{
            sTitle = "Enter a name for the new folder";
        }
        final Dialog d = new Dialog(BusStopActivity.this.getParent());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(true);
        d.setContentView(R.layout.favorite_edition);

        final EditText folderEditText = (EditText) d.findViewById(R.id.folderName);

        TextView t = (TextView) d.findViewById(R.id.title);
        t.setTextSize(17);
        t.setTypeface(FontsManager.getBoldFont());
        t.setPadding(4,5,4,5);

        t.setText(sTitle);
        Button newFolderButton = (Button) d.findViewById(R.id.ButtonConfirm);
        newFolderButton.setTypeface(FontsManager.getBoldFont());
        newFolderButton.setTextSize(15);
        newFolderButton.setOnClickListener(new View.OnClickListener() {                               
                    public void onClick(View v) {
                        // The keyboard is hidden before dismiss, while the EditText still has a
                        // window token. The typed text is then used for both FavFolder arguments.
                        removeSoftKeyboard(folderEditText);
                        FavFolder ff = new FavFolder(folderEditText.getText().toString(),folderEditText.getText().toString());
                        favoritesManager.addFolder(ff);
                        d.dismiss();
                    }
                });

        Button cancelButton = (Button) d.findViewById(R.id.ButtonCancel);
        cancelButton.setTypeface(FontsManager.getBoldFont());
        cancelButton.setTextSize(15);

        if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
            cancelButton.setText("Annuler");
        }else{
            cancelButton.setText("Cancel");
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

        d.show();
    }
    /**
     * Hides the soft keyboard tied to input's window; flag 0 adds no extra conditions.
     */
    public void removeSoftKeyboard(EditText input){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    @Override
    public void onPause(){
        super.onPause();
    }

	/**
	 * Rows follow stopList order. getItem returns the position itself rather than the Stop, so the
	 * click listeners index stopList directly.
	 */
	private class StopListAdapter extends BaseAdapter{
		
		@Override
		public int getCount(){
			return stopList.size();
		}

		@Override
		public Object getItem(int position){
			return position;
		}
		
		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position,View view,ViewGroup parent){
			// A new stopcell row is inflated for each call and filled with that stop's number and
			// name.
			View res = getLayoutInflater().inflate(R.layout.stopcell,null);
			TextView stopNumber = (TextView)res.findViewById(R.id.stopNumber);
            stopNumber.setTypeface(FontsManager.getBoldFont());
            stopNumber.setTextSize(15);
			TextView stopName = (TextView)res.findViewById(R.id.stopName);
            stopName.setTypeface(FontsManager.getRegularFont());
            stopName.setTextSize(13);
			stopNumber.setText(stopList.get(position).getNumber());

			stopName.setSingleLine(true);
			// Long stop names are cut with an ellipsis at the end, unlike the scrolling title
			// text.
			stopName.setEllipsize(TruncateAt.END);
			stopName.setText(stopList.get(position).getName());			
			return res;
		}
	}
}
