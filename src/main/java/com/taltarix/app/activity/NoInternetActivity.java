/*
 * Shows why a request failed and offers a retry. Callers start it for a result under
 * NO_INTERNET_REQUEST_CODE, passing the failed request code as "method" and the error as
 * "error_code". Retry with a connection finishes with RESULT_OK and hands "method" back, so the
 * caller can repeat that request. Without a connection, the screen stays open.
 */
package com.taltarix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltarix.app.R;
import com.taltarix.app.base.BaseActivity;
import com.taltarix.app.constants.Constants;
import com.taltarix.app.helper_classes.NoInternetView;

/**
 * Shown when a request fails. It says why, and its Retry hands the failed request code back as
 * the int extra "method" so that the caller can repeat that request.
 */
public class NoInternetActivity extends BaseActivity {

    /**
     * HomeActivity reads the result under this same key.
     */
    private static final String EXTRA_METHOD = "method";
    private static final String EXTRA_ERROR_CODE = "error_code";
    /** NetworkHelper's code for "no connection". */
    private static final int ERROR_NO_CONNECTION = 700;

    NoInternetView mNoInternetView;

    /**
     * The result goes to this activity's onActivityResult.
     */
    public static void start(Activity activity, int requestCode, int errorCode) {
        activity.startActivityForResult(newIntent(activity, requestCode, errorCode), Constants.NO_INTERNET_REQUEST_CODE);
    }

    /**
     * Started from the page itself, so that the result comes back to its onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode, int errorCode) {
        // The intent is built from the page's context, but the page itself starts the activity.
        fragment.startActivityForResult(newIntent(fragment.getContext(), requestCode, errorCode), Constants.NO_INTERNET_REQUEST_CODE);
    }

    private static Intent newIntent(Context context, int requestCode, int errorCode) {
        Intent intent = new Intent(context, NoInternetActivity.class);
        intent.putExtra(EXTRA_METHOD, requestCode);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        TextView mMessage = findViewById(R.id.no_internet_message);
        Button mRetryButton = findViewById(R.id.retry_button);

        // A missing error code counts as no connection. Any other code, 500 for example, is shown
        // through the server_error string.
        int errorCode = getIntent().getIntExtra(EXTRA_ERROR_CODE, ERROR_NO_CONNECTION);
        if (errorCode == ERROR_NO_CONNECTION) {
            mMessage.setText(R.string.no_connection);
        } else {
            mMessage.setText(getString(R.string.server_error, errorCode));
        }

        mNoInternetView = new NoInternetView(this) {
            @Override
            public void onRetryClick() {
                // The result is set only when hasInternet reports a connection.
                if (hasInternet(NoInternetActivity.this)) {
                    Intent result = new Intent();
                    // The request code that came in is sent back unchanged; 0 when it was never
                    // given.
                    result.putExtra(EXTRA_METHOD, getIntent().getIntExtra(EXTRA_METHOD, 0));
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // Without a connection, the current message goes to show and the screen stays
                    // open.
                    show(mMessage.getText().toString());
                }
            }
        };

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only forwards the click to the view's onRetryClick.
                mNoInternetView.onRetryClick();
            }
        });
    }
}
