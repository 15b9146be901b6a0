package com.elvatix.stm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.utils.FontsManager;

/**
 * Root list of the information tab. Positions 0 to 3 match, in the same order, itemsFr and
 * itemsEn, the icons in getView and the activities started on click.
 */
public class InfoMainActivity extends Activity {
	    
	   
	//Listes qui contiendront les noms dans chaque langues 
	private final String[] itemsFr = {"Tarifs","Centres de services","Nous joindre","À propos"}; 
	/**
	 * Both arrays must keep the same length and order. getCount uses itemsFr's length for either
	 * language.
	 */
	private final String[] itemsEn = {"Fares","Customer services centers","Contact us","About"};
	
	
	//Liste
	private ListView infoListView;

	   /**
	    * Remet l'adaptateur de la liste a chaque retour sur l'activite.
	    */
		@Override
		public void onResume()
		{
			// A new adapter on each resume makes the item texts follow the current
			// CfgManager.LOCALE.
			infoListView.setAdapter(new InformationAdapter(this,0));
			super.onResume();
			
		}
	    
		/**
		 *  Called when the activity is first created. This method
		 *  is passed a Bundle object containing the activity's previous
		 *  state, if that state was captured. Always followed by onStart().
		 */
		@Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        setContentView(R.layout.informationsmain);
			infoListView = (ListView) findViewById(R.id.InformationListView);
			// A transparent cache colour hint keeps the list background from being painted over
			// while scrolling.
			infoListView.setCacheColorHint(Color.TRANSPARENT);
			infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
					Intent intent = null;
					String activityName = null;
					switch (position) 
					{
					case 0://Tarifs
						// Children are built on the parent context because they run inside the tab
						// group through startChildActivity.
						intent = new Intent(getParent(), TarifsActivity.class);
						activityName = "TarifsActivity";
						break;
					case 1://Centre de service
						intent = new Intent(getParent(), CentresDeServicesActivity.class);
						activityName = "CentresDeServicesActivity";
						break;
					case 2://Nous joindre
						intent = new Intent(getParent(), NousJoindreActivity.class);
						activityName = "NousJoindreActivity";
						break;
					case 3://A propos
						intent = new Intent(getParent(), AProposActivity.class);
						activityName = "AProposActivity";
						break;
					default:
						break;
	
					}
					
					// This activity must be hosted by an InfoTabGroupActivity, or the cast throws
					// ClassCastException.
					InfoTabGroupActivity parentActivity = (InfoTabGroupActivity) InfoMainActivity.this.getParent();
					parentActivity.startChildActivity(activityName, intent);
				}
			});
		}
		
		/**
		 * Adaptateur de la liste d'informations
		 *
		 */
		public class InformationAdapter extends ArrayAdapter<Object>{
			/**
			 * Constructeur
			 * 
			 * @param context 
			 * 			du InfoMainActivity
			 */
			public InformationAdapter(Context context, int textViewResourceId) {
				// Resource id 0 is never used for rows, because getView inflates customlist
				// itself.
				super(context, textViewResourceId);
				this.context = context;
			}
			
			public int getCount() {
				
				return itemsFr.length;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				
				// A new row is inflated on every call. convertView is not reused, and the holder
				// lives only inside this call.
				View view = mInflater.inflate(R.layout.customlist,parent,false);
				
				ViewHolder holder = new ViewHolder();
				
				//Set Icone selon la position
				holder.image = (ImageView) view.findViewById(R.id.image);
				if (position == 0)
				{
					holder.image.setImageDrawable(getResources().getDrawable(R.drawable.tarifs));

				}
				else if (position == 1)
					holder.image.setImageDrawable(getResources().getDrawable(R.drawable.centre_services));

				else if (position == 2)
					holder.image.setImageDrawable(getResources().getDrawable(R.drawable.nous_joindre));
				else if (position == 3)
					holder.image.setImageDrawable(getResources().getDrawable(R.drawable.apropos));
				
				
				holder.title  =(TextView) view.findViewById(R.id.title);
				holder.title.setTypeface(FontsManager.getBoldFont());
				
				//Champ Texte du custom list view
				String itemName;
				
				//Si la langue du profil de l'utilisateur est en francais
				if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
				{
					//on prend l'item de la langue francaise
					itemName = itemsFr[position];
				}		
				else
				{
					//Sinon on met en anglais
					itemName = itemsEn[position];
				}	
				
				holder.title.setText(itemName);
				holder.title.setTypeface(FontsManager.getBoldFont());
				
				return view;
			}
			
			private class ViewHolder 
			{
				  //CustomListView
				  public TextView title;
				  public ImageView image;
			}


			// Private members

			/**
			 * Inflater utilise pour charger son proper layout
			 */
			private LayoutInflater mInflater = LayoutInflater.from(
												InfoMainActivity.this.getParent());
			
			/**
			 * Context (InfoMainActivity)
			 */
			private Context context;
		}
	}
