/*
 * Shows a checkbox setting for displaying Communauto stations on the map, first checked from the
 * stored flag and labelled in French or English from the stored locale. Each click saves the
 * checkbox state through CfgManager.setMapShowCommunautoState, which rewrites the configuration
 * file. The attribute-set constructor keeps the instance in a static field so that
 * updateForLocale, called when the language changes, can relabel it.
 */
package com.elvatix.config;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Manage the display of Communauto stations on the integrated map.
 */
public class CommunautoPreference extends CheckBoxPreference
{
	/**
	 * Last instance built from XML attributes; updateForLocale needs it set before being called.
	 */
	private static CommunautoPreference cp = null;
	
	public CommunautoPreference(Context context)
	{
		super(context);
	}

	public CommunautoPreference(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public CommunautoPreference(final Context context, final AttributeSet attrs) 
	{
		super(context, attrs);
		final CfgManager cm = new CfgManager();
		cm.initConfiguration();
		// The initial check state comes from the "map_communauto" key, which is false when the key
		// is absent.
		if(cm.getMapShowCommunautoStatus())
			this.setChecked(true);
		else
			this.setChecked(false);
		if(cm.getLocale().equalsIgnoreCase(CfgManager.LOCALE_FR))
		{
			this.setTitle("Stations Communauto");
			this.setSummaryOn("Affiche les stations Communauto sur la carte");
			this.setSummaryOff("");
		}
		else
		{
			this.setTitle("Communauto stations");
			this.setSummaryOn("Show Communauto stations on the map");
			this.setSummaryOff("");
		}
		
		// Runs after the checkbox toggles, so isChecked() gives the new state, saved as "true" or
		// "false".
		this.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				if(CommunautoPreference.this.isChecked())
					cm.setMapShowCommunautoState("true");
				else
					cm.setMapShowCommunautoState("false");
				return true;
			}
		});
		
		// Only refreshes the static reference; the saving happens in the click listener.
		this.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				cp = CommunautoPreference.this;
				return true;
			}
		});
		cp = this;
	}
	
	/**
	 * Only "fr", case-insensitively, selects French; any other value gives English labels.
	 */
	public static void updateForLocale(final String locale)
	{
		if(locale.equalsIgnoreCase(CfgManager.LOCALE_FR))
		{
			cp.setTitle("Stations Communauto");
			cp.setSummaryOn("Affiche les stations Communauto sur la carte");
			cp.setSummaryOff("");
		}
		else
		{
			cp.setTitle("Communauto stations");
			cp.setSummaryOn("Show Communauto stations on the map");
			cp.setSummaryOff("");
		}
	}
}
