package com.taltarix.app.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.taltarix.app.helper_classes.SharedPreferencesHelper;
import com.taltarix.app.helper_classes.Validator;

/**
 * Common base of the app's screens: one progress dialog, the preferences and the field rules.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    private Validator mValidator = new Validator();

    /**
     * Shows the progress dialog, or changes its message when it is already showing.
     */
    public void showProgress(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return SharedPreferencesHelper.getInstance(this);
    }

    public Validator getValidator() {
        return mValidator;
    }
}
