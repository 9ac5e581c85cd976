/*
 * Checks the plan list on HomeActivity against stubs/plans.tsv. It also checks the fallback to
 * CacheDatabase under key "1" when no network is active, and the NoInternetActivity path when the
 * cached value can't be read and the server is down.
 */
package com.taltarix.app;

import static com.taltarix.app.AppTestSupport.findText;
import static com.taltarix.app.AppTestSupport.server;
import static com.taltarix.app.AppTestSupport.startHome;
import static com.taltarix.app.AppTestSupport.waitForStart;
import static com.taltarix.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.taltarix.app.activity.HomeActivity;
import com.taltarix.app.activity.NoInternetActivity;
import com.taltarix.app.network.CacheDatabase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start screen lists the plans, and the last ones when offline. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Test
    public void listsEveryPlanOfTheServer() throws Exception {
        HomeActivity home = startHome();
        View root = home.getWindow().getDecorView();
        // The path is relative to the working directory of the test run; the first line is a
        // header and is skipped.
        List<String> lines = Files.readAllLines(Paths.get("stubs/plans.tsv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            // Columns 1 and 2 must each appear as text, and column 4 as a price such as
            // "₹499/BOOK"; the column's text serves as the failure message.
            String[] plan = line.split("\t");
            assertNotNull(plan[1], findText(root, plan[1]));
            assertNotNull(plan[2], findText(root, plan[2]));
            assertNotNull(plan[4], findText(root, "₹" + plan[4] + "/BOOK"));
        }
    }

    @Test
    public void showsCachedPlansWithNoNetwork() throws Exception {
        startHome();
        CacheDatabase cache = CacheDatabase.getCache(RuntimeEnvironment.getApplication());
        // Polls up to 100 × 20 ms, about two seconds, for the first load to be cached; the loop
        // never fails by itself, so the later text check catches a missing cache.
        for (int i = 0; i < 100 && !cache.isCacheExist("1"); i++) {
            Thread.sleep(20);
        }
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the new screen must take the plans from the cache and say so in
        // a toast.
        shadowOf(manager).setActiveNetworkInfo(null);

        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(AppTestSupport.waitForText(offline, "Premium Book"));
        assertTrue(ShadowToast.showedToast("No internet connection available, showing cached contents."));
    }

    @Test
    public void unreadableCacheWithServerDownOpensNoInternet() throws Exception {
        final CacheDatabase cache = CacheDatabase.getCache(RuntimeEnvironment.getApplication());
        server().stop();
        try {
            // A literal "null" and a truncated JSON "{" must both count as unreadable.
            for (String unreadable : new String[]{"null", "{"}) {
                cache.putCache("1", unreadable);
                HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
                Intent failed = waitForStart(home);
                assertEquals(NoInternetActivity.class.getName(), failed.getComponent().getClassName());
                // Each unreadable value must lead to the same error code, 700.
                assertEquals(700, failed.getIntExtra("error_code", 0));
            }
        } finally {
            server().start();
        }
        // With the server back, a normal load must overwrite the bad cache entry with the real
        // plan list.
        startHome();
        assertTrue(waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return cache.getResponse("1").contains("Classic Book");
            }
        }));
    }
}
