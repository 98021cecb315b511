/*
 * Adapts area items into list rows. Each row shows the area name in a custom font, an arming-state
 * icon, an alarm or tamper icon, an alarm-memory marker and a button that opens areedettaglio for
 * that area. Rows first come from the list given to the constructor. After upgradearee is called,
 * every later getView reads its item from the list passed there instead. Row views are reused
 * through an AreeViewCache stored in each view's tag.
 */
package share.applicazione;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.List;

public class ItemAreeAdapter extends ArrayAdapter<ItemAree> {	
	/**
	 * resource = layout id
	 * inflater = view inflater
	 */
	private int resource;
	private LayoutInflater inflater;
	Typeface tf;
	Boolean aggiorno = false;
	
	List<ItemAree> nuovo; 

	public ItemAreeAdapter(Context context, int resource, List<ItemAree> objects) {
		super(context, resource, objects);		
		this.resource = resource;
		inflater = LayoutInflater.from(context);
		// The font is loaded once per adapter from the assets folder and applied to every row's
		// name and button.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundPro.otf");
		aggiorno = false;
	}



	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View rowView=convertView;
		final ItemAree item;
		
		
		try 
		{		
			// Until upgradearee is called, items come from the ArrayAdapter's own list; after
			// that, position indexes the list last passed to upgradearee.
			if (aggiorno == false) {
				item = getItem(position);
			} else {
				
				//faccio un pausa prima di esubito
				if (nuovo.size() == 0) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				item = nuovo.get(position);				
			}
							
			ImageView imageViewMemAllarme;
			AreeViewCache viewCache;		
			
			// A new row is inflated only when there is no recycled view, and its view cache is
			// stored in the tag so later binds skip the findViewById lookups.
			if (rowView == null) {
				rowView = inflater.inflate(resource, null);
				viewCache = new AreeViewCache(rowView);
				rowView.setTag(viewCache);
			} else {
				viewCache = (AreeViewCache) rowView.getTag();
			}
			
			TextView textViewName = viewCache.getTextViewName();
			textViewName.setText(item.area);
			textViewName.setTypeface(tf);
			
			//disegno l'immagine associata allo stato di inserimento dell'area
			ImageView imageViewStatoInserimento = viewCache.getImageViewStatoInserimento();
			
			// States 1 to 4 set their icon; any other value shows the layout's icon, as a new row does.
			switch (item.stato) {
			 case 1: 
				 imageViewStatoInserimento.setImageResource(R.drawable.icototale);
				 break;
			 case 2:
				 imageViewStatoInserimento.setImageResource(R.drawable.icoparziale);
				 break;
			 case 3:
				 imageViewStatoInserimento.setImageResource(R.drawable.icoistantanea);
				 break;
			 case 4:
				 imageViewStatoInserimento.setImageResource(R.drawable.icodisinserito);
				 break;			
			 default:
				 imageViewStatoInserimento.setImageResource(R.drawable.icodisinserito);
				 break;
		    }
			          
			
			ImageView imageViewStatoAllarme = viewCache.getImageViewStatoAllarme();			
			// A non-zero alarm state always shows the alarm icon whatever the tamper value; at
			// rest, a non-zero sabotaggio shows the fault icon instead of the rest icon.
			if (item.statoallarme == 0) {
				imageViewStatoAllarme.setImageResource(R.drawable.areeriposo);
				if (item.sabotaggio == 0) {
				 imageViewStatoAllarme.setImageResource(R.drawable.areeriposo);
				} else {
				 imageViewStatoAllarme.setImageResource(R.drawable.zoneguasto);	
				}
			} else {
				imageViewStatoAllarme.setImageResource(R.drawable.areeallarme);
			}
			
			
			imageViewMemAllarme = viewCache.getImageViewMemAllarme();			
			if (item.memallarme == 0) {
				// INVISIBLE rather than GONE keeps the marker's space, so rows with and without
				// alarm memory line up.
				imageViewMemAllarme.setVisibility(View.INVISIBLE);
			} else {				
				imageViewMemAllarme.setVisibility(View.VISIBLE);
			}
			
			
			final Button btShowToast = viewCache.getButtonShowToast();
			btShowToast.setTypeface(tf);
			// The area number is stored on the button each time the row is bound, because a
			// recycled row's button still carries the previous area. The click reads it back to
			// pass as the "Area" extra.
			btShowToast.setTag(Integer.valueOf(item.numeroArea));
			btShowToast.setBackgroundColor(getContext().getResources().getColor(R.color.intrusione));
			btShowToast.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					Intent myintent = new Intent(getContext(), areedettaglio.class);
					myintent.putExtra("Area", Integer.valueOf(btShowToast.getTag().toString()).intValue());
					myintent.putExtra("Nome", item.area);
					myintent.putExtra("Stato", item.stato);					
					getContext().startActivity(myintent);
					
				}
			});
		}
		
		catch (Exception e) {
			e.printStackTrace();
			// On any failure while binding, the row is returned as it stands; a fresh view with a
			// cache is inflated if none was recycled, so getView never returns null.
			if (rowView == null) {
				rowView = inflater.inflate(resource, null);
				rowView.setTag(new AreeViewCache(rowView));
			}
		}
		
		return rowView;
	}
	
	
	
	//aggiorno la lista degli allarmi quando arriva una nuova notifica
	public void upgradearee(List<ItemAree> nuovo) {
		
		// The new list is kept by reference and not copied, and notifyDataSetChanged makes the
		// list redraw its rows from it.
		this.nuovo = nuovo;		
		this.aggiorno = true;
		notifyDataSetChanged();
	}
}
