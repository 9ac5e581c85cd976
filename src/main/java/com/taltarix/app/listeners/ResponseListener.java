/*
 * Receives NetworkHelper results, each tagged with the caller's request code.
 */
package com.taltarix.app.listeners;

public interface ResponseListener {
    void onSuccess(int requestCode, Object response, boolean fromCache, int responseCode);

    void onFailure(int requestCode, int responseCode);
}
