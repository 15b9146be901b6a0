/*
 * Shows a checkbox setting for displaying Bixi stations on the map, with French or English title
 * and summary chosen from the locale stored by CfgManager. Each click writes the checkbox state
 * into the configuration through CfgManager.setMapShowBixiState. The attribute-set constructor
 * records the instance in a static field so that updateForLocale can later relabel it without a
 * reference.
 */
package com.elvatix.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Manage the display of Bixi stations on the integrated map.
 */
public class BixiPreference extends CheckBoxPreference
{
	/**
	 * Latest instance built from XML attributes; updateForLocale reads it, so that constructor
	 * must have run before any locale update.
	 */
	private static BixiPreference bp = null;
	
	public BixiPreference(Context context)
	{
		super(context);
	}

	public BixiPreference(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public BixiPreference(final Context context, final AttributeSet attrs) 
	{
		super(context, attrs);
		final CfgManager cm = new CfgManager();
		cm.initConfiguration();
		// Any locale other than "fr", compared case-insensitively, falls through to English
		// labels.
		if(cm.getLocale().equalsIgnoreCase(CfgManager.LOCALE_FR))
		{
			this.setTitle("Stations Bixi");
			this.setSummaryOn("Affiche les stations Bixi sur la carte");
			this.setSummaryOff("");
		}
		else
		{
			this.setTitle("Bixi stations");
			this.setSummaryOn("Show Bixi stations on the map");
			this.setSummaryOff("");
		}
		
		// The click callback runs after the checkbox has toggled, so isChecked() already holds the
		// new state and is saved as the string "true" or "false".
		this.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				if(BixiPreference.this.isChecked())
					cm.setMapShowBixiState("true");
				else
					cm.setMapShowBixiState("false");
				return true;
			}
		});
		
		this.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				bp = BixiPreference.this;
				return true;
			}
		});
		bp = this;
	}
	
	/**
	 * Requires bp to have been set by the attribute-set constructor, since bp is dereferenced
	 * directly.
	 */
	public static void updateForLocale(final String locale)
	{
		if(locale.equalsIgnoreCase(CfgManager.LOCALE_FR))
		{
			bp.setTitle("Stations Bixi");
			bp.setSummaryOn("Affiche les stations Bixi sur la carte");
			bp.setSummaryOff("");
		}
		else
		{
			bp.setTitle("Bixi stations");
			bp.setSummaryOn("Show Bixi stations on the map");
			bp.setSummaryOff("");
		}
	}
}
