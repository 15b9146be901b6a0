/*
 * Shows a list setting for choosing the bus service type, whose stored values are "regular",
 * "rmobility" and "wc", shown with French or English labels. The attribute-set constructor reads
 * the current type from CfgManager to fill the summary. A change listener updates the summary and
 * saves the choice through CfgManager.setBusState. The instance is kept in a static field so that
 * updateForLocale can relabel it when the language changes.
 */
package com.elvatix.config;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Configure the state of bus services to display.
 *
 */
public class BusServicesListPreference extends ListPreference
{	
	/**
	 * Set at the end of the attribute-set constructor; updateForLocale dereferences it, so it must
	 * be set before that is called.
	 */
	public static BusServicesListPreference bslp = null;

	public BusServicesListPreference(Context context)
	{
		super(context);
	}
	
	/**
	 * Positions match the value array in the constructor: index 0 is "regular", 1 "rmobility", 2
	 * "wc"; reordering one without the other mislabels the choices.
	 */
	public static final String[] valuesTitlesFr = {"Régulier (tous)","Moblité réduite", "Fauteuil roulant"};
	public static final String[] valuesTitlesEn = {"Regular (all)","Reduced mobility", "Wheelchair"};
	
	public BusServicesListPreference(final Context context, AttributeSet attrs)
	{	
		super(context, attrs);
		final CfgManager cm = new CfgManager();
		cm.initConfiguration();
		// These strings are written to the configuration key "bus_service" and matched by
		// CfgManager.getAccessibilityLevel and related checks, so they must stay in step with that
		// class.
		String[] values = {"regular", "rmobility", "wc"};
		setEntryValues(values);
		// A stored value other than the three known ones matches no branch below and leaves the
		// summary unset.
		String serviceType = cm.getBusServiceState();
		if(cm.getLocale().equalsIgnoreCase(CfgManager.LOCALE_FR))
		{
			if(serviceType.equalsIgnoreCase("regular"))
				setSummary("Service régulier");
			else if(serviceType.equalsIgnoreCase("rmobility"))
				setSummary("Service pour moblité réduite");
			else if(serviceType.equalsIgnoreCase("wc"))
				setSummary("Service pour fauteuil roulant");
			setTitle("Affichage du service");
			this.setDialogTitle("Sélection du service");
			setEntries(valuesTitlesFr);
			this.setNegativeButtonText("Annuler");
		}
		else
		{
			if(serviceType.equalsIgnoreCase("regular"))
				setSummary("Regular service");
			else if(serviceType.equalsIgnoreCase("rmobility"))
				setSummary("Reduced mobility service");
			else if(serviceType.equalsIgnoreCase("wc"))
				setSummary("Wheelchair service");
			setTitle("Display of service");
			setDialogTitle("Service selection");
			setEntries(valuesTitlesEn);
			this.setNegativeButtonText("Cancel");
		}
		
		// Service state change
		setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				// The locale is read again at change time, so a language switched earlier in the
				// same screen picks the matching wording; for example, choosing "rmobility" under
				// "en" sets "Reduced mobility service".
				String state = (String)newValue;
				if(cm.getLocale().equalsIgnoreCase(CfgManager.LOCALE_FR))
				{
					if(state.equalsIgnoreCase("regular"))
						setSummary("Service régulier");
					else if(state.equalsIgnoreCase("rmobility"))
						setSummary("Service pour moblité réduite");
					else if(state.equalsIgnoreCase("wc"))
						setSummary("Service pour fauteuil roulant");
				}
				else
				{
					if(state.equalsIgnoreCase("regular"))
						setSummary("Regular service");
					else if(state.equalsIgnoreCase("rmobility"))
						setSummary("Reduced mobility service");
					else if(state.equalsIgnoreCase("wc"))
						setSummary("Wheelchair service");
				}
				// Saving rewrites the configuration file and refreshes CfgManager.SERVICE_TYPE,
				// which the static accessibility getters read.
				cm.setBusState(state);
				return true;
			}
		});
		bslp = this;
	}
	
	/**
	 * Reloads the configuration so the summary reflects the saved service type, then swaps every
	 * label and the entry names to the requested language.
	 */
	public static void updateForLocale(final String locale)
	{
		final CfgManager cm = new CfgManager();
		cm.initConfiguration();
		String serviceType = cm.getBusServiceState();
		if(locale.equalsIgnoreCase(CfgManager.LOCALE_FR))
		{
			if(serviceType.equalsIgnoreCase("regular"))
				bslp.setSummary("Service régulier");
			else if(serviceType.equalsIgnoreCase("rmobility"))
				bslp.setSummary("Service pour moblité réduite");
			else if(serviceType.equalsIgnoreCase("wc"))
				bslp.setSummary("Service pour fauteuil roulant");
			bslp.setEntries(valuesTitlesFr);
			bslp.setDialogTitle("Sélection du service");
			bslp.setTitle("Affichage du service");
			bslp.setNegativeButtonText("Annuler");
		}
		else
		{
			if(serviceType.equalsIgnoreCase("regular"))
				bslp.setSummary("Regular service");
			else if(serviceType.equalsIgnoreCase("rmobility"))
				bslp.setSummary("Reduced mobility service");
			else if(serviceType.equalsIgnoreCase("wc"))
				bslp.setSummary("Wheelchair service");
			bslp.setEntries(valuesTitlesEn);
			bslp.setDialogTitle("Service selection");
			bslp.setTitle("Display of service");
			bslp.setNegativeButtonText("Cancel");
		}
	}
}
