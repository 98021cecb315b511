/*
 * Binds climate-zone rows: each row shows a name, a mode label taken from Stato, a season icon, a
 * thermostat icon and a temperature stored in tenths of a degree. The constructor reads the
 * selected panel from the "Generale" preferences, derives that panel's preferences file and reads
 * its "Type" value into Cloud. Cloud picks how Stagione maps to the sun or snow icon, and which
 * set of extra keys goes into the Intent when a row's button is tapped. The button carries the
 * row's keypad number, and the listener matches it against the users list to choose and start the
 * detail activity for that zone's mode.
 */
package share.applicazione;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.ArrayList;

public class ItemClimaAdapter extends ArrayAdapter<ItemClima> {
    Typeface tf;
    private int resource;
    private LayoutInflater inflater;
    /**
     * The same list handed to the ArrayAdapter; getView reads it by position and the click
     * listener scans all of it by keypad number.
     */
    ArrayList<ItemClima> users = new ArrayList<ItemClima>();
    String stagione;
    /**
     * "Type" value read once in the constructor; 0 and any non-zero value give different icon
     * mappings and different Intent extras, so a new value needs a new adapter.
     */
    int Cloud;
    SharedPreferences generale;
    /**
     * Name of the per-panel preferences file that holds "Type".
     */
    String daticentrale;


    public ItemClimaAdapter(Context context, int resource, ArrayList<ItemClima> users) {
        super(context, resource, users);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
        this.users = users;
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundPro.otf");
        generale = context.getSharedPreferences(
                "Generale", Context.MODE_PRIVATE);
        // A stored "0" (or no value) gives "Dati"; "2" gives "Dati2", and "02" also gives "Dati2"
        // through parseInt; text that is not a number makes parseInt throw NumberFormatException.
        String centrale = generale.getString("centrale", "0");
        if ("0".equals(centrale)) {
            daticentrale = "Dati";
        } else {
            daticentrale = "Dati" + (Integer.parseInt(centrale));
        }
        SharedPreferences impostazioni;
        impostazioni = context.getSharedPreferences(daticentrale, Context.MODE_PRIVATE);
        Cloud = impostazioni.getInt("Type", 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemClima item = getItem(position);
        ClimaViewCache viewCache;


        // Inflate only when there is no view to recycle, and keep the ClimaViewCache in the tag so
        // recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            viewCache = new ClimaViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ClimaViewCache) convertView.getTag();
        }

        final ImageView imageViewStatoStagione = viewCache.getImageViewStatoStagione();

        final TextView textViewName = viewCache.getTextViewName(0);
        // An empty name falls back to the keypad string plus the number; for numeroTastiera 3 the
        // row shows that label followed by "3".
        if (!item.nome.equals(""))
        {
            textViewName.setText(item.nome);
            textViewName.setTypeface(tf);
        }
        else
        {
           textViewName.setText(getContext().getString(R.string.Tastiera) + item.numeroTastiera);
           textViewName.setTypeface(tf);
        }
        final TextView textViewMode = viewCache.getTextViewName(1);

        // Stato 0 to 4 picks the mode label; any other value sets no text, so a recycled row keeps
        // its earlier label.
        switch (item.Stato) {
            case 0:
                textViewMode.setText(R.string.Off);
                textViewMode.setTypeface(tf);
                stagione = getContext().getString(R.string.Off);
                break;
            case 1:
                textViewMode.setText(R.string.Manuale);
                textViewMode.setTypeface(tf);
                stagione = getContext().getString(R.string.Manuale);
                break;
            case 2:
                textViewMode.setText(R.string.Giornaliero);
                textViewMode.setTypeface(tf);
                stagione = getContext().getString(R.string.Giornaliero);
                break;
            case 3:
                textViewMode.setText(R.string.Settimanale);
                textViewMode.setTypeface(tf);
                stagione = getContext().getString(R.string.Settimanale);
                break;
            case 4:
                textViewMode.setText(R.string.Antigelo);
                textViewMode.setTypeface(tf);
                stagione = getContext().getString(R.string.Antigelo);
                break;
        }
        // With Cloud 0, Stagione true shows snow and false shows sun; any other Cloud value
        // reverses this.
        if (Cloud == 0) {
            if (item.Stagione) {
                imageViewStatoStagione.setImageResource(R.drawable.neve_img);
            } else {
                imageViewStatoStagione.setImageResource(R.drawable.sole_img);
            }
        } else {
            if (item.Stagione) {
                imageViewStatoStagione.setImageResource(R.drawable.sole_img);
            } else {
                imageViewStatoStagione.setImageResource(R.drawable.neve_img);
            }
        }
        // Mode 0 hides the season icon; INVISIBLE keeps its space in the layout so the row does
        // not shift.
        if (users.get(position).Stato == 0) {
            if (users.get(position).Stato == 0) {
                imageViewStatoStagione.setVisibility(View.INVISIBLE);
            }
        } else {
            imageViewStatoStagione.setVisibility(View.VISIBLE);

        }
        ImageView imageTermostato = viewCache.getImageTermostato();
        // termostato 1 shows the boiler icon and 0 hides it; other values leave the visibility a
        // recycled view already had.
        if (users.get(position).termostato == 1) {
            imageTermostato.setImageResource(R.drawable.caldaia);
            imageTermostato.setVisibility(View.VISIBLE);
        } else if (users.get(position).termostato == 0) {
            imageTermostato.setVisibility(View.INVISIBLE);
        }


        final TextView txtTemp = viewCache.getTextViewName(2);
        // Temp is in tenths of a degree; for -57, a = 5 and b = 7, giving "-5,7 °C". The sign is
        // added apart from the digits so that -5 reads "-0,5" rather than "0,-5".
        int a = Math.abs(item.Temp) / 10;
        int b = Math.abs(item.Temp) % 10;
        txtTemp.setText((item.Temp < 0 ? "-" : "") + Integer.toString(a) + "," + Integer.toString(b) + " °C");
        txtTemp.setTypeface(tf);

        final Button btShowToast = viewCache.getButtonShowToast();
        btShowToast.setTypeface(tf);
        // The tag carries the keypad number, so the listener finds the zone by number rather than
        // by list position.
        btShowToast.setTag(item.numeroTastiera);
        btShowToast.setBackgroundColor(getContext().getResources().getColor(R.color.color_blue));
        final ClimaViewCache cache = viewCache;
        btShowToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int k = 0;
                Intent intent = new Intent();
                // Reads the keypad number back from the tag; the tag was set from an int, so the
                // parse gives back that number.
                int num = Integer.valueOf(btShowToast.getTag().toString());
                // Every entry whose keypad number matches rebuilds the Intent, so if several
                // match, the last one wins.
                for (k = 0; k < users.size(); k++) {
                    if (Cloud == 0) {
                        if (num == users.get(k).numeroTastiera) {
                            // Modes 0 and 4 open ClimaDettaglio, 1 opens ClimaManuale, and 2 and 3
                            // both open ClimaOre; any other mode keeps the Intent as it was.
                            switch (users.get(k).Stato) {
                                case 0:
                                    intent = new Intent(getContext(), ClimaDettaglio.class);
                                    break;
                                case 1:
                                    intent = new Intent(getContext(), ClimaManuale.class);
                                    break;
                                case 2:
                                    intent = new Intent(getContext(), ClimaOre.class);
                                    break;
                                case 3:
                                    intent = new Intent(getContext(), ClimaOre.class);
                                    break;
                                case 4:
                                    intent = new Intent(getContext(), ClimaDettaglio.class);
                                    break;
                            }

                            // Keys used when Cloud is 0; "Qualetastiera" takes the text shown in
                            // this row's name view, including the fallback keypad label.
                            intent.putExtra("Areatermica", users.get(k).numeroTastiera);
                            intent.putExtra("Nome", users.get(k).Stato);
                            intent.putExtra("Stato", users.get(k).Stagione);
                            intent.putExtra("Temp", users.get(k).Temp);
                            intent.putExtra("Tipo", users.get(k).Stato);
                            intent.putExtra("Termostato", users.get(k).termostato);
                            intent.putExtra("Qualetastiera", cache.getTextViewName(0).getText());
                        }
                    } else {
                        if (num == users.get(k).numeroTastiera) {

                            switch (users.get(k).Stato) {
                                case 0:
                                    intent = new Intent(getContext(), ClimaDettaglio.class);
                                    break;
                                case 1:
                                    intent = new Intent(getContext(), ClimaManuale.class);
                                    break;
                                case 2:
                                    intent = new Intent(getContext(), ClimaOre.class);
                                    break;
                                case 3:
                                    intent = new Intent(getContext(), ClimaOre.class);
                                    break;
                                case 4:
                                    intent = new Intent(getContext(), ClimaDettaglio.class);
                                    break;
                            }

                            // Keys used when Cloud is non-zero; unlike the Cloud 0 branch, these
                            // also carry the zone's name and its manual set temperature.
                            intent.putExtra("Id_tastiera", users.get(k).numeroTastiera);
                            intent.putExtra("Mode", users.get(k).Stato);
                            intent.putExtra("Stagione", users.get(k).Stagione);
                            intent.putExtra("Temperatura_rilevata", users.get(k).Temp);
                            intent.putExtra("Nome", users.get(k).nome);
                            intent.putExtra("IsOn", users.get(k).termostato);
                            intent.putExtra("Temperatura_manuale", users.get(k).temperatura_manuale);
                        }
                    }
                }
                // Started from the adapter's context once the scan has finished.
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }


}
