/*
 * Opens help from the settings screen, builds AiutoLista from the intent that click started, and
 * checks its row count and first row against the lista_Aiuto array. Row 0 must start AiutoInfo;
 * row 2 must start AiutoWebPdf, whose WebView loads entry 2 of url_Aiuto. tap sends a real touch
 * down and up so the list's own click handling runs.
 */
package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sicurit.sicu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, help: the list and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpListOpensTheAboutScreenAndAPage() {
        settingsnew settings = Robolectric.buildActivity(settingsnew.class).setup().get();
        settings.findViewById(R.id.btaiuto).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // visible() attaches the window, so the ListView lays out child views that getChildAt and
        // tap can read.
        AiutoLista help = Robolectric.buildActivity(AiutoLista.class, open).setup().visible().get();

        ListView list = (ListView) help.findViewById(R.id.lvaiuto);
        String[] rows = help.getResources().getStringArray(R.array.lista_Aiuto);
        // Ten rows: the adapter and the lista_Aiuto array must change together.
        assertEquals(10, list.getAdapter().getCount());
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.testoaiuto);
        assertEquals(rows[0], first.getText().toString());

        tap(list, 0);
        assertEquals(AiutoInfo.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        tap(list, 2);
        Intent page = shadowOf(help).getNextStartedActivity();
        AiutoWebPdf web = Robolectric.buildActivity(AiutoWebPdf.class, page).setup().get();
        assertEquals(help.getResources().getStringArray(R.array.url_Aiuto)[2],
                shadowOf((WebView) web.findViewById(R.id.readpdf)).getLastLoadedUrl());
    }

    /** A tap on a row, as the finger gives it: down and up at the row's middle. */
    private static void tap(ListView list, int position) {
        android.view.View row = list.getChildAt(position);
        // The point sits a quarter of the way across and at half the row's height, in the list's
        // coordinates, because getTop is relative to the list.
        float x = row.getWidth() / 4f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the down time t; the up comes 50 ms later, so the list sees a short
        // press.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The list delivers the item click through a posted action, so the looper runs briefly
        // before the caller looks for the started activity.
        TestApp.settle(100);
    }
}
