/*
 * Holds the user's favorites (stops, buses, folders and others) in an in-memory list and saves it
 * by serializing the whole ArrayList into one file on external storage. The constructor prepares
 * the folder and an empty file. initInventory then loads the list through an object stream that
 * only accepts certain classes, and validateInventory can replace it with a copy pruned against
 * the stop and bus lists. Methods that change the list call commitChange, which rewrites the file
 * and reports back through the FavoritesManagerInterface given to setManagerInterface. The init
 * flag is static, so every instance shares it.
 */
package com.elvatix.favorites;

import android.os.Environment;

import com.elvatix.config.CfgManager;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.Stop;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the favorites list in memory and saves it to one file as a single serialized ArrayList.
 * Most changes rewrite the whole file; removeItemQuickly does not.
 */
public class FavoritesManager{
	
	private static final String INVENTORY_PATH = Environment.getExternalStorageDirectory().toString() + "/stmdata/favoris/";
	private static final String INVENTORY_FILE = "favorites.stm";
	private static final String APP_PACKAGE_PREFIX = "com.elvatix.";
	/**
	 * Exact JDK class names the load filter accepts besides the app's own package; ArrayList is
	 * here because the whole file is one serialized list.
	 */
	private static final List<String> INVENTORY_JDK_CLASSES = Arrays.asList(
			"java.util.ArrayList", "java.lang.String", "java.lang.Number", "java.lang.Integer",
			"java.lang.Long", "java.lang.Double", "java.lang.Float", "java.lang.Short",
			"java.lang.Byte", "java.lang.Boolean", "java.lang.Character", "java.lang.Enum");
	/**
	 * Static, so the constructor or close on any instance resets it for all; only initInventory
	 * sets it true, and only when it reads a list.
	 */
	private static boolean init = false;
	/**
	 * Null until initInventory or validateInventory assigns it, and null again after close; most
	 * methods dereference it without a check.
	 */
	private ArrayList<FavoriteObject> inventory;
	private FavoritesManagerInterface fManagerInterface;
	
	/**
	 * Makes sure the storage folder exists as a directory, and writes an empty list when the file
	 * is absent so a later load finds a valid stream header. Any error is printed and swallowed.
	 */
	public FavoritesManager(){
		init = false;
		File mainFolder = new File(INVENTORY_PATH);
		File mainFile = new File(INVENTORY_PATH + INVENTORY_FILE);
		try{
			if(!mainFolder.exists()){
				mainFolder.mkdirs();
			}else if(!mainFolder.isDirectory()){
				// A plain file sitting at the folder path is deleted so that mkdirs can create the
				// directory there.
				mainFolder.delete();
				mainFolder.mkdirs();
			}
			if(mainFile.exists()){
				if(mainFile.isDirectory()){
					mainFile.delete();
				}
			}else{
				createMainFile();
			}

		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Writes one serialized empty ArrayList, the same shape that commitChange produces.
	 */
	private void createMainFile(){
		ArrayList<FavoriteObject> emptyList = new ArrayList<FavoriteObject>();
		try (FileOutputStream fos = new FileOutputStream(INVENTORY_PATH + INVENTORY_FILE);
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.writeObject(emptyList);
			out.flush();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares tags ignoring case, and on the first match passes its index to the callback before
	 * returning true; setManagerInterface must have been called first.
	 */
	public boolean containItem(FavoriteObject fo){
		int cnt = 0;
		for(FavoriteObject f : inventory){
			if(fo.getTag().equalsIgnoreCase(f.getTag())){
				fManagerInterface.onReturnFavoritePos(cnt);
				return true;
			}
			cnt++;
		}
		return false;
	}
	
	/**
	 * Unlike containItem, this compares tags case-sensitively and fires no callback; addItem uses
	 * it to skip duplicates.
	 */
	private boolean contain(FavoriteObject fo){
		for(FavoriteObject f : inventory){
			if(fo.getTag().equals(f.getTag())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks a serialized class name against the allowed set. Leading [ marks an array: "[I"
	 * reduces to "I", a one-letter primitive code, and passes; "[Ljava.lang.String;" is stripped
	 * to "java.lang.String" and looked up in the list. Non-array names must start with the app
	 * prefix or appear in the list exactly.
	 */
	private static boolean isInventoryClass(String name){
		String n = name;
		boolean isArray = false;
		while(n.startsWith("[")){
			n = n.substring(1);
			isArray = true;
		}
		if(isArray){
			if(n.length() == 1){
				return true;
			}
			if(n.startsWith("L") && n.endsWith(";")){
				n = n.substring(1, n.length() - 1);
			}
		}
		return n.startsWith(APP_PACKAGE_PREFIX) || INVENTORY_JDK_CLASSES.contains(n);
	}
	
	@SuppressWarnings("unchecked")
	public void initInventory(){
		ArrayList<FavoriteObject> temp = new ArrayList<FavoriteObject>();
		ObjectInputStream inputStream = null;
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(INVENTORY_PATH+INVENTORY_FILE);
			// resolveClass runs for each class descriptor in the stream, so any class outside the
			// allowed set aborts the read with InvalidClassException before it is loaded; that
			// lands in the IOException handler and the inventory stays empty.
			inputStream = new ObjectInputStream(fileStream){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if(!isInventoryClass(desc.getName())){
						throw new InvalidClassException(desc.getName(), "Unexpected class in favorites file");
					}
					return super.resolveClass(desc);
				}
			};
			// Reads until EOF or a null object. Each ArrayList read replaces temp, so the last one
			// wins; any other object is printed and skipped.
			while (true) {
				try {
					Object obj = inputStream.readObject();
					if(obj != null){
						if (obj instanceof ArrayList<?>) {
								// Only the list itself is type-checked; the cast does not check
								// element types.
								temp = (ArrayList<FavoriteObject>) obj;
								init = true;
						}else{
							System.out.print(obj.getClass());
						}
					}else{
						break;
					}
				} catch (EOFException ex) { //This exception will be caught when EOF is reached
					break;
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
					break;
				}
			}

		} catch (EOFException e) {
			//empty file: keep the empty inventory
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream it wraps.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileStream != null) {
				// The object stream could not read its header, so only the file is open.
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, so inventory is non-null after this call: it is empty when
			// nothing could be read, and init then stays false.
			inventory = temp;
		}
	}
	
	/**
	 * Builds a pruned copy of collection and makes it the inventory, without writing the file or
	 * changing init. It spins until the stop list reports ready, and for bus-related entries also
	 * until the bus list does.
	 */
	public void validateInventory(ArrayList<FavoriteObject> collection){
		while(!StopListReader.isInit()){}
		ArrayList<FavoriteObject> temp = new ArrayList<FavoriteObject>();
		for(int i=0; i<collection.size(); i++){
			// A stop favorite survives only if both its stop and its bus still resolve.
			if(collection.get(i).getType() == FavoriteObject.TYPE_BUS_STOP){
				while(!BusListReader.isInit()){}
				BusStopFav fbs = (BusStopFav)collection.get(i).getContent();
				Stop stop = StopListReader.getStopForStopId(fbs.getStopId());
				
				
				// The bus id is the bus number followed by the direction; for example, number 24
				// and direction E give "24E".
				String busId = new StringBuilder(String.valueOf(((BusStopFav)collection.get(i).getContent()).getBusNumber())).append(((BusStopFav)collection.get(i).getContent()).getBusDirection()).toString();
				Bus bus = BusListReader.getBusForBusId(busId);
				if(stop != null && bus != null){
					temp.add(collection.get(i));
				}
				
			}else if(collection.get(i).getType() == FavoriteObject.TYPE_BUS){
				while(!BusListReader.isInit()){}
				BusFav fb =(BusFav) collection.get(i).getContent();
				Bus bus = BusListReader.getBusForBusId(fb.getBusId());
				if(bus != null){
					temp.add(collection.get(i));
				}
				
			}else if(collection.get(i).getType() == FavoriteObject.TYPE_FOLDER){
				// Folders themselves are always kept; only their stale bus and stop entries are
				// dropped.
				FavFolder ff = (FavFolder)collection.get(i).getContent();
				FavoriteObject [] folderContent = ff.getFolderContent();
				
				// Removals are collected and applied after the scan over folderContent ends.
				ArrayList<FavoriteObject> toRemove = new ArrayList<FavoriteObject>();
				
				for(int j=0; j< folderContent.length; j++){
					
					if(folderContent[j].getType() == FavoriteObject.TYPE_BUS_STOP){
						while(!BusListReader.isInit()){}
						//drop the entry if its stop or bus no longer exists
						BusStopFav fbs = (BusStopFav)folderContent[j].getContent();
						Stop stop = StopListReader.getStopForStopId(fbs.getStopId());
						
						String busId = new StringBuilder(String.valueOf(((BusStopFav)folderContent[j].getContent()).getBusNumber())).append(((BusStopFav)folderContent[j].getContent()).getBusDirection()).toString();
						Bus bus = BusListReader.getBusForBusId(busId);
						if(stop == null || bus == null){
							toRemove.add(folderContent[j]);
						}
					}else if(folderContent[j].getType() == FavoriteObject.TYPE_BUS){
						while(!BusListReader.isInit()){}
						//drop the entry if its bus no longer exists
						BusFav fb = (BusFav)folderContent[j].getContent();
						if(BusListReader.getBusForBusId(fb.getBusId()) == null){
							toRemove.add(folderContent[j]);
						}
					}
				}
				
				if(toRemove.size() >0){
					for(int r=0; r<toRemove.size(); r++){
						((FavFolder)collection.get(i).getContent()).removeFavoriteObject(toRemove.get(r));
					}
				}
				//and then add the entire folder
				temp.add(collection.get(i));
			}else{
				// Other types, such as trips, are kept without any check.
				temp.add(collection.get(i));
			}
		}
		inventory = temp;
	}
	
	/**
	 * Returns an array copy, or an empty array while init is false, even if inventory holds
	 * entries set by validateInventory.
	 */
	public FavoriteObject[] getInventory(){
		return isInit()?(inventory.toArray(new FavoriteObject[inventory.size()]))  :  (new FavoriteObject[0]);
	}
	
	/**
	 * Leaves out trips and buses, keeping folders, stops and other types.
	 */
	public FavoriteObject[] getInventoryForModal() {
		ArrayList<FavoriteObject> modalObjList = new ArrayList<FavoriteObject>();
		for(FavoriteObject fo : inventory){
			if(fo.getType() != FavoriteObject.TYPE_TRIP && fo.getType() != FavoriteObject.TYPE_BUS){
				modalObjList.add(fo);
			}
		}
		return modalObjList.toArray(new FavoriteObject[modalObjList.size()]);
	}
	
	/**
	 * Takes the first folder whose name matches exactly and lets it filter its own content; an
	 * unknown name gives an empty array.
	 */
	public FavoriteObject[] getInventoryInFolderForModal(String folderName) {
		for(FavoriteObject f : inventory){
			if(f.getType() != FavoriteObject.TYPE_FOLDER){
				continue;
			}
			FavFolder ff = (FavFolder)f.getContent();
			//if we find the good folder
			if(ff.getFolderName().equals(folderName)){
				return ff.getFolderContentForModal();
			}
		}
		return new FavoriteObject[0];
	}

	/**
	 * After this call, methods that read inventory need initInventory or validateInventory to run
	 * again first.
	 */
	public void close(){
		inventory = null;
		init = false;
	}

	public static boolean isInit(){
		return init;
	}

	public void setManagerInterface(FavoritesManagerInterface mInterface){
		fManagerInterface = mInterface;
	}

	/**
	 * position must be a valid index; later items shift down by one and the whole file is
	 * rewritten.
	 */
	public void removeItemFromInventory(int position){
		inventory.remove(position);
		commitChange();
	}

	/**
	 * Removes every entry whose tag matches ignoring case, scanning from the end so a removal does
	 * not shift indices not yet visited. The change stays in memory until a later commit.
	 */
	public void removeItemQuickly(FavoriteObject fo){
		for(int cnt = inventory.size() - 1; cnt >= 0; cnt--){
			if(fo.getTag().equalsIgnoreCase(inventory.get(cnt).getTag())){
				inventory.remove(cnt);
			}
		}
	}

	public void removeItem(FavoriteObject fo){
		for(int cnt = inventory.size() - 1; cnt >= 0; cnt--){
			if(fo.getTag().equalsIgnoreCase(inventory.get(cnt).getTag())){
				inventory.remove(cnt);
			}
		}
		commitChange();
	}

	public void addItem(FavoriteObject fo){
		if(!contain(fo)){
			inventory.add(fo);
			commitChange();
		}
	}

	/**
	 * Error code 0 means the name is blank after trimming. The two built-in labels from
	 * getFoldersNames are reserved, and so is any existing folder name, compared case-sensitively.
	 * On success the folder is appended and committed before the success callback fires.
	 */
	public void addFolder(FavFolder ff){
		if(ff.getFolderName().trim().length() == 0){
			fManagerInterface.onCommitChangeReturnError(0);
		}else if(ff.getFolderName().equals("Favoris") | ff.getFolderName().equals("Favorites")){
			fManagerInterface.onNewFolderAlreadyExist(ff.getFolderName());
		}else{
			for(FavoriteObject fo : inventory){
				if(fo.getType() == FavoriteObject.TYPE_FOLDER){
					FavFolder fft = (FavFolder)fo.getContent();
					if(fft.getFolderName().equals(ff.getFolderName())){
						fManagerInterface.onNewFolderAlreadyExist(ff.getFolderName());
						return;
					}
				}
			}
			addItem(new FavoriteObject(FavoriteObject.TYPE_FOLDER, ff));
			fManagerInterface.onNewFolderReturnSuccess();
		}
	}

	public FavFolder[] getFoldersList(){
		ArrayList<FavFolder> ffList = new ArrayList<FavFolder>();
		for(FavoriteObject fo : inventory){
			if(fo.getType() == FavoriteObject.TYPE_FOLDER){
				ffList.add((FavFolder)fo.getContent() );
			}
		}
		return ffList.toArray(new FavFolder[ffList.size()]);
	}

	/**
	 * The first entry is the default label, chosen from CfgManager.LOCALE ("Favoris" for fr in any
	 * letter case, otherwise "Favorites"); folder names follow in inventory order.
	 */
	public String[] getFoldersNames(String locale){
		ArrayList<String> ffList = new ArrayList<String>();
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
			ffList.add("Favoris");
		}else{
			ffList.add("Favorites");
		}
		for(FavoriteObject fo : inventory){
			if(fo.getType() == FavoriteObject.TYPE_FOLDER){
				FavFolder ff = (FavFolder)fo.getContent();
				ffList.add(ff.getFolderName());
			}
		}
		return ffList.toArray(new String[ffList.size()]);
	}

	/**
	 * Returns the content of the first folder whose name matches exactly, or an empty array.
	 */
	public FavoriteObject[] getFolderContent(String folderName){
		int cnt = 0;
		for(FavoriteObject f : inventory){
			if(f.getType() == FavoriteObject.TYPE_FOLDER){
				FavFolder ff = (FavFolder)f.getContent();
				if(ff.getFolderName().equals(folderName)){
					return ff.getFolderContent();
				}
			}
			cnt++;
		}
		return new FavoriteObject[0];
	}

	/**
	 * set keeps the list size, so the loop over inventory goes on.
	 */
	public void removeItemInFolder(String folderName, FavoriteObject fo){
		// cnt tracks the index of f so that the folder's wrapper can be replaced at the same
		// position.
		int cnt = 0;
		for(FavoriteObject f : inventory){
			if(f.getType() == FavoriteObject.TYPE_FOLDER){
				FavFolder ff = (FavFolder)f.getContent();
				if(ff.getFolderName().equals(folderName)){
					FavoriteObject [] fContent = ff.getFolderContent();
					for(FavoriteObject ffo : fContent){
						if(ffo.getTag().equals(fo.getTag())){
							ff.removeFavoriteObject(fo);
							inventory.set(cnt, new FavoriteObject(FavoriteObject.TYPE_FOLDER, ff));
						}
					}
				}
			}
			cnt++;
		}
		// Commits even when no folder or entry matched.
		commitChange();
	}

	/**
	 * Only the first folder with that name is touched; if the entry is already in it, nothing is
	 * written.
	 */
	public void addItemToFolder(String folderName, FavoriteObject fo){
		int cnt = 0;
		for(FavoriteObject f : inventory){
			if(f.getType() == FavoriteObject.TYPE_FOLDER){
				FavFolder ff = (FavFolder)f.getContent();
				if(ff.getFolderName().equals(folderName)){
					if(!ff.containObject(fo)){
						ff.addFavoriteObject(fo);
						inventory.set(cnt, new FavoriteObject(FavoriteObject.TYPE_FOLDER, ff));
						commitChange();
					}
					return;
				}
			}
			cnt++;
		}
	}

	/**
	 * Reorders entries inside the named folder and commits; an unknown folder name does nothing.
	 */
	public void moveItemInFolder(String folderName, int from, int to){
		int cnt = 0;
		for(FavoriteObject f : inventory){
			if(f.getType() == FavoriteObject.TYPE_FOLDER){
				FavFolder ff = (FavFolder)f.getContent();
				if(ff.getFolderName().equals(folderName)){
					ff.moveItem(from, to);
					inventory.set(cnt, new FavoriteObject(FavoriteObject.TYPE_FOLDER, ff));
					commitChange();
					return;
				}
			}
			cnt++;
		}
	}

	public FavoriteObject[] getInventoryInFolder(String folderName) {
		for(FavoriteObject f : inventory){
			if(f.getType() != FavoriteObject.TYPE_FOLDER){
				continue;
			}
			FavFolder ff = (FavFolder)f.getContent();
			//if we find the good folder
			if(ff.getFolderName().equals(folderName)){
				return ff.getFolderContent();
			}
		}
		return new FavoriteObject[0];
	}

	/**
	 * Removes, then inserts: for [A, B, C], moving from 0 to 2 gives [B, C] and then [B, C, A]. to
	 * indexes the shortened list, so it can be at most the original size minus 1.
	 */
	public void moveItem(int from, int to){
		FavoriteObject temp = inventory.get(from);
		inventory.remove(from);
		inventory.add(to, temp);
		commitChange();
	}

	/**
	 * Overwrites the file with the whole list, then passes an array copy to onCommitChange. A
	 * failure to open or write reports error code -1 instead. A manager interface must be set.
	 */
	public void commitChange(){
		try (FileOutputStream fos = new FileOutputStream(INVENTORY_PATH + INVENTORY_FILE);
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.writeObject(inventory);
			out.flush();
			fManagerInterface.onCommitChange(inventory.toArray(new FavoriteObject[inventory.size()]));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fManagerInterface.onCommitChangeReturnError(-1);
		} catch (IOException e) {
			e.printStackTrace();
			fManagerInterface.onCommitChangeReturnError(-1);
		}
	}

	/**
	 * Does the same write as commitChange but calls no callbacks, so no interface is needed;
	 * errors are only printed.
	 */
	public void commitChangeOnPause(){
		try (FileOutputStream fos = new FileOutputStream(INVENTORY_PATH + INVENTORY_FILE);
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.writeObject(inventory);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
