/*
 * Shows a list setting for the interface language and saves the chosen value as the configuration
 * locale. On a change it relabels itself, then calls updateForLocale on the configuration screen,
 * the main view and each locale-aware preference so the whole settings screen switches language at
 * once. Those static updaters rely on instances already created, so this preference only works
 * inside a screen where they were built.
 */
package com.elvatix.config;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.elvatix.stm.ConfigurationActivity;
import com.elvatix.stm.MainView;

/**
 * Configure the preferred language.
 *
 */
public class LanguageListPreference extends ListPreference
{
	public LanguageListPreference(Context context)
	{
		super(context);
	}

	public LanguageListPreference(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Creating the manager ensures the configuration file exists; initConfiguration then loads
		// it so getLocale has a value.
		final CfgManager cm = new CfgManager();
		cm.initConfiguration();
		// With an empty or unreadable configuration the locale is null, and the default title and
		// summary are left as given by the attributes.
		if(cm.getLocale() != null)
		{
			if(cm.getLocale().equalsIgnoreCase(CfgManager.LOCALE_FR))
			{
				this.setTitle("Sélection de la langue");
				this.setDialogTitle("Sélection de la langue");
				this.setSummary("Français");
				this.setNegativeButtonText("Annuler");
			}
			else
			{
				this.setTitle("Language selection");
				this.setDialogTitle("Language selection");
				this.setSummary("English");
				this.setNegativeButtonText("Cancel");
			}
		}
		
		this.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				return true;
			}
		});
		
		// Saves first and then reads the locale back, so labels follow the stored value rather
		// than newValue directly.
		this.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String locale = (String)newValue;
				// Writing the locale also refreshes CfgManager.LOCALE and rewrites the
				// configuration file before any other view is relabelled.
				cm.setLocale(locale);
				if(cm.getLocale().equalsIgnoreCase(CfgManager.LOCALE_FR))
				{
					preference.setTitle("Sélection de la langue");
					LanguageListPreference.this.setDialogTitle("Sélection de la langue");
					preference.setSummary("Français");
					// The English branch passes LOCALE_EN even when the stored value is another
					// non-French string.
					ConfigurationActivity.updateForLocale(CfgManager.LOCALE_FR);
					LanguageListPreference.this.setNegativeButtonText("Annuler");
				}
				else
				{
					preference.setTitle("Language selection");
					LanguageListPreference.this.setDialogTitle("Language selection");
					preference.setSummary("English");
					ConfigurationActivity.updateForLocale(CfgManager.LOCALE_EN);
					LanguageListPreference.this.setNegativeButtonText("Cancel");
				}
				// The other preferences' updaters dereference their static instances, so each of
				// those preferences must have been built before this runs.
				MainView.updateForLocale(cm.getLocale());
				
				BusServicesListPreference.updateForLocale(cm.getLocale());
				MetroCheckBoxPreference.updateForLocale(cm.getLocale());
				TripPlannerPreference.updateForLocale(cm.getLocale());
				BixiPreference.updateForLocale(cm.getLocale());
				CommunautoPreference.updateForLocale(cm.getLocale());
				return true;
			}
		});
	}
	
	/**
	 * Only delegates to the parent; saving happens in the change listener.
	 */
	@Override
    public void onDialogClosed(boolean positiveResult)
    {  
        super.onDialogClosed(positiveResult);
    }	
}
