/*
 * Applies the same pattern to the map satellite-view setting: a checkbox titled in French or
 * English by the CfgManager locale, checked from the stored satellite state, saving each click
 * back and keeping the latest instance in a static field for updateForLocale.
 */
package com.elvatix.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class TripPlannerPreference extends CheckBoxPreference {
	
    private static TripPlannerPreference tpp;
    
	/**
	 * Only this constructor reads the config and wires the listeners; the others leave the box at
	 * its defaults.
	 */
	public TripPlannerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		final CfgManager cm = new CfgManager();
		cm.initConfiguration();
		
		if (cm.getMapSatelliteViewStatus()) {
		    setChecked(true);
        }
        
		if (cm.getLocale().equalsIgnoreCase("fr")) {
	        setTitle("Vue satellite");
		} else {
			setTitle("Satellite view");
		}
		
		setOnPreferenceClickListener(new OnPreferenceClickListener() {

			// The box has already toggled, so isChecked() is the new value to store.
			public boolean onPreferenceClick(Preference preference) {
                if (isChecked())
                    cm.setMapSatelliteState("true");
                else
                    cm.setMapSatelliteState("false");
                
        
                return true;
			}
		});
		
		setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				tpp = TripPlannerPreference.this;
				return true;
			}
		});


		tpp = this;
	}

	public TripPlannerPreference(Context context) {
		super(context);
	}

	public TripPlannerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Needs an instance built by the attribute constructor first; otherwise tpp is null and this
	 * throws.
	 */
	public static void updateForLocale(String locale) {
		if (locale.equalsIgnoreCase("fr"))
		    tpp.setTitle("Vue satellite");
		else 
			tpp.setTitle("Satellite view");
	}
}
