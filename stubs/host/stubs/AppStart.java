package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnetia.iot.activity.WelcomeActivity;
import com.zalnetia.iot.base.App;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/**
 * The start: runs the app under Robolectric (its host here) from its launcher, WelcomeActivity,
 * with the cloud API stand-in on 127.0.0.1, and prints what the first screen shows.
 * Run with: mvn -q test-compile exec:exec@start
 */
public class AppStart {

    public static void main(String[] args) {
        CloudServer cloud = CloudServer.start();
        System.setProperty("cloud.url", cloud.url());
        System.out.println("cloud API stand-in on " + cloud.url());
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        cloud.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            App.MainUrl = System.getProperty("cloud.url");
            WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(Screen.describe(activity));
        }
    }
}
