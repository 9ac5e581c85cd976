/*
 * Login screen that checks the two fields, sends the credentials as a LOGIN request through
 * NetworkHelper and, on success, saves the returned profile to shared preferences before asking
 * the host activity to move on. Control runs from the sign-in click to validateFields, then
 * callLoginAPI, then one of the ResponseListener callbacks. All navigation and messages go through
 * mHomePageListener, which onAttach takes from the host activity. The activity must therefore
 * implement onHomePageListener, and attachment must come before any click.
 */
package com.taltarix.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltarix.app.R;
import com.taltarix.app.activity.NoInternetActivity;
import com.taltarix.app.base.BaseFragment;
import com.taltarix.app.constants.Constants;
import com.taltarix.app.listeners.ResponseListener;
import com.taltarix.app.listeners.onHomePageListener;
import com.taltarix.app.network.NetworkHelper;
import com.taltarix.app.network.RequestPattern;
import com.taltarix.app.response.LoginResponse;

import java.util.HashMap;

public class LoginFragment extends BaseFragment {

    EditText mUserName;
    EditText mPassword;
    TextInputLayout mUserNameTL;
    TextInputLayout mPasswordTL;
    Button mSignInButton;
    TextView mSignUPButton;

    onHomePageListener mHomePageListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_login, container, false);

        mSignUPButton = mView.findViewById(R.id.sign_up);
        mUserName = mView.findViewById(R.id.username);
        mPassword = mView.findViewById(R.id.password);
        mUserNameTL = mView.findViewById(R.id.user_name_tl);
        mPasswordTL = mView.findViewById(R.id.password_tl);
        mSignInButton = mView.findViewById(R.id.login_button);

        mSignUPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up does no validation; it only asks the host to switch to the "SIGN UP"
                // page.
                mHomePageListener.onPageChange("SIGN UP");
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFields();
            }
        });
        return mView;
    }

    private void validateFields() {
        String user_name = mUserName.getText().toString();
        String password = mPassword.getText().toString();
        // The branches run in order, so when both fields are empty both layouts shake under one
        // message. With a blank username and a filled password, such as "  " and "x", only the
        // second branch runs. The request is sent only when both values pass notnull.
        if(!getValidator().notnull(user_name) && !getValidator().notnull(password))
        {
            shakeView(mUserNameTL);
            shakeView(mPasswordTL);
            mHomePageListener.showSnackbar("Please fill all details.");
        }
        else if (!getValidator().notnull(user_name))
        {
            shakeView(mUserNameTL);
            mHomePageListener.showSnackbar("Enter your username.");
        }
        else if(!getValidator().notnull(password))
        {
            shakeView(mPasswordTL);
            mHomePageListener.showSnackbar("Enter your password.");
        }
        else {
            callLoginAPI(user_name,password);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHomePageListener = (onHomePageListener) activity;
    }

    private void callLoginAPI(String username,String password) {
        // The progress shown here is hidden first thing in both callbacks, so it closes whether
        // the call succeeds or fails.
        showProgress("");
        HashMap<String, String> mParamMap = new HashMap<String, String>();
        mParamMap.put("username",username);
        mParamMap.put("password",password);
        NetworkHelper.getInstance().sendRequest(getContext(), false, LoginResponse.class,
                new RequestPattern.RequestBuilder(Constants.Methods.LOGIN)
                        .setParamsMap(mParamMap).build(), new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object mResult, boolean fromCache, int responseCode) {
                        hideProgress();
                        switch (requestCode) {
                            case Constants.Methods.LOGIN:
                                LoginResponse mResponse = (LoginResponse) mResult;
                                // Only status "1", compared ignoring case, stores the profile and
                                // changes the page. Any other status skips both, but the server
                                // message is still shown by the line after the if.
                                if (mResponse.getStatus().equalsIgnoreCase("1")) {
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.CUSTOMER_ID,mResponse.getCustomerID());
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.NAME,mResponse.getName());
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.EMAIL,mResponse.getEmailID());
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.ADDRESS,mResponse.getAddress());
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.CITY,mResponse.getCity());
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.MOBILE,mResponse.getMobNo());
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.POSTAL,mResponse.getPostalCode());
                                    // State and country are not taken from the response; every
                                    // successful login overwrites them with empty strings.
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.STATE,"");
                                    getSharedPreferencesHelper().putString(Constants.PreferenceKeys.COUNTRY,"");
                                    // The password stored here is the typed one, captured from
                                    // callLoginAPI's parameter, not anything from the response.
                                    getSharedPreferencesHelper().putPassword(Constants.PreferenceKeys.PASSWORD,password);
                                    mHomePageListener.onPageChange("REG_COMPLETED");
                                }
                                // Runs for success and failure statuses alike; on success it comes
                                // after the page change.
                                mHomePageListener.showSnackbar(mResponse.getMessage());
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, int errorCode) {
                        hideProgress();
                        // On a failed request the fragment passes its requestCode and errorCode to
                        // NoInternetActivity.start, with itself as the caller.
                        NoInternetActivity.start(LoginFragment.this, requestCode, errorCode);
                    }
                });
    }

}
