/*
 * Shows an alert dialog on the stored context, with an optional Retry button that calls the
 * subclass's onRetryClick, and checks whether the device's active network is available. Every show
 * overload passes its arguments to one private builder method. The dialog shown last is kept in a
 * field so that hide can dismiss it.
 */
package com.taltarix.app.helper_classes;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

/**
 * Subclasses supply onRetryClick. If mActivity is null, every show call does nothing.
 */
public abstract class NoInternetView {
    private AlertDialog mNoInternetAlert;
    Context mActivity;

    public abstract void onRetryClick();

    public NoInternetView(Context mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Dismisses only the most recent dialog, because each show replaces the field.
     */
    public void hide() {
        if (mNoInternetAlert != null) {
            mNoInternetAlert.dismiss();
        }
    }

    /**
     * The defaults are a Retry button and a dialog that cannot be cancelled.
     */
    public void show() {
        showDialog(null, true, false);
    }

    public void show(String message) {
        showDialog(message, true, false);
    }

    /**
     * Unlike show() and show(message), this overload makes the dialog cancelable.
     */
    public void show(String message, boolean retry_button) {
        showDialog(message, retry_button, true);
    }

    public void show(String message, boolean retry_button, boolean isCancelable) {
        showDialog(message, retry_button, isCancelable);
    }

    public void show(boolean retry_button, boolean isCancelable) {
        showDialog(null, retry_button, isCancelable);
    }


    /**
     * Each call builds a new dialog and overwrites mNoInternetAlert. A null message gives a dialog
     * with no message text. Any exception while building or showing the dialog is printed and
     * swallowed, so the caller gets no signal.
     */
    private void showDialog(String message, final boolean enableRetryButton, final boolean isCancelable) {
        try {
            if (mActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(isCancelable);
                builder.setMessage(message);
                if (enableRetryButton) {
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onRetryClick();
                        }
                    });
                }
                mNoInternetAlert = builder.create();

                mNoInternetAlert.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the context passed in, not mActivity. Returns true only when an active network exists
     * and isAvailable is true. No active network, or any exception such as a null
     * ConnectivityManager, returns false.
     */
    public boolean hasInternet(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isAvailable())
                    return true;
                else
                    isConnected = false;
            } else
                isConnected = false;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isConnected;
    }
}
