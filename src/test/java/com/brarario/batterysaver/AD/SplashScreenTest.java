/*
 * Drives the SplashScreen activity under Robolectric against a MockWebServer that plays the
 * configuration endpoint. setUp points APIClient's base URL system property at the server and
 * clears the static ad lists and Common.CF, and tearDown puts the property back, so no test
 * inherits another's state. Each test queues one response per splash start, and splash waits for
 * the request and for the splash to finish, then returns what it started. The tests then check
 * which activity comes next, what SkipActivity lists, and which static fields and preferences the
 * configuration filled.
 */
package com.brarario.batterysaver.AD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.TestUtils;
import com.brarario.batterysaver.main.ActivityMain;
import com.brarario.batterysaver.main.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash against a configuration endpoint played by MockWebServer, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Every list in the body carries distinct app names, so each row and each static list can be
     * checked by name and position.
     */
    private static final String CONFIG = "{\"adsShowFlag\": \"1\", \"jsonData\": {\"CF\": \"1\", \"CURL\": \"http://127.0.0.1/more\","
            + " \"AM_APP_ID\": \"am-app\", \"FB_BANNER\": \"fb-banner\"},"
            + " \"crossPlatformData\": [{\"appName\": \"Notes\"}],"
            + " \"allHotlink\": [{\"appName\": \"Hot1\"}, {\"appName\": \"Hot2\"}, {\"appName\": \"Hot3\"}],"
            + " \"accountwiseApp\": [{\"appName\": \"Mine\"}], \"videoAds\": [{\"appName\": \"Clip\"}]}";

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server,
     * started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the property as it was before the test, or null if it was unset, so tearDown knows
     * whether to restore it or clear it.
     */
    private String savedUrl;

    @Before
    public void setUp() throws Exception {
        server.start();
        savedUrl = System.getProperty(APIClient.BASE_URL_PROPERTY);
        // server.url("/") gives this server's root URL with its port, so the app's requests reach
        // this test's server.
        System.setProperty(APIClient.BASE_URL_PROPERTY, server.url("/").toString());
        // static lists survive from test to test in the sandbox
        Common.crossPlatformData.clear();
        Common.sdkAdData.clear();
        AllAdsKeyPlace.videoAds.clear();
        // Reset so that the later check that CF is "1" can only pass from this test's
        // configuration.
        Common.CF = null;
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared rather than set to null, because System.setProperty throws
        // NullPointerException for a null value.
        if (savedUrl == null) {
            System.clearProperty(APIClient.BASE_URL_PROPERTY);
        } else {
            System.setProperty(APIClient.BASE_URL_PROPERTY, savedUrl);
        }
        server.shutdown();
    }

    @Test
    public void crossPromotionConfigurationEndsInSkipActivityListingIt() {
        server.enqueue(new MockResponse().setBody(CONFIG));
        Intent next = splash(new Intent());
        // takeRequest returns the first recorded request, which is the splash's configuration
        // fetch, so this checks the path the app asks for.
        assertEquals("/ad_config.json", takeRequestPath());
        assertEquals(SkipActivity.class.getName(), next.getComponent().getClassName());

        // cross-promotion entries first, then hotlinks, then account-wise apps; the first two hotlinks are ad data
        Activity skip = Robolectric.buildActivity(SkipActivity.class, next).setup().get();
        ListView list = skip.findViewById(R.id.skip_list);
        String[] names = {"Notes", "Hot1", "Hot2", "Hot3", "Mine"};
        // Five rows: one cross-platform entry, three hotlinks and one account-wise app. Each row's
        // item is compared as the app name itself.
        assertEquals(names.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getItemAtPosition(i));
        }
        // Hot2 at index 1 shows that the ad data keeps the hotlinks' order, Hot1 before Hot2.
        assertEquals(2, Common.sdkAdData.size());
        assertEquals("Hot2", Common.sdkAdData.get(1).getAppName());
        assertEquals("Clip", AllAdsKeyPlace.videoAds.get(0).getAppName());
        assertEquals("1", Common.CF);
        assertEquals("http://127.0.0.1/more", Common.CURL);
        // AM_APP_ID is read back through AppPrefrence, while the ads flag and FB_BANNER are read
        // from the ad_preferences file under their own keys.
        assertEquals("am-app", new AppPrefrence(skip).getAM_AppID());
        SharedPreferences prefs = skip.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("Ads_On_Off", null));
        assertEquals("fb-banner", prefs.getString("FB_BANNER_HOME", null));

        // Skipping leads to StartActivity, the same activity a failed fetch goes to directly.
        skip.findViewById(R.id.skip_button).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two splash starts in one process, both answered with the same configuration. The counts
     * still match a single start (5 rows, 2 ad entries, 1 video), so loading the configuration
     * again must not grow the static lists.
     */
    @Test
    public void secondStartInTheSameProcessListsEachPromotionOnce() {
        Intent next = null;
        for (int start = 0; start < 2; start++) {
            server.enqueue(new MockResponse().setBody(CONFIG));
            next = splash(new Intent());
        }
        // Only the second start's intent is used; the first start's SkipActivity is never built.
        ListView list = Robolectric.buildActivity(SkipActivity.class, next).setup().get().findViewById(R.id.skip_list);
        assertEquals(5, list.getCount());
        assertEquals(2, Common.sdkAdData.size());
        assertEquals(1, AllAdsKeyPlace.videoAds.size());
    }

    /**
     * Three answers that carry no configuration: a server error, an empty 204 and a body that is
     * not JSON. Each must send the splash to StartActivity with my_boolean_key false, and
     * StartActivity on to ActivityMain with no action.
     */
    @Test
    public void failingOrEmptyAnswersStillEndInActivityMain() {
        Intent main = null;
        MockResponse[] answers = {
                new MockResponse().setResponseCode(500),
                new MockResponse().setResponseCode(204),
                new MockResponse().setBody("not a configuration"),
        };
        for (MockResponse answer : answers) {
            server.enqueue(answer);
            Intent next = splash(new Intent());
            assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
            // The default of true makes this fail if the extra is missing, so it checks that the
            // extra is present and false.
            assertFalse(next.getBooleanExtra("my_boolean_key", true));
            main = startedBy(StartActivity.class, next);
            assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
            assertNull(main.getAction());
        }
        // setUp cleared the list, so three answers without a configuration must leave it empty.
        assertEquals(0, Common.crossPlatformData.size());
        // Only the last intent is launched, and ActivityMain must stay open rather than finish at
        // once.
        assertFalse(Robolectric.buildActivity(ActivityMain.class, main).setup().get().isFinishing());
    }

    /**
     * The notification action given to the splash must be passed through StartActivity to
     * ActivityMain. The 500 answer sends the splash down the path with no configuration.
     */
    @Test
    public void notificationActionReachesActivityMain() {
        server.enqueue(new MockResponse().setResponseCode(500));
        String action = "com.brarario.batterysaver.CPU_COOLER_NOTIFICATION_ACTION_TYPE";
        Intent next = splash(new Intent(action));
        Intent main = startedBy(StartActivity.class, next);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals(action, main.getAction());
    }

    /** Starts the splash with the intent, lets its request be answered and its delay pass; returns what it started. */
    private Intent splash(Intent intent) {
        // Counting before the start lets the wait tell this start's request apart from those of
        // earlier starts in the same test.
        int requests = server.getRequestCount();
        Activity splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // The first wait ends once the request reached the server. The second advances the main
        // looper's clock by 500 ms on each pass until the splash finishes, so its posted delay
        // runs out without real waiting.
        TestUtils.idleUntil(() -> server.getRequestCount() > requests);
        TestUtils.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
        // getNextStartedActivity returns the oldest started intent not yet taken, or null.
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Builds the activity with the intent, runs it through setup, and returns the first intent it
     * started, or null if it started none.
     */
    private static Intent startedBy(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String takeRequestPath() {
        try {
            return server.takeRequest().getPath();
        } catch (InterruptedException e) {
            // Wraps the interrupt in an AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
