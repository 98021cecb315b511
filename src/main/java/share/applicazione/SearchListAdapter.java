/*
 * Keeps the cameras found by a LAN search as maps with the keys "camera_mac", "camera_name" and
 * "cameraid", and shows each one as a two-line row with the name above the UID. AddCamera,
 * ClearAll, getCount and getItemContent share the adapter's lock. getItem and getView reach the
 * list only through getItemContent.
 */
package share.applicazione;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cameras found by the LAN search (conftelecamere). Results arrive on the search thread, the list is
 * read on the UI thread, hence the synchronized methods.
 */
public class SearchListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Map<String, Object>> telecamere = new ArrayList<Map<String, Object>>();

    public SearchListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** Adds a found camera; a camera already listed (same MAC or same UID) is not added again. */
    public synchronized boolean AddCamera(String mac, String name, String did) {
        // A match on either key is enough to reject the camera. A known MAC reported with a new
        // UID, or a new MAC with a known UID, returns false and leaves the list unchanged.
        for (Map<String, Object> t : telecamere) {
            if (mac.equals(t.get("camera_mac")) || did.equals(t.get("cameraid"))) {
                return false;
            }
        }
        Map<String, Object> t = new HashMap<String, Object>();
        t.put("camera_mac", mac);
        t.put("camera_name", name);
        t.put("cameraid", did);
        // Adding and clearing do not notify the ListView; the rows change on screen only after
        // notifyDataSetChanged is called.
        telecamere.add(t);
        return true;
    }

    public synchronized Map<String, Object> getItemContent(int position) {
        // An out-of-range position returns null instead of throwing; for example, position 3 in a
        // list of 3.
        if (position < 0 || position >= telecamere.size()) {
            return null;
        }
        return telecamere.get(position);
    }

    public synchronized void ClearAll() {
        telecamere.clear();
    }

    @Override
    public synchronized int getCount() {
        return telecamere.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemContent(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay stable across ClearAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused, and only new ones are inflated from the platform's
            // two-line layout.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Map<String, Object> t = getItemContent(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) t.get("camera_name"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText((String) t.get("cameraid"));
        return convertView;
    }
}
