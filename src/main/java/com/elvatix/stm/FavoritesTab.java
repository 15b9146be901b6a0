/*
 * Opens the favorites tab by starting FavoritesMainActivity as its first child, keyed
 * "FavoritesMainActivity".
 */
package com.elvatix.stm;

import android.content.Intent;
import android.os.Bundle;

public class FavoritesTab extends FavoritesTabGroupActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	
		Intent i = new Intent(this, FavoritesMainActivity.class);
		startChildActivity("FavoritesMainActivity", i);
	}
}
