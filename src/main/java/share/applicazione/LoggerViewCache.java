/*
 * Holds the root view of one logger list row and finds its child views only when first asked for
 * them. Each getter stores the result of its findViewById call in a field, so later calls on a
 * recycled row skip the lookup.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class LoggerViewCache {
    private View baseView;
    private TextView textViewAgente;
    private TextView textViewDesc;
    private TextView textViewLocazione;
    private TextView textViewDate;
    private Button buttViewArea;
    private ListView lview;

    public LoggerViewCache(View baseView) {
        this.baseView = baseView;
    }

    public TextView getTextViewDate() {
        // The lookup runs only while the field is null, so the view found on the first call is
        // returned for the life of this cache.
        if (textViewDate == null) {
            textViewDate = (TextView) baseView.findViewById(R.id.logData);
        }
        return textViewDate;
    }

    public Button getButtonAree() {
        if (buttViewArea == null) {
            buttViewArea = (Button) baseView.findViewById(R.id.btareelog);
        }
        return buttViewArea;
    }

    public ListView getListView() {
        if (lview == null) {
            lview = (ListView) baseView.findViewById(R.id.lvlogger);
        }
        return lview;
    }
}
