/*
 * Shows the saved favorites in a drag-and-drop list, opens folders, deletes items by long click or
 * the remove gesture, and creates folders through a name dialog. A FavoritesManager holds the
 * data, and the activity only mirrors it: favoritesList comes from the manager, shownFavorites
 * wraps it, and a new IconicAdapter is built over that list after each reload. The inFolder and
 * currentFolder fields decide whether each move, remove and reload works on the root inventory or
 * on one folder. The manager calls back through onCommitChange to refresh the list. onResume
 * reloads the inventory and onPause commits pending edits. Clicking a non-folder item passes
 * control to static MainView methods.
 */
package com.elvatix.stm;

import android.app.Dialog;
import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;
import com.commonsware.cwac.tlv.TouchListView.DropListener;
import com.commonsware.cwac.tlv.TouchListView.RemoveListener;
import com.elvatix.config.CfgManager;
import com.elvatix.favorites.BusFav;
import com.elvatix.favorites.BusStopFav;
import com.elvatix.favorites.BusStopView;
import com.elvatix.favorites.FavFolder;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.FavoritesManagerInterface;
import com.elvatix.favorites.MetroStationFav;
import com.elvatix.favorites.TripFav;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.MetroLine;
import com.elvatix.transitobj.Stop;
import com.elvatix.utils.FontsManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The favorites main Activity display and allows to create folders and change the order its
 * content. If clicked will display the appropriate content.
 */
public class FavoritesMainActivity extends ListActivity {
	
	/**
	 * Assigned only at the end of onCreate; reInit dereferences it, so reInit must not run before
	 * this activity has been created.
	 */
	public static FavoritesMainActivity favMain = null;
	private IconicAdapter adapter=null; 
	/**
	 * Backing list that the current adapter is built on; reloads replace it along with the adapter
	 * instead of mutating it, so the two always match.
	 */
	private ArrayList<FavoriteObject> shownFavorites;
	/**
	 * Holds either the root inventory or the current folder's content, depending on inFolder.
	 */
	private FavoriteObject[] favoritesList;
	private FavoritesManager favManager;
	
	/**
	 * Name of the open folder, set when a folder row is clicked; it is the key passed to every
	 * folder operation while inFolder is true.
	 */
	private String currentFolder;
	private boolean inFolder = false;
	/**
	 * Picks the delete variants of the metro station and folder row layouts in getView; onPause
	 * resets it to false.
	 */
	private boolean onModification;
	
	/**
     * Reinitialize the favManager Inventory when we get back to this show
     */
    @Override
    public void onResume(){
    	// Reloading on every resume shows edits made elsewhere, and a new adapter is needed
    	// because IconicAdapter stays bound to the list it was given when constructed.
    	favManager.initInventory();
        favoritesList = favManager.getInventory();
        this.shownFavorites = new ArrayList<FavoriteObject>(Arrays.asList(favoritesList));
        adapter=new IconicAdapter();
        setListAdapter(adapter);
    	super.onResume();
    }
    	
    /**
     * Commit the pending favorites changes
     */
    @Override
    public void onPause(){
    	super.onPause();
    	onModification = false;
    	inFolder = false;
    	// Pending reorders and removals are written when the screen is left; inFolder is cleared
    	// first, so the next resume starts at the root list.
    	favManager.commitChangeOnPause();
    }
    
    /**
     * function called when backButton is called, if in folder exit them
     */
    @Override
    public void onBackPressed(){
    	// Only leaves an open folder by reloading the root inventory; super.onBackPressed is never
    	// called, so at the root this method does nothing.
    	if(inFolder){
    		favManager.initInventory();
	        favoritesList = favManager.getInventory();
	        this.shownFavorites = new ArrayList<FavoriteObject>(Arrays.asList(favoritesList));
	        adapter=new IconicAdapter();
	        setListAdapter(adapter);
	        inFolder = false;
    	}
    }
    
    /**
     * Create the main onCreate view for this activity and setup all action listener
     * for the different management action of favorites inside the activity
     */
    @Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.favoritesmain);
		TouchListView tlv=(TouchListView)getListView();
		// The callback interface is set right after this, before any addFolder or commit call, so
		// the manager's results reach this activity.
		favManager = new FavoritesManager();
		
		/* Set the favoritesManager callback interface */
		favManager.setManagerInterface(new FavoritesManagerInterface() {
			
			@Override
			public void onReturnFavoritePos(int position) {}
			
			@Override
			public void onNewFolderReturnSuccess() {}
			
			// Runs when the manager rejects a folder name that already exists; it reopens the same
			// name dialog with an error text, and confirming retries addFolder, which can land
			// here again.
			@Override
			public void onNewFolderAlreadyExist(final String folderName) {
				String msg = "";
				if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
	   				msg = "Un dossier nommé \"" + folderName + "\" existe déjà, veuillez inscrire un nouveau nom.";
	   			}else{
	   				msg = "The folder \"" + folderName + "\" already exist, give another name.";
	
	   			}

				// Dialogs and toasts in this class use getParent(), the activity that embeds this
				// one, as their context.
				final Dialog dialog = new Dialog(getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorite_edition);
				
				final EditText folderEditText = (EditText) dialog.findViewById(R.id.folderName);
			 
				TextView text = (TextView) dialog.findViewById(R.id.title);
				text.setTextSize(17);
				text.setTypeface(FontsManager.getBoldFont());
				text.setPadding(4, 5, 4, 5);
				text.setText(msg);
				
				Button newFolderButton = (Button) dialog.findViewById(R.id.ButtonConfirm);
				newFolderButton.setTypeface(FontsManager.getBoldFont());
				newFolderButton.setTextSize(15);
				newFolderButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeSoftKeyboard(folderEditText);
						// The text is used both as display name and as key; formatFolderKey
						// returns it unchanged, so both are identical.
						FavFolder ff = new FavFolder(folderEditText.getText().toString(), formatFolderKey(folderEditText.getText().toString()));
						favManager.addFolder(ff);
						dialog.dismiss();
					}
				});
				
				Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
				cancelButton.setTypeface(FontsManager.getBoldFont());
				cancelButton.setTextSize(15);
				if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
		   			cancelButton.setText("Annuler");
		   		}else{
		   			cancelButton.setText("Cancel");

		   		}
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeSoftKeyboard(folderEditText);
						dialog.dismiss();
					}
				});
				
				dialog.show();
				
			}
			
			@Override
			public void onCommitChangeReturnError(int errorCode) {/* Do nothing */}
			
			@Override
			public void onCommitChange(FavoriteObject[] favoritesObjects) {
				// Inside a folder the committed array is not used; the folder content is fetched
				// again by currentFolder so the list keeps showing that folder.
				if(inFolder){
					favoritesList = favManager.getFolderContent(currentFolder);
			        shownFavorites = new ArrayList<FavoriteObject>(Arrays.asList(favoritesList));
			        adapter=new IconicAdapter();
			        setListAdapter(adapter);
				}else
				{
					favoritesList = favoritesObjects;
			        shownFavorites = new ArrayList<FavoriteObject>(Arrays.asList(favoritesList));
			        adapter=new IconicAdapter();
			        setListAdapter(adapter);
				}
				
			}
		
		});

		tlv.setBackgroundColor(Color.WHITE);
		tlv.setDropListener(onDrop);
		tlv.setRemoveListener(onRemove);
		
		 // Returning true consumes the long press, so the item click listener does not also open
		 // the item.
		 tlv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				
				/* When the user perform a long click (holding), we display a delete interface */
				String title = "";
				String mesg = "";
				String confirm = "";
				String cancel = "";
				if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
					title = "Supprimer le favoris";
					mesg = "Êtes-vous certain de vouloir supprimer ce favoris?";
					confirm = "Oui";
					cancel = "Non";
		   		}else{
		   			title = "Remove favorite";
		   			mesg = "Are you sure you want to remove this favorite?";
					confirm = "Yes";
					cancel = "No";
		   		}
			
				final Dialog dialog = new Dialog(getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.closedialog);

			 
				TextView text = (TextView) dialog.findViewById(R.id.title);
				text.setTextSize(17);
				text.setTypeface(FontsManager.getBoldFont());
				text.setPadding(4, 5, 4, 5);
				text.setText(title);
				
				TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
				messageTextView.setTextSize(15);
				messageTextView.setTypeface(FontsManager.getBoldFont());
				messageTextView.setPadding(4, 5, 4, 5);
				messageTextView.setText(mesg);
				
				Button confirmButton = (Button) dialog.findViewById(R.id.ButtonConfirm);
				confirmButton.setTypeface(FontsManager.getBoldFont());
				confirmButton.setTextSize(15);
				confirmButton.setText(confirm);
				confirmButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// If removal throws, the stack trace is printed and the finally block
						// still dismisses the dialog and shows the deleted toast.
						try{
							if(inFolder){
								/* If inside a folder, then remove in folder and refresh the content with
								 * the new content afterw folder update */
								favManager.removeItemInFolder(currentFolder, adapter.getItem(position));
								favoritesList = favManager.getFolderContent(currentFolder);
						        shownFavorites = new ArrayList<FavoriteObject>(Arrays.asList(favoritesList));
						        adapter=new IconicAdapter();
						        setListAdapter(adapter);
						        inFolder = true;
							}
							else{
								/* If outside folder, remove item in inventory*/
								favManager.removeItemFromInventory(position);
							} 	
						}catch(Exception e){
							e.printStackTrace();
						}
						finally{
							dialog.dismiss();
							String msg = "";
							if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
				   				msg = "Favoris supprimé";
				   			}else{
				   				msg = "Favorite deleted";			
				   			}
							Toast t = Toast.makeText(getParent(), msg, Toast.LENGTH_SHORT);
		   	  				t.show();
						}
						
					}
				});
				
				Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
				cancelButton.setTypeface(FontsManager.getBoldFont());
				cancelButton.setTextSize(15);
				cancelButton.setText(cancel);
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();

				return true;
			}
			 
		 });

		 tlv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
				FavoriteObject fo = adapter.getItem(position);
				// Only folders are opened in this activity; every other type hands its ids to a
				// static MainView method that does the navigation.
				switch(fo.getType()){
				
					case FavoriteObject.TYPE_FOLDER:
						/* Make some as if it was a folder list */
						FavFolder ff = (FavFolder)fo.getContent();
						currentFolder = ff.getFolderName();
						favoritesList = favManager.getFolderContent(currentFolder);
				        shownFavorites = new ArrayList<FavoriteObject>(Arrays.asList(favoritesList));
				        adapter=new IconicAdapter();
				        setListAdapter(adapter);
				        // From here on, drop, remove, long-click delete and back all take their
				        // folder branch until back or onPause clears the flag.
				        inFolder = true;
						break;
					case FavoriteObject.TYPE_BUS:
						BusFav bf = ((BusFav)fo.getContent());
						MainView.viewForFavoriteBus(bf.getBusId());
						break;
					case FavoriteObject.TYPE_BUS_STOP:
						BusStopFav bsf = ((BusStopFav)fo.getContent());
						MainView.viewForFavoriteBusStop(bsf.getBusNumber(), bsf.getBusDirection(), bsf.getStopId());
						break;
					case FavoriteObject.TYPE_METRO_STATION:
						MetroStationFav msf = ((MetroStationFav)fo.getContent());
						MainView.viewForFavoriteMetroStation(msf.getMetroLineId(), msf.getMetroStationId(), msf.getMetroStationKey());						
						break;
					// Trip favorites pass the whole TripFav object, unlike the other types, which
					// pass only ids.
					case FavoriteObject.TYPE_TRIP:
						TripFav tf = ((TripFav)fo.getContent());
						MainView.viewForFavoriteTrip(tf);						
						
					break;
					
				}
				
			}
			 
		 });

		 favMain = this;
    }
    
    /**
     * Reinitialize the view preparing a onResume
     */
    public static void reInit(){
    	// The flag is cleared before onResume is called directly, so later moves and removes
    	// target the root inventory that onResume loads.
    	favMain.inFolder = false;
    	favMain.onResume();
    }
    
    /**
     * Add a new folder and display an alert to ask it's name
     */
    public void addFolder() {
    
    	String msg = "";
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
   			msg = "Veuillez inscrire un nom pour le nouveau dossier";
   		}else{
   			msg = "Enter a name for the new folder";
   		}

		final Dialog dialog = new Dialog(getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.favorite_edition);
			
		final EditText folderEditText = (EditText) dialog.findViewById(R.id.folderName);
		 
		TextView text = (TextView) dialog.findViewById(R.id.title);
		text.setTextSize(17);
		text.setTypeface(FontsManager.getBoldFont());
		text.setPadding(4, 5, 4, 5);
		text.setText(msg);
			
		Button newFolderButton = (Button) dialog.findViewById(R.id.ButtonConfirm);
		newFolderButton.setTypeface(FontsManager.getBoldFont());
		newFolderButton.setTextSize(15);
		newFolderButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeSoftKeyboard(folderEditText);
				FavFolder ff = new FavFolder(folderEditText.getText().toString(), formatFolderKey(folderEditText.getText().toString()));
				favManager.addFolder(ff);
				dialog.dismiss();
			}
		});
				
		Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
		cancelButton.setTypeface(FontsManager.getBoldFont());
		cancelButton.setTextSize(15);
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
   			cancelButton.setText("Annuler");
   		}else{
   			cancelButton.setText("Cancel");

   		}
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
    	
    }
    
    /**
     * Returns its input unchanged, so a folder's key always equals its name.
     */
    private String formatFolderKey(String text) {
    	return text;
    }
    
    /**
     * onPrepateOptionMenu function prepare the options according to the language 
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu is cleared and inflated again each time it opens, because its content depends
    	// on whether a folder is open.
    	menu.clear();
    	if(inFolder){
    		MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.empty_menu, menu);
            
            if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
            	// The exit entry is item 1 in empty_menu and item 2 in favorites_menu, so these
            	// indices depend on the order of items in the menu XML.
            	menu.getItem(1).setTitle("Quitter l'application");
            	
    		}else{
    			menu.getItem(1).setTitle("Exit the application");
    		}
    	}else{
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.favorites_menu, menu);
            
            if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
            	menu.getItem(0).setTitle("Nouveau dossier");
            	menu.getItem(2).setTitle("Quitter l'application");
    		}else{
    			menu.getItem(0).setTitle("New folder");
    			menu.getItem(2).setTitle("Exit the application");
    		}
    	}
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Create the menu displayed on menuButton Pressed event
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = true;

			// Items not listed here fall to the superclass, and their result is returned
			// unchanged.
			switch (item.getItemId()) {
				case R.id.optionExit:
					MainView.closeApplication();
					break;
				case R.id.optionBtn:
					MainView.showConfigurationView();
					break;
				case R.id.addFolderBtn:
					addFolder();
					break;
				default:
					result = super.onOptionsItemSelected(item);
			}
			return result;
	}    
    
	/**
	 * Listener for drag content on touch screen
	 */
    private DropListener onDrop=new DropListener() {
            // from and to are list positions reported by TouchListView; they go to the folder or
            // root move, and the list is not rebuilt here.
            public void drop(int from, int to) {
            	if(inFolder){
            		favManager.moveItemInFolder(currentFolder, from, to);
            	}
            	else
            	{
            		favManager.moveItem(from, to);
            	}

    }};

    /**
     * The row is removed from the adapter first so it disappears at once, then from the manager;
     * exceptions are swallowed and the deleted toast is shown either way.
     */
    private RemoveListener onRemove=new RemoveListener() {
            public void remove(int which) {
	    	if(inFolder){
	    		FavoriteObject fo = adapter.getItem(which);
	    		try{
	    			adapter.remove(adapter.getItem(which));
	    			favManager.removeItemInFolder(currentFolder, fo);
	    		}catch(Exception e){}
	    	}
	    	else {
	    		FavoriteObject fo = adapter.getItem(which);
	    		try{
	    			adapter.remove(adapter.getItem(which));
	    			// At the root, removal is by object through removeItemQuickly rather than by
	    			// position.
	    			favManager.removeItemQuickly(fo);		    		
	    		}catch(Exception e){}
	    	}
	    	
	    	String msg = "";
	    	if (CfgManager.LOCALE.equalsIgnoreCase("fr")){
	   			msg = "Favoris supprimé";
	   		}else{
	   			msg = "Favorite deleted";
	
	   	}
	    	Toast t = Toast.makeText(getParent(), msg, Toast.LENGTH_SHORT);
	    	t.show();
    }};
    
    /**
     * IconicAdapter extend from ArrayAdapter
     *
     */
    class IconicAdapter extends ArrayAdapter<FavoriteObject> {
            IconicAdapter() {
                    // Bound to whatever shownFavorites holds at construction time. shownFavorites must therefore be
                    // reassigned before each new IconicAdapter().
                    super(FavoritesMainActivity.this, R.layout.favbusrow, shownFavorites);
            }

            /**
             * convertView is never reused; a fresh row is inflated on every call because the
             * layout depends on the item's type.
             */
            public View getView(int position, View convertView,	ViewGroup parent) {
                    View row = convertView;
                    
                    LayoutInflater inflater = getLayoutInflater();
                    
                    if(shownFavorites.get(position).getType() == FavoriteObject.TYPE_BUS){
                    	BusFav fb = ((BusFav)(shownFavorites.get(position)).getContent());
                    	Bus b = BusListReader.getBusForBusId(fb.getBusId());
  
                    	row = inflater.inflate(R.layout.favbusrow, parent, false);
                    	
                    	// Bus numbers from 300 to 399 get the night icon; for example, "355" gets
                    	// it and "24" keeps the default. A non-numeric number makes
                    	// Integer.valueOf throw.
                    	if((Integer.valueOf(b.getNumber()) > 299)&&(Integer.valueOf(b.getNumber()) < 400)){
			            			ImageView imageBus = (ImageView)row.findViewById(R.id.busIC);
			            			imageBus.setImageDrawable(FavoritesMainActivity.this.getResources().getDrawable(R.drawable.icon_bus_nuit));
		                }
                    	
                    	TextView label=(TextView)row.findViewById(R.id.busNameF);
                        label.setText(b.getNumber()+" - "+ b.getName());
                        label.setTypeface(FontsManager.getBoldFont());
                        
                        TextView directionLabel=(TextView)row.findViewById(R.id.busDirectionF);
                        directionLabel.setText(b.getDirectionText(CfgManager.LOCALE));
                        directionLabel.setTypeface(FontsManager.getRegularFont());
                    }
                    else if(shownFavorites.get(position).getType() == FavoriteObject.TYPE_BUS_STOP){
                    		row = inflater.inflate(R.layout.favbusstoprow, parent, false);
                    		
                    		// A failed bus or stop lookup is swallowed, so the row is returned as
                    		// inflated without init being called.
                    		try{
                    			BusStopFav fbs = ((BusStopFav)(shownFavorites.get(position)).getContent());
                    			Bus b = BusListReader.getBusForBusId(fbs.getBusNumber()+fbs.getBusDirection());
                    			Stop s = StopListReader.getStopForStopId(fbs.getStopId());
                    			
                    			BusStopView bsv = (BusStopView)row.findViewById(R.id.favbusstoplayout);
                    			bsv.init(b, s);
                    		}catch(Exception e){
                    			
                    		}
                    }
                    else if(shownFavorites.get(position).getType() == FavoriteObject.TYPE_METRO_STATION){
                    	MetroStationFav msf = ((MetroStationFav)(shownFavorites.get(position)).getContent());

                    	if(onModification){
                    		row = inflater.inflate(R.layout.favstationrowdelete, parent, false);
                    	}else{
                    		row = inflater.inflate(R.layout.favstationrow, parent, false);  
                    	}
                    	
                    	TextView label=(TextView)row.findViewById(R.id.stationNameF);
                        label.setText(msf.getMetroStationKey());
                        label.setTypeface(FontsManager.getBoldFont());
                        
                        if (Integer.parseInt(msf.getMetroLineId()) != 4){
                        	label.setTextColor(Color.WHITE);
                        }
                        else{
                        	label.setTextColor(getParent().getResources().getColor(R.color.stmgray));
                        }                        
                        row.setBackgroundColor(MetroLine.getColorForLineId(msf.getMetroLineId()));
                    }
                    else if (shownFavorites.get(position).getType() == FavoriteObject.TYPE_FOLDER){
                    	FavFolder ff = ((FavFolder)(shownFavorites.get(position)).getContent());

                    	if(onModification){
                    		row = inflater.inflate(R.layout.favfolderrowdelete, parent, false);
                    	}else{
                    		row = inflater.inflate(R.layout.favfolderrow, parent, false);  
                    	}
                    	
                      	TextView folderLabel=(TextView)row.findViewById(R.id.folderNameF);
                        folderLabel.setText(ff.getFolderName());
                        folderLabel.setTypeface(FontsManager.getBoldFont());
                    }
                    else if (shownFavorites.get(position).getType() == FavoriteObject.TYPE_TRIP) {
                    	
                    	TripFav tf = ((TripFav)(shownFavorites.get(position)).getContent());

                    	row = inflater.inflate(R.layout.favtriprow, parent, false);  
                    	
                    	TextView label=(TextView)row.findViewById(R.id.stationNameF);
                        label.setText(tf.getName());
                        label.setTypeface(FontsManager.getBoldFont());

                    } 
                    return(row);
            	}
            }
    	
    /**
     * Hides the keyboard through the edit field's window token; the name dialog calls it before
     * dismissing, so the keyboard does not stay open after the dialog closes.
     */
    public void removeSoftKeyboard(EditText input){
		InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
