/*
 * Binds local event-log rows: each row shows the date, then the trimmed description, agent and
 * location on separate lines. A button is shown only when at least one of the fifteen Area fields
 * is non-empty. Tapping it collects the non-empty areas in field order and lists them in a dialog
 * built on ctx. Row views are recycled through LoggerViewCache kept in the view tag.
 */
package share.applicazione;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.util.List;

public class ItemLoggerAdapter extends ArrayAdapter<ItemLogger> {

    /**
     * Context used to build the areas dialog and to resolve its title.
     */
    public Context ctx;
    Typeface tf;
    Typeface tfbarra;
    private int resource;
    private LayoutInflater inflater;

    public ItemLoggerAdapter(Context ctx, int resource, List<ItemLogger> objects) {
        super(ctx, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/DINRoundPro.otf");
        tfbarra = Typeface.createFromAsset(ctx.getAssets(), "fonts/DINRoundPro-Bold.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ItemLogger logger = getItem(position);

        LoggerViewCache viewCache;

        // Inflate only when there is no view to recycle; the LoggerViewCache in the tag spares
        // repeated view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            viewCache = new LoggerViewCache(convertView);
            convertView.setTag(viewCache);
        }else{
            viewCache = (LoggerViewCache) convertView.getTag();
        }
        TextView textView = viewCache.getTextViewDate();

        // Description, agent and location are trimmed but the date is not; any of these fields
        // being null throws here.
        textView.setText(logger.Data + "\n" +  logger.Descrizione.trim() + "\n" +logger.Agente.trim()+ "\n" + logger.Locazione.trim());
        textView.setTypeface(tf);

        Button btDettaglioArea = viewCache.getButtonAree();
        btDettaglioArea.setTypeface(tf);
        btDettaglioArea.setBackgroundColor(getContext().getResources().getColor(R.color.intrusione));
        // The listener below reads the logger captured for this row rather than this tag.
        btDettaglioArea.setTag(logger.numero);

        // matches("") is true only for an empty string, so an area of spaces still counts as
        // present; the button is hidden only when all fifteen are empty, and INVISIBLE keeps its
        // space in the row.
        if (logger.Area1.matches("") && logger.Area2.matches("") && logger.Area3.matches("")
                && logger.Area4.matches("") && logger.Area5.matches("") && logger.Area6.matches("")
                && logger.Area7.matches("") && logger.Area8.matches("") && logger.Area9.matches("")
                && logger.Area10.matches("") && logger.Area11.matches("") && logger.Area12.matches("")
                && logger.Area13.matches("") && logger.Area14.matches("") && logger.Area15.matches(""))
        {
            btDettaglioArea.setVisibility(View.INVISIBLE);
        }
        else
        {
            btDettaglioArea.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, so a recycled button always refers to the logger of
        // the row it now shows.
        btDettaglioArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One slot per Area field; i counts the filled slots and is at most 15.
                CharSequence[] Aree = new CharSequence[15];
                byte i = 0;
                // Areas are packed in field order; with only Area2 and Area9 set, Aree[0] is
                // Area2, Aree[1] is Area9 and i ends at 2.
                if (!logger.Area1.matches(""))
                {
                    Aree[i] = logger.Area1;
                    i++;
                }

                if (!logger.Area2.matches(""))
                {
                    Aree[i] = logger.Area2;
                    i++;
                }
                if (!logger.Area3.matches(""))
                {
                    Aree[i] = logger.Area3;
                    i++;
                }
                if (!logger.Area4.matches(""))
                {
                    Aree[i] = logger.Area4;
                    i++;
                }
                if (!logger.Area5.matches(""))
                {
                    Aree[i] = logger.Area5;
                    i++;
                }
                if (!logger.Area6.matches(""))
                {
                    Aree[i] = logger.Area6;
                    i++;
                }
                if (!logger.Area7.matches(""))
                {
                    Aree[i] = logger.Area7;
                    i++;
                }
                if (!logger.Area8.matches(""))
                {
                    Aree[i] = logger.Area8;
                    i++;
                }
                if (!logger.Area9.matches(""))
                {
                    Aree[i] = logger.Area9;
                    i++;
                }
                if (!logger.Area10.matches(""))
                {
                    Aree[i] = logger.Area10;
                    i++;
                }
                if (!logger.Area11.matches(""))
                {
                    Aree[i] = logger.Area11;
                    i++;
                }
                if (!logger.Area12.matches(""))
                {
                    Aree[i] = logger.Area12;
                    i++;
                }
                if (!logger.Area13.matches(""))
                {
                    Aree[i] = logger.Area13;
                    i++;
                }
                if (!logger.Area14.matches(""))
                {
                    Aree[i] = logger.Area14;
                    i++;
                }
                if (!logger.Area15.matches(""))
                {
                    Aree[i] = logger.Area15;
                    i++;
                }
                // With no areas, no dialog is shown.
                if(i>0){
                    // Copies the filled slots into an exact-size array so the dialog list holds no
                    // null entries.
                    final CharSequence[] Aree1 = new CharSequence[i];
                    for (byte r=0; r<i;r++)
                    {
                        Aree1[r]=Aree[r];
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(ctx.getString(R.string.dettAree))
                            .setItems(Aree1, new DialogInterface.OnClickListener() {
                                // Tapping an item runs nothing more; the list dialog closes on the
                                // tap.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                }
            }
        });


        return convertView;
    }


}
