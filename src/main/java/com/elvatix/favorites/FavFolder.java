/*
 * A named, keyed folder that holds an ordered list of FavoriteObject entries. Entries are matched
 * by tag, not by reference, so containObject and removeFavoriteObject treat two objects with equal
 * tags as the same entry. addFavoriteObject does not check for duplicates.
 */
package com.elvatix.favorites;

import java.io.Serializable;
import java.util.ArrayList;

public class FavFolder implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String folderName;
	private String folderKey;
	private ArrayList<FavoriteObject> content = new ArrayList<FavoriteObject>();
	
	public FavFolder(String name, String key){
		this.folderName = name;
		this.folderKey = key;
	}
	
	public FavoriteObject[] getFolderContent(){
		return this.content.toArray(new FavoriteObject[this.content.size()]);
	}
	
	// this function returns the folder content
	// without the trip and bus objects
	public FavoriteObject[] getFolderContentForModal(){
		ArrayList<FavoriteObject> modalList = new ArrayList<FavoriteObject>();
		for (FavoriteObject fo : this.content){
			if (fo.getType() == FavoriteObject.TYPE_TRIP || fo.getType() == FavoriteObject.TYPE_BUS){
				continue;
			}
			else
				modalList.add(fo);
		}
		return modalList.toArray(new FavoriteObject[modalList.size()]);
	}
	
	public void addFavoriteObject(FavoriteObject fo){
		this.content.add(fo);
	}
	
	/**
	 * Removes only the first entry whose tag matches. Breaking right after the removal keeps the
	 * for-each loop from stepping over the changed list.
	 */
	public void removeFavoriteObject(FavoriteObject fo){
		int cnt = 0;
		for (FavoriteObject f : this.content){
			if (f.getTag().equals(fo.getTag())){
				this.content.remove(cnt);
				break;
			}
			cnt += 1;
		}
	}
	
	public boolean containObject(FavoriteObject fo){
		for (FavoriteObject f : this.content){
			if (f.getTag().equals(fo.getTag())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * to is an index into the list after the removal. With [A, B, C], moveItem(0, 2) removes A to
	 * give [B, C], then inserts it at 2 to give [B, C, A].
	 */
	public void moveItem(int from, int to){
		FavoriteObject temp = this.content.get(from);
		this.content.remove(from);
		this.content.add(to, temp);
	}
	
	public String getFolderName(){
		return this.folderName;
	}
	
	public String getFolderKey(){
		return this.folderKey;
	}
	
	
	public void setFolderName(String name){
		this.folderName = name;
	}
	
	public void setFolderKey(String key){
		this.folderKey = key;
	}
}
