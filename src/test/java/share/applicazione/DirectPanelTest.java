/*
 * Exercises the main screen's start and refresh against a local panel that setUp starts on its own
 * port, with slot 0 stored as a direct connection through TestApp.directSlot. refresh writes that
 * slot with a family ("0" or "1") and a user code, starts the main screen and clicks btrefresh.
 * The tests then wait for the scenario label to change or read the latest progress dialog's
 * message. A code of "1234" is accepted by the panel and "4321" is not, which the error tests rely
 * on.
 */
package share.applicazione;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.sicurit.sicu.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start and the main screen's refresh of a direct panel (stubs/panel), each family. */
@RunWith(RobolectricTestRunner.class)
public class DirectPanelTest {

    /**
     * Port of the panel started in setUp; every slot written by refresh connects to it.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        // Called before each test alongside the panel, so the cloud side starts from its default
        // data as well.
        TestApp.cloud();
        port = TestApp.panel();
    }

    private Principale refresh(String famiglia, String code) {
        // Slot 0, named Casa; famiglia is "0" or "1" and code is the user code the slot stores.
        TestApp.directSlot(0, "Casa", port, famiglia, code);
        Principale main = TestApp.startMain().get();
        main.findViewById(R.id.btrefresh).performClick();
        return main;
    }

    @Test
    public void startShowsTheSlotOnTheMainScreen() {
        TestApp.directSlot(0, "Casa", port, "0", "1234");
        Principale main = TestApp.startMain().get();
        // On start, without any refresh, the spinner already selects the name of slot 0.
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
        // Unlike the family "0" test, the text is trimmed before it is compared.
        assertEquals("SOLO GARAGE", TestApp.waitText(main, R.id.scenarioAttualeMain, "----", 15000).trim());
    }

    @Test
    public void aSecondPrimeSlotShowsItsOwnScenario() throws Exception {
        File data = new File("target/panel-cantina.dat");
        String text = new String(Files.readAllBytes(new File("stubs/panel/panel.dat").toPath()), StandardCharsets.UTF_8);
        // A copy of the panel data with "Solo garage" replaced by "Solo cantina" lets the second
        // panel be told apart by its scenario.
        Files.write(data.toPath(), text.replace("Solo garage", "Solo cantina").getBytes(StandardCharsets.UTF_8));
        int port2 = TestApp.freePort();
        TestApp.start("panel", "PanelStandIn", String.valueOf(port2), data.getPath());
        // TestApp.waitFor is called on the new port before the slot that uses it is stored.
        TestApp.waitFor(port2);
        TestApp.directSlot(1, "Cantina", port2, "1", "1234");
        RuntimeEnvironment.getApplication().getSharedPreferences("Generale", 0).edit().putString("num", "1").commit();
        Principale main = refresh("1", "1234");
        // The first refresh still reads slot 0's panel, so it shows SOLO GARAGE.
        assertEquals("SOLO GARAGE", TestApp.waitText(main, R.id.scenarioAttualeMain, "----", 15000).trim());
        // Two seconds of looper time let that refresh finish before imageButton is clicked.
        TestApp.settle(2000);
        main.findViewById(R.id.imageButton).performClick();
        // The label is captured after the click, so waitText waits for any change from what the
        // click left behind.
        String before = ((TextView) main.findViewById(R.id.scenarioAttualeMain)).getText().toString();
        main.findViewById(R.id.btrefresh).performClick();
        assertEquals("SOLO CANTINA", TestApp.waitText(main, R.id.scenarioAttualeMain, before, 15000).trim());
    }

    @Test
    public void refusedPrimeRefreshShowsTheConnectionError() {
        Principale main = refresh("1", "4321");
        // With family "1" a refused code ends the progress dialog on the socker message.
        TestApp.settle(3000);
        assertEquals(main.getString(R.string.socker),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void wrongCodeReadsNothingAndWrongPasswordShowsTheConnectionError() {
        Principale main = refresh("0", "4321");
        TestApp.settle(3000);
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        // With family "0" a refused code leaves the dialog on its loading text and the scenario on
        // "----".
        assertEquals(main.getString(R.string.caricamento), shadowOf(d).getMessage().toString());
        assertEquals("----", ((TextView) main.findViewById(R.id.scenarioAttualeMain)).getText().toString());

        // The code is corrected but the password made wrong; this time family "0" also ends on
        // socker.
        TestApp.slot(0).edit().putString("CodUtente", "1234").putString("Password", "wrong").commit();
        main.findViewById(R.id.btrefresh).performClick();
        TestApp.settle(3000);
        d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.socker), shadowOf(d).getMessage().toString());
    }
}
