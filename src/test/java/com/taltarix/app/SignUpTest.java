/*
 * Drives the sign-up page of HomeActivity and checks the stub server's records: the customer, the
 * plan, the photos of the last order, and the requests sent. Field checks must stop the flow
 * before any request. A refusal from the server must leave the form on screen with the server's
 * message.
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
import static org.junit.Assert.assertTrue;

import com.taltarix.app.activity.HomeActivity;
import com.taltarix.stubs.AppServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new customer picks a plan and photos, signs up and gets the order. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    static String newEmail() {
        // nanoTime gives a new address on each call, so the stub doesn't refuse it as already
        // registered; knownEmailShowsServerMessageAndStays reuses one address to get that refusal.
        return "c" + System.nanoTime() + "@example.com";
    }

    /**
     * Reads the server's last order, so it must run right after the sign-up that created it.
     */
    static void assertOrderHolds(String email, List<byte[]> photos) throws Exception {
        AppServer.Order order = server().lastOrder();
        assertEquals(email, server().customer(order.customerId).email);
        // The 499 plan is recorded as planId "1".
        assertEquals("1", order.planId);
        assertEquals(photos.size(), order.photos.size());
        for (int i = 0; i < photos.size(); i++) {
            // Photos must match byte for byte and in the order they were picked.
            assertArrayEquals(photos.get(i), order.photos.get(i));
        }
    }

    @Test
    public void signUpWithTwoPhotosReachesCheckout() throws Exception {
        HomeActivity home = startHome();
        List<byte[]> photos = pickPhotos(home, "499", 2);
        String email = newEmail();
        signUp(home, "Asha", email);
        assertTrue(waitForText(home, "PROCEED"));
        assertTrue(waitForText(home, "Registration Success."));
        assertTrue(waitForText(home, "₹499"));
        assertOrderHolds(email, photos);
    }

    @Test
    public void threePhotosGoAsRequest3ThenTwoUploads() throws Exception {
        HomeActivity home = startHome();
        List<byte[]> photos = pickPhotos(home, "499", 3);
        String email = newEmail();
        signUp(home, "Ravi", email);
        assertTrue(waitForText(home, "PROCEED"));
        assertOrderHolds(email, photos);
        List<String> requests = server().requests();
        // With three photos, the last three requests are the order creation followed by two
        // uploads against its order id.
        assertEquals(Arrays.asList("/index.php/emob/create_order", "/index.php/emob/upload_image_with_order_id",
                "/index.php/emob/upload_image_with_order_id"), requests.subList(requests.size() - 3, requests.size()));
    }

    @Test
    public void refusedUploadShowsServerMessageAndStays() throws Exception {
        HomeActivity home = startHome();
        pickPhotos(home, "499", 3);
        // Only the next upload is refused, with a 403 that carries the server's Failed status and
        // message.
        failNext("emob/upload_image_with_order_id", 403, "{\"Status\":\"Failed\",\"Message\":\"Upload refused.\"}");
        signUp(home, "Uma", newEmail());
        assertTrue(waitForText(home, "Upload refused."));
        assertTrue(home.findViewById(R.id.sign_up_button).isShown());
    }

    @Test
    public void fieldChecksSendNothing() throws Exception {
        HomeActivity home = startHome();
        pickPhotos(home, "499", 1);
        int sent = server().requests().size();
        // The checks run in order, and an empty name is refused first.
        signUp(home, "", newEmail());
        assertTrue(waitForText(home, "Enter your name."));
        type(home, R.id.first_name, "Meera");
        // Without an '@', the address fails Android's Patterns.EMAIL_ADDRESS.
        type(home, R.id.email, "meera.example.com");
        home.findViewById(R.id.sign_up_button).performClick();
        assertTrue(waitForText(home, "Please enter a valid email address."));
        type(home, R.id.email, newEmail());
        // Five digits fail the rule of exactly ten digits.
        type(home, R.id.mobile_number, "98765");
        home.findViewById(R.id.sign_up_button).performClick();
        assertTrue(waitForText(home, "Please enter a valid mobile number."));
        // None of the three refused attempts reached the server.
        assertEquals(sent, server().requests().size());
    }

    @Test
    public void knownEmailShowsServerMessageAndStays() throws Exception {
        String email = newEmail();
        HomeActivity first = startHome();
        pickPhotos(first, "499", 1);
        signUp(first, "Kiran", email);
        assertTrue(waitForText(first, "PROCEED"));

        HomeActivity second = startHome();
        // The plan differs from the first sign-up, so only the email can cause the refusal.
        pickPhotos(second, "899", 1);
        signUp(second, "Kiran", email);
        assertTrue(waitForText(second, "This email is already registered."));
        assertTrue(second.findViewById(R.id.sign_up_button).isShown());
    }
}
