/*
 * Callbacks through which FavoritesManager reports a found position, saved lists, error codes and
 * folder-creation outcomes.
 */
package com.elvatix.favorites;

public interface FavoritesManagerInterface {
	public void onReturnFavoritePos(int pos);
	
	public void onCommitChange(FavoriteObject [] inventory);
	
	public void onCommitChangeReturnError(int error);
	
	public void onNewFolderAlreadyExist(String folderName);
	
	public void onNewFolderReturnSuccess();
}
