package jp.co.qualavia.CaveFlightAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): the host's part. It launches the game as the launcher would, runs the main
 * activity for a second and takes it through its lifecycle, with the log on the console. Left
 * out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Game game = Game.start();
        Game.idle(1000);
        game.main.pause().stop().destroy();
    }
}
