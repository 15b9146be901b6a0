package com.elvatix.favorites;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

// this class reads the content
// of a favorite folder

public class FavoriteFolderManager {

	private final String FOLDER_PATH = "";					// folder favorite files are stored
	private ArrayList<FavoriteObject> inventory;			// a copy of what is stored in this folder
	private String currentFolderKey;						// the folder we're working on
	private FavoritesManagerInterface favInterface;			// notified of errors
	
	// init it; the listener comes first so that a failed read reaches it
	public FavoriteFolderManager(String folderKey, FavoritesManagerInterface favMngInterface){
		this.currentFolderKey = folderKey;
		this.favInterface = favMngInterface;
		this.init(folderKey);
	}
	
	// fetch objects
	@SuppressWarnings("unchecked")
	private void init(String folderKey){
		// get the folder corresponding to this key
		try (FileInputStream fis = new FileInputStream(folderKey+".ser");	// this fetches the folder
				ObjectInputStream in = new ObjectInputStream(fis)) {
			Object obj = in.readObject();
			
			if (obj instanceof ArrayList<?>){
				// Unchecked cast; the element types are not verified here.
				this.inventory = (ArrayList<FavoriteObject>)obj;
			}else{
				this.favInterface.onCommitChangeReturnError(-1);
			}
		}catch(Exception e){
			// A missing, unreadable or corrupt file is an error too.
			System.out.println(e);
			this.favInterface.onCommitChangeReturnError(-1);
		}
	}
	
	// set the listener
	public void setFavoritesManagerInterface(FavoritesManagerInterface favMngInterface){
		this.favInterface = favMngInterface;
	}
	
	// return current inventory
	public ArrayList<FavoriteObject> getFolderInventory(){
		return this.inventory;
	}
	
	public void commitChange(){
		
	}
	
	// get the current folder key
	public String getFolderKey(){
		return this.currentFolderKey;
	}
}
