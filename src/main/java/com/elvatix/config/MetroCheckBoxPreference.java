/*
 * Shows the metro alphabetical-order setting as a checkbox whose French or English labels follow
 * the locale read from CfgManager and whose checked state is loaded from, and written back to,
 * that configuration. The attribute constructor does all the setup and keeps the instance in a
 * static field, which updateForLocale later uses to relabel it when the locale changes.
 */
package com.elvatix.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class MetroCheckBoxPreference extends CheckBoxPreference {
	
    /**
     * Set by the attribute constructor and by each accepted change; updateForLocale reads it.
     */
    private static MetroCheckBoxPreference mcbp;

	/**
	 * Only this constructor, the one used when inflating from attributes, loads the config and
	 * registers the listeners; the other two just call super.
	 */
	public MetroCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		final CfgManager cm = new CfgManager();
		cm.initConfiguration();

		if (cm.getLocale().equalsIgnoreCase("fr")) {
		    setTitle("Ordre alphabétique");
	        setSummaryOn("Affichage par ordre alphabétique");
	        setSummaryOff("Affichage par ordre des stations");
		} else {
	        setTitle("Alphabetical order");
	        setSummaryOn("Display in alphabetical order");
	        setSummaryOff("Display order of the stations");
		}
		
		if (cm.getMetroAlphaOrderStatus())
		    setChecked(true);
  
		setOnPreferenceClickListener(new OnPreferenceClickListener() {

			// Runs after the box has toggled, so isChecked() already holds the new state, which is
			// saved as the text "true" or "false".
			public boolean onPreferenceClick(Preference preference) {
                if (isChecked())
                    cm.setMetroAlphaOrderState("true");
                else 
                    cm.setMetroAlphaOrderState("false");
                return true;
			}
		});
		
		setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				mcbp = MetroCheckBoxPreference.this;
				return true;
			}
		});


		mcbp = this;
	}

	public MetroCheckBoxPreference(Context context) {
		super(context);
	}

	public MetroCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Throws NullPointerException if no instance has been built with the attribute constructor,
	 * since mcbp is still null then.
	 */
	public static void updateForLocale(String locale) {
		if (locale.equalsIgnoreCase("fr")) {
			mcbp.setTitle("Ordre alphabétique");
			mcbp.setSummaryOn("Affichage par ordre alphabétique");
			mcbp.setSummaryOff("Affichage par ordre de stations");
		} else {
			mcbp.setTitle("Alphabetical order");
			mcbp.setSummaryOn("Display in alphabetical order");
			mcbp.setSummaryOff("Display order of the stations");
		}
	}
}
