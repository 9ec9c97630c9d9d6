package start;

import static org.junit.Assert.assertTrue;

import com.u3d.main.GameMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServerStub;

/**
 * The Unity-hosted program's start (README): GameMainActivity comes up under Robolectric and the
 * engine's part is played: the game script calls initGame and then loginGame. What Unity receives
 * is printed by the UnityPlayer stand-in as "U3D_Mediation method arg".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    @Test
    public void start() throws Exception {
        SdkServerStub server = Host.startServer();
        try {
            Robolectric.buildActivity(GameMainActivity.class).setup();
            GameMainActivity.initGame(0);
            assertTrue(Host.waitFor("U3D_Mediation initSuc initSuc"));
            GameMainActivity.loginGame();
            Host.waitFor("never");
        } finally {
            server.stop();
        }
    }
}
