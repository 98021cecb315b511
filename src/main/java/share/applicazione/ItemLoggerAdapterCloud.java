/*
 * Binds panel-event rows read from the ItemEventiCentrali list passed to the constructor. Each row
 * shows a blank line, the event date and the trimmed description, plus the restore label when the
 * event is flagged as a restore. A button appears when the Agent text is not "null". Tapping it
 * opens a dialog that turns the bracketed Agent list into one entry per line.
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

public class ItemLoggerAdapterCloud extends ArrayAdapter<ItemEventiCentrali> {

    public Context ctx;
    Typeface tf;
    Typeface tfbarra;
    List<ItemEventiCentrali> eventi;
    /**
     * Restore label resolved once in the constructor rather than on every bind.
     */
    String ripristino;
    private int resource;
    private LayoutInflater inflater;

    public ItemLoggerAdapterCloud(Context ctx, int resource, List<ItemEventiCentrali> objects) {
        super(ctx, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/DINRoundPro.otf");
        tfbarra = Typeface.createFromAsset(ctx.getAssets(), "fonts/DINRoundPro-Bold.otf");
        this.eventi = objects;
        ripristino = ctx.getString(R.string.Ripristino);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reads the list kept in eventi directly; it is the same list given to the ArrayAdapter.
        final ItemEventiCentrali logger = eventi.get(position);

        LoggerViewCache viewCache;

        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            viewCache = new LoggerViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (LoggerViewCache) convertView.getTag();
        }
        TextView textView = viewCache.getTextViewDate();

        String descrizione;
        // IsRestore is compared as text, so only exactly "true" adds the label; "True" does not.
        // For "Zone open" the row ends "Zone open.", a newline, then the label followed by ".".
        if (logger.IsRestore.equals("true")) {
            descrizione = logger.FormattedDescription.trim() + ".\n" + ripristino;
        } else {
            descrizione = logger.FormattedDescription.trim();

        }

        textView.setText("\n" + logger.EventDate + "\n" + descrizione + ".");
        textView.setTypeface(tf);

        Button btDettaglioArea = viewCache.getButtonAree();
        btDettaglioArea.setTypeface(tf);
        btDettaglioArea.setBackgroundColor(getContext().getResources().getColor(R.color.intrusione));
        btDettaglioArea.setTag(logger.Id);

        // An Agent text that is "null" after trimming hides the button.
        if (logger.Agent.trim().equals("null")) {
            btDettaglioArea.setVisibility(View.INVISIBLE);
        } else {
            btDettaglioArea.setVisibility(View.VISIBLE);
        }
        btDettaglioArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                // Strips brackets and quotes and turns commas into line breaks, so ["A1","B2"]
                // shows as A1 and B2 on two lines; a comma inside a name also splits it.
                builder.setMessage(logger.Agent.replace("]", "").replace("[", "").replace(",", "\n").replace("\"", ""));
                builder.setNegativeButton(ctx.getString(R.string.labelannulla), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog and does nothing else.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });


        return convertView;
    }


}
