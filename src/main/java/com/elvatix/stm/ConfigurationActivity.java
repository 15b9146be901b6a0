package com.elvatix.stm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elvatix.config.CfgManager;
import com.elvatix.config.MetroCheckBoxPreference;

/**
 * The configuration Activity read the Configurations preferenceses to allow the user to 
 * change it's preference of display and locale
 */
public class ConfigurationActivity extends PreferenceActivity  {

	/**
	 * Static handle to the running screen, set at the end of onCreate. updateForLocale
	 * dereferences it, so calling that before any onCreate throws a NullPointerException.
	 */
	public static ConfigurationActivity ca = null;
	
	public static MetroCheckBoxPreference mc = null;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preference);
       
	   	CfgManager cfg = new CfgManager();
	   	cfg.initConfiguration();
    	// Indices 0, 2 and 3 are positions in R.xml.preference, and index 1 is left as is.
    	// Reordering that resource changes which titles get relabelled. Any locale other than "fr"
    	// (case ignored) gets English.
    	if (cfg.getLocale().equalsIgnoreCase("fr")){
    		getPreferenceScreen().getPreference(0).setTitle("Langue");
        	getPreferenceScreen().getPreference(2).setTitle("Affichage des stations de Métro");
        	getPreferenceScreen().getPreference(3).setTitle("Planificateur");

    	}else{
    		getPreferenceScreen().getPreference(0).setTitle("Language");
        	getPreferenceScreen().getPreference(2).setTitle("Showing Métro stations");
        	getPreferenceScreen().getPreference(3).setTitle("Trip Planner");
    	}
    	
        ca = this;
    }
    
    /**
     * Update the content for the config widget
     * @param code is the language witch change the labels
     */
	public static void updateForLocale(String code){
		// Keep these titles and indices in step with onCreate. A null code throws before ca is
		// touched.
		if (code.equalsIgnoreCase("fr")){
    		ca.getPreferenceScreen().getPreference(0).setTitle("Langue");
    		ca.getPreferenceScreen().getPreference(2).setTitle("Affichage des stations de Métro");
    		ca.getPreferenceScreen().getPreference(3).setTitle("Planificateur");

    	}else{
    		ca.getPreferenceScreen().getPreference(0).setTitle("Language");
    		ca.getPreferenceScreen().getPreference(2).setTitle("Showing Métro stations");
    		ca.getPreferenceScreen().getPreference(3).setTitle("Trip Planner");

    	}
	}
	

}
