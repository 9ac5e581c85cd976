/*
 * Callbacks from home content to its host: page change, bar expansion, snackbar.
 */
package com.taltarix.app.listeners;

public interface onHomePageListener {
    void onPageChange(String pageId);

    void expandCollapsingbar();

    void showSnackbar(String message);
}
