package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.sicurit.sicu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start and the main screen's refresh of a direct panel (stubs/panel), each family. */
@RunWith(RobolectricTestRunner.class)
public class DirectPanelTest {

    private int port;

    @Before
    public void setUp() throws Exception {
        TestApp.cloud();
        port = TestApp.panel();
    }

    private Principale refresh(String famiglia, String code) {
        TestApp.directSlot(0, "Casa", port, famiglia, code);
        Principale main = TestApp.startMain().get();
        main.findViewById(R.id.btrefresh).performClick();
        return main;
    }

    @Test
    public void startShowsTheSlotOnTheMainScreen() {
        TestApp.directSlot(0, "Casa", port, "0", "1234");
        Principale main = TestApp.startMain().get();
        assertEquals("Casa", ((Spinner) main.findViewById(R.id.datamain)).getSelectedItem().toString());
    }

    @Test
    public void nexusRefreshShowsThePanelsActiveScenario() {
        Principale main = refresh("0", "1234");
        assertEquals("SOLO GARAGE", TestApp.waitText(main, R.id.scenarioAttualeMain, "----", 15000));
    }

    @Test
    public void primeRefreshShowsThePanelsActiveScenario() {
        Principale main = refresh("1", "1234");
        assertEquals("SOLO GARAGE", TestApp.waitText(main, R.id.scenarioAttualeMain, "----", 15000).trim());
    }

    @Test
    public void wrongCodeReadsNothingAndWrongPasswordShowsTheConnectionError() {
        Principale main = refresh("0", "4321");
        TestApp.settle(3000);
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.caricamento), shadowOf(d).getMessage().toString());
        assertEquals("----", ((TextView) main.findViewById(R.id.scenarioAttualeMain)).getText().toString());

        TestApp.slot(0).edit().putString("CodUtente", "1234").putString("Password", "wrong").commit();
        main.findViewById(R.id.btrefresh).performClick();
        TestApp.settle(3000);
        d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.socker), shadowOf(d).getMessage().toString());
    }
}
