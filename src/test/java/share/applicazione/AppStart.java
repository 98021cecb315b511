package share.applicazione;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): brings the stand-ins up, points panel slot 0 at the stand-in panel,
 * launches Principale, lets the splash finish, prints what the main screen shows and saves a
 * screenshot as target/main-screen.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestApp.cloud();
        TestApp.directSlot(0, "Casa", TestApp.panel(), "0", "1234");
        Principale main = TestApp.startMain().get();
        TestApp.settle(500);
        System.out.println("=== main screen ===\n" + TestApp.texts(main.getWindow().getDecorView()));
        TestApp.shot(main, "target/main-screen.png");
    }
}
