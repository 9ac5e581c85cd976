/*
 * Drives the login page of HomeActivity against the stub server that server() exposes, and checks
 * both what the screen shows and what the server recorded. Each test first picks photos for a
 * plan, because the login form comes after that step. The returning-customer test signs up once on
 * a first screen, then logs in on a fresh screen with the same address and expects the new order
 * under the same customer.
 */
package com.taltarix.app;

import static com.taltarix.app.AppTestSupport.failNext;
import static com.taltarix.app.AppTestSupport.pickPhotos;
import static com.taltarix.app.AppTestSupport.server;
import static com.taltarix.app.AppTestSupport.signUp;
import static com.taltarix.app.AppTestSupport.startHome;
import static com.taltarix.app.AppTestSupport.type;
import static com.taltarix.app.AppTestSupport.waitForText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taltarix.app.activity.HomeActivity;
import com.taltarix.app.helper_classes.SharedPreferencesHelper;
import com.taltarix.stubs.AppServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A returning customer logs in, and HomeActivity creates the order. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Fills both fields and presses the button without waiting, so callers follow it with
     * waitForText.
     */
    static void logIn(HomeActivity home, String email, String password) {
        type(home, R.id.username, email);
        type(home, R.id.password, password);
        home.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void returningCustomerLogsInAndOrders() throws Exception {
        // A unique address keeps the first sign-up from being refused as an already registered
        // email.
        String email = SignUpTest.newEmail();
        HomeActivity first = startHome();
        pickPhotos(first, "499", 1);
        signUp(first, "Dev", email);
        assertTrue(waitForText(first, "PROCEED"));
        // Kept to prove that the later login order belongs to this same customer and not to a new
        // one.
        int customerId = server().lastOrder().customerId;
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(first);
        // The stored value must differ from the typed password, which putPassword stores as a
        // salt:hash pair.
        assertNotEquals("secret", prefs.getString("PASSWORD", ""));

        HomeActivity home = startHome();
        // Picking the 899 plan makes the stub record planId "2", while the 499 plan records "1".
        List<byte[]> photos = pickPhotos(home, "899", 2);
        logIn(home, email, "secret");
        assertTrue(waitForText(home, "PROCEED"));
        assertTrue(waitForText(home, "Login successful."));
        assertTrue(waitForText(home, "₹899"));
        assertNotEquals("secret", prefs.getString("PASSWORD", ""));
        AppServer.Order order = server().lastOrder();
        assertEquals(customerId, order.customerId);
        assertEquals("2", order.planId);
        assertEquals(2, order.photos.size());
        // Photos must arrive byte for byte and in the order they were picked.
        assertArrayEquals(photos.get(0), order.photos.get(0));
        assertArrayEquals(photos.get(1), order.photos.get(1));
    }

    @Test
    public void refusedLoginShowsServerMessageAndStays() throws Exception {
        HomeActivity home = startHome();
        pickPhotos(home, "499", 1);
        logIn(home, "nobody@example.com", "wrong");
        assertTrue(waitForText(home, "Invalid email or password."));
        // A refused login must leave the form on screen so the customer can try again.
        assertTrue(home.findViewById(R.id.login_button).isShown());

        // A 401 whose body is no invalid-token reply still reaches the page as the server's answer.
        failNext("emob/login", 401, "{\"Status\":\"0\",\"Message\":\"Account locked.\"}");
        logIn(home, "nobody@example.com", "wrong");
        assertTrue(waitForText(home, "Account locked."));
        assertTrue(home.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        HomeActivity home = startHome();
        pickPhotos(home, "499", 1);
        // Counted before the click; an equal count afterwards shows that the field check stops the
        // flow before any request.
        int sent = server().requests().size();
        logIn(home, "", "");
        assertTrue(waitForText(home, "Please fill all details."));
        assertEquals(sent, server().requests().size());
    }
}
