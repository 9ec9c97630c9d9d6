/*
 * Checks the order in which a host activity's lifecycle callbacks reach SdkManager's lifecycle
 * listeners, once for the Unity host and once for the Cocos host. recorder appends one label to
 * steps for each callback it receives. drive registers recorder, takes the activity through a
 * fixed sequence with Robolectric's ActivityController, and then compares steps against the
 * expected list.
 */
package sdk.entry;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.u3d.main.GameMainActivity;

import org.cocos2dx.javascript.CocosAndroidPlugin;
import org.cocos2dx.javascript.DSApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sdk.core.ActivityLifecycleListener;
import sdk.core.SdkManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each host activity forwards its lifecycle through SdkFacade to GameSdk's
 * same-named step, which fans it out to SdkManager's lifecycle listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class HostLifecycleTest {

    /**
     * Labels in the order the callbacks arrived; JUnit creates a new instance for each test, so
     * every test starts with an empty list.
     */
    private final List<String> steps = new ArrayList<>();

    /**
     * Adds the request code to result and permission labels and the flag to the focus label, so
     * the expected list can tell which call arrived.
     */
    private final ActivityLifecycleListener recorder = new ActivityLifecycleListener() {
        public void onRequestPermissionsResult(int requestCode, String[] p, int[] g) { steps.add("permissions " + requestCode); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { steps.add("result " + requestCode); }
        public void onRestart() { steps.add("restart"); }
        public void onStart() { steps.add("start"); }
        public void onConfigurationChanged(Configuration c) { steps.add("configuration"); }
        public void onNewIntent(Intent intent) { steps.add("newIntent"); }
        public void onResume() { steps.add("resume"); }
        public void onWindowFocusChanged(boolean hasFocus) { steps.add("focus " + hasFocus); }
        public void onPause() { steps.add("pause"); }
        public void onStop() { steps.add("stop"); }
        public void onDestroy() { steps.add("destroy"); }
        public void onSaveInstanceState(Bundle outState) { steps.add("save"); }
    };

    @Test
    public void unityHostForwardsEveryStep() throws Exception {
        drive(Robolectric.buildActivity(GameMainActivity.class));
    }

    @Test
    @Config(application = DSApplication.class)
    public void cocosHostForwardsEveryStep() throws Exception {
        drive(Robolectric.buildActivity(CocosAndroidPlugin.class));
    }

    private void drive(ActivityController<? extends Activity> controller) throws Exception {
        // Registered before setup, so the first start and resume are recorded too.
        SdkManager.getInstance().addLifecycleListener(recorder);
        // No create label appears in the expected list, because recorder has no onCreate; the
        // first recorded step is start.
        controller.setup().windowFocusChanged(true);
        Activity activity = controller.get();
        controller.newIntent(new Intent("again"));
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // onActivityResult is protected, so it is called through reflection with request code 7
        // and no data.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, 7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        // A full background and return: pause, save, stop, then restart followed by a second start
        // and resume, which is why start and resume each appear twice below.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        controller.pause().stop().destroy();
        // Runs anything still posted on the main looper before steps is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("start", "resume", "focus true", "newIntent", "configuration", "result 7",
                "permissions 9", "pause", "save", "stop", "restart", "start", "resume", "pause", "stop",
                "destroy"), steps);
    }
}
