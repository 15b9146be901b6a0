package com.elvatix.stm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvatix.config.CfgManager;

/**
 * Tab group for the information screens. It keeps a static reference to itself so reInit can
 * restart its main list.
 */
public class InformationsTab extends InfoTabGroupActivity 
{
	public static InformationsTab infoTab;
	  @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        Intent i = new Intent(this, InfoMainActivity.class);
	        startChildActivity("InfoMainActivity", i);
	        infoTab = this;
	    }

	  /**
	   * Methode qui va etre appele l'orsqu'on appuie sur le bouton du menu 
	   */
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  
		  //Retourne vrai si le menu fut bien cree
		  return super.onCreateOptionsMenu(menu);
	  }
	  
	  /**
	   *  Pour changer le texte de l'option du menu selon la langue
	   */
	  @Override
	  public boolean onPrepareOptionsMenu(Menu menu)
	  {
		  // The menu is rebuilt every time it opens so its titles follow the current locale. The
		  // inflater comes from the hosting parent activity.
		  menu.clear();
		    MenuInflater menuInflater = getParent().getMenuInflater();
		    menuInflater.inflate(R.menu.info_menu, menu);
		    	    
		    
		    if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
		    	// Only item index 1 is renamed, so info_menu must contain at least two items.
		    	menu.getItem(1).setTitle("Quitter l'application");
		    }else{
		    	menu.getItem(1).setTitle("Exit the application");
		    }
		  
		    return super.onPrepareOptionsMenu(menu);
		  
	  }
	  /**
	   * Methode appele l'orsqu'un option du menu est selectionne
	   */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
	      boolean handled = false; //Fut-il traite ou non
	      
	      switch(item.getItemId())
	      {
	      
	        case R.id.optionBTN://Bouton des options
	              //Launch settings
	        	  MainView.showConfigurationView();
	              handled = true;
	              break;
	              
	        case R.id.optionExit: //Bouton quitter
	        	//close application
	        	MainView.closeApplication();
	        	handled = true;
	        	break;
	              
	       default:
	              handled = super.onOptionsItemSelected(item);
	              break;
	      }
	     
	      return handled;
	  }
	  /**
	   * onCreate must have run first, because infoTab is null until then. This restarts
	   * InfoMainActivity under the same child name.
	   */
	  public static void reInit()
	  {
		  infoTab.startChildActivity("InfoMainActivity", new Intent(infoTab, InfoMainActivity.class));
	  }

}
