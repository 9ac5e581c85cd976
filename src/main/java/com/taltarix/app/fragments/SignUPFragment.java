/*
 * Collects the sign-up form, checks it field by field, and sends a multipart registration request
 * that carries the chosen plan and the images passed in the fragment arguments. With few enough
 * images they all travel inside the registration request. Otherwise only the first goes with it,
 * and uploadImageWithOrderID sends each remaining image in its own request, chained from each
 * success callback. uploading_count and isUploadingInQueue hold the state for that chain, and
 * ORDER_ID in shared preferences ties each upload to the order. On success the profile is stored
 * in preferences and the host moves on; a network failure opens NoInternetActivity, whose result
 * can restart the pending upload.
 */
package com.taltarix.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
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
import com.taltarix.app.helper_classes.SharedPreferencesHelper;
import com.taltarix.app.listeners.ResponseListener;
import com.taltarix.app.listeners.onHomePageListener;
import com.taltarix.app.muti_image_selector.Image;
import com.taltarix.app.network.NetworkHelper;
import com.taltarix.app.network.RequestPattern;
import com.taltarix.app.response.APICreateOrderinReg;
import com.taltarix.app.response.API_ImageUploading;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SignUPFragment extends BaseFragment {

    EditText mFirstName, mEmail, mMobileNumber, mPassword, mLastName, mCity, mShippingAddress,
            mPostalCode, mCountry, mState;
    Button mSignUPButton;
    TextView mSignINButton;
    TextInputLayout mTLFirstName, mTLEmail, mTLMobileNumber, mTLPassword, mTLLastName, mTLCity, mTLShippingAddress,
            mTLPostalCode, mTLCountry, mTLState;
    /**
     * Set in onAttach from the host activity and used for every snackbar and page change, so this
     * fragment works only inside a host that implements onHomePageListener.
     */
    private onHomePageListener mHomePageListener;
    /**
     * Images to send, read from the "image_list" argument in onViewCreated; stays null if that
     * read throws.
     */
    ArrayList<Image> images;
    /**
     * Index of the image being sent in queued mode; it goes back to 0 once the last image is
     * accepted.
     */
    int uploading_count = 0;
    /**
     * isUploadingInQueue is decided on each sign-up press and tells both response callbacks
     * whether more upload requests follow.
     */
    boolean isProgressShowing = false, isUploadingInQueue = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_registration, container, false);
        mFirstName = mView.findViewById(R.id.first_name);
        mLastName = mView.findViewById(R.id.lastname);
        mEmail = mView.findViewById(R.id.email);
        mMobileNumber = mView.findViewById(R.id.mobile_number);
        mPassword = mView.findViewById(R.id.password);
        mCity = mView.findViewById(R.id.city);
        mShippingAddress = mView.findViewById(R.id.shipping_address);
        mPostalCode = mView.findViewById(R.id.postal_code);
        mState = mView.findViewById(R.id.state);
        mCountry = mView.findViewById(R.id.country);

        mTLFirstName = mView.findViewById(R.id.first_name_tl);
        mTLLastName = mView.findViewById(R.id.lastname_tl);
        mTLEmail = mView.findViewById(R.id.email_tl);
        mTLMobileNumber = mView.findViewById(R.id.mobile_number_tl);
        mTLPassword = mView.findViewById(R.id.password_tl);
        mTLCity = mView.findViewById(R.id.city_tl);
        mTLShippingAddress = mView.findViewById(R.id.shipping_tl);
        mTLPostalCode = mView.findViewById(R.id.postal_tl);
        mTLState = mView.findViewById(R.id.state_tl);
        mTLCountry = mView.findViewById(R.id.country_tl);


        mSignINButton = mView.findViewById(R.id.sign_in);
        mSignUPButton = mView.findViewById(R.id.sign_up_button);

        mSignINButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "BACK" asks the host to leave this page, for example back to sign-in.
                mHomePageListener.onPageChange("BACK");
            }
        });

        mSignUPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation itself starts the network call once every check passes.
                validateFields();
            }
        });

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Any exception here, such as absent arguments, is only printed, and images keeps its
            // previous value.
            images = getArguments().getParcelableArrayList("image_list");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Checks run in a fixed order and stop at the first failure, which shakes that field's layout
     * and explains the problem in a snackbar. The plan stored in preferences is checked before any
     * typed input. Last name, state and country are neither checked nor sent.
     */
    private void validateFields() {
        String fname = mFirstName.getText().toString();
        String email = mEmail.getText().toString();
        String mob = mMobileNumber.getText().toString();
        String pass = mPassword.getText().toString();
        String city = mCity.getText().toString();
        String ship_address = mShippingAddress.getText().toString();
        String postal_code = mPostalCode.getText().toString();
        // PLAN_ID comes from preferences written elsewhere; a missing plan is reported before any
        // form field.
        String plan_id = SharedPreferencesHelper.getInstance(getContext()).getString("PLAN_ID", "");
        if (!getValidator().notnull(plan_id)) {
            mHomePageListener.showSnackbar("Plan not selected.");
        } else if (!getValidator().notnull(fname)) {
            shakeView(mTLFirstName);
            mHomePageListener.showSnackbar("Enter your name.");
        } else if (!getValidator().notnull(email) || !getValidator().isEmailValid(email)) {
            shakeView(mTLEmail);
            mHomePageListener.showSnackbar("Please enter a valid email address.");
        } else if (!getValidator().notnull(mob) || !getValidator().isValidMobileNumber(mob)) {
            shakeView(mTLMobileNumber);
            mHomePageListener.showSnackbar("Please enter a valid mobile number.");
        } else if (!getValidator().notnull(pass)) {
            shakeView(mTLPassword);
            mHomePageListener.showSnackbar("Please enter a valid password.");
        } else if (!getValidator().notnull(city)) {
            shakeView(mTLCity);
            mHomePageListener.showSnackbar("Please enter a valid city.");
        } else if (!getValidator().notnull(ship_address)) {
            shakeView(mTLShippingAddress);
            mHomePageListener.showSnackbar("Please enter a valid shipping address.");
        } else if (!getValidator().notnull(postal_code)) {
            shakeView(mTLPostalCode);
            mHomePageListener.showSnackbar("Please enter a valid postal code.");
        } else {
            // These bodies carry no field names of their own, so each value is known only by its
            // place in this list, with the image count appended last.
            List<RequestBody> mDataList = new ArrayList<RequestBody>();
            mDataList.add(RequestBody.create(MultipartBody.FORM, email));
            mDataList.add(RequestBody.create(MultipartBody.FORM, pass));
            mDataList.add(RequestBody.create(MultipartBody.FORM, fname));
            mDataList.add(RequestBody.create(MultipartBody.FORM, mob));
            mDataList.add(RequestBody.create(MultipartBody.FORM, ship_address));
            mDataList.add(RequestBody.create(MultipartBody.FORM, city));
            mDataList.add(RequestBody.create(MultipartBody.FORM, postal_code));
            mDataList.add(RequestBody.create(MultipartBody.FORM, plan_id));

            // With more than two images, registration carries only the first one and the rest follow one per request
            isUploadingInQueue = images.size() > 2;
            // Example: with 2 images the count is "2" and both are attached; with 5 images the
            // count is "1" and only one image goes now.
            if (!isUploadingInQueue) {
                mDataList.add(RequestBody.create(MultipartBody.FORM, String.valueOf(images.size())));
            } else {
                mDataList.add(RequestBody.create(MultipartBody.FORM, String.valueOf(1)));
            }

            ArrayList<MultipartBody.Part> parts = new ArrayList<>();
            if (!isUploadingInQueue) {
                for (int i = 0; i < images.size(); i++) {
                    Image image = images.get(i);
                    File file = new File(image.path);
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // Part names follow list order, so the first image is image1, the second
                    // image2, and so on.
                    MultipartBody.Part body = MultipartBody.Part.createFormData(("image" + (i + 1)), file.getName(), requestFile);
                    parts.add(body);
                }
            } else {
                // Sends the image at uploading_count; the later upload chain continues from the
                // next index.
                Image image = images.get(uploading_count);
                File file = new File(image.path);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("image1", file.getName(), requestFile);
                parts.add(body);
            }
            callRegisterAPI(mDataList, parts);
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host does not implement onHomePageListener.
        mHomePageListener = (onHomePageListener) activity;
    }

    /**
     * Shows a progress message, which in queued mode ends with a position such as 1/5, then posts
     * the form and images to CREATE_ORDER_IN_REGISTRATION.
     */
    private void callRegisterAPI(List<RequestBody> mDataList, ArrayList<MultipartBody.Part> parts) {
        if (isUploadingInQueue) {
            String message = "Images are being uploaded .Please wait,It may take some time." + "\n" + (uploading_count + 1) + "/" + images.size();
            Log.e("message", message);
            showProgress(message);
        } else {
            showProgress("Images are being uploaded .Please wait,It may take some time.");
        }
        NetworkHelper.getInstance().sendRequest(getContext(), false, APICreateOrderinReg.class, new RequestPattern.RequestBuilder(Constants.Methods.CREATE_ORDER_IN_REGISTRATION).setBodyList(mDataList).setMultipartList(parts).build(), new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object mResult, boolean fromCache, int responseCode) {
                // Progress is hidden before the status check, so every path through this callback
                // leaves it hidden until uploadImageWithOrderID shows it again.
                hideProgress();
                if (requestCode == Constants.Methods.CREATE_ORDER_IN_REGISTRATION) {
                    APICreateOrderinReg mResponse = (APICreateOrderinReg) mResult;
                    if (mResponse.getStatus().equalsIgnoreCase("Success")) {
                        // The order id saved here is what uploadImageWithOrderID reads to attach
                        // the next image to this order.
                        getSharedPreferencesHelper().putString("ORDER_ID", String.valueOf(mResponse.getOrderID()));
                        String fname = mFirstName.getText().toString();
                        String email = mEmail.getText().toString();
                        String mob = mMobileNumber.getText().toString();
                        String pass = mPassword.getText().toString();
                        String city = mCity.getText().toString();
                        String ship_address = mShippingAddress.getText().toString();
                        String postal_code = mPostalCode.getText().toString();
                        // State and country were not part of the request but are stored with the
                        // rest of the profile.
                        String state = mState.getText().toString();
                        String country = mCountry.getText().toString();

                        getSharedPreferencesHelper().putString("CUSTOMER_ID", String.valueOf(mResponse.getCustomerID()));
                        getSharedPreferencesHelper().putString("EMAIL", email);
                        getSharedPreferencesHelper().putString("NAME", fname);
                        getSharedPreferencesHelper().putString("MOBILE", mob);
                        getSharedPreferencesHelper().putPassword("PASSWORD", pass);
                        getSharedPreferencesHelper().putString("CITY", city);
                        getSharedPreferencesHelper().putString("ADDRESS", ship_address);
                        getSharedPreferencesHelper().putString("POSTAL", postal_code);
                        getSharedPreferencesHelper().putString("STATE", state);
                        getSharedPreferencesHelper().putString("COUNTRY", country);

                        // Without a queue the registration request already carried every image, so
                        // the flow finishes here.
                        if (!isUploadingInQueue) {
                            mHomePageListener.showSnackbar("Registration Success.");
                            mHomePageListener.onPageChange("REG_COMPLETED");
                        } else {
                            // Moves past the image sent with registration before the chain starts;
                            // with 3 images, the first separate upload is index 1.
                            uploading_count++;
                            uploadImageWithOrderID();
                        }

                    } else {
                        // A non-success status shows the server message and sends nothing more.
                        mHomePageListener.showSnackbar(mResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, int errorCode) {
                hideProgress();
                // This fragment is passed as the target so that the retry result comes back
                // through onActivityResult.
                NoInternetActivity.start(SignUPFragment.this, requestCode, errorCode);
            }
        });

    }

    /**
     * Sends images[uploading_count] alone, with the stored ORDER_ID and a count of "1". On success
     * it either finishes or calls itself for the next index. Trace with 3 images: index 1 succeeds
     * and 1 != 2, so index 2 is sent; index 2 succeeds and 2 == 2, so the count resets and
     * registration completes.
     */
    private void uploadImageWithOrderID() {
        List<RequestBody> mDataList = new ArrayList<RequestBody>();
        mDataList.add(RequestBody.create(MultipartBody.FORM, getSharedPreferencesHelper().getString("ORDER_ID", "")));
        mDataList.add(RequestBody.create(MultipartBody.FORM, String.valueOf(1)));

        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        Image image = images.get(uploading_count);
        File file = new File(image.path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image1", file.getName(), requestFile);
        parts.add(body);

        // Hiding and then showing replaces the progress text with the new position, for example
        // 2/3.
        hideProgress();
        String message = "Images are being uploaded .Please wait,It may take some time." + "\n" + (uploading_count + 1) + "/" + images.size();
        showProgress(message);
        NetworkHelper.getInstance().sendRequest(getContext(), false, API_ImageUploading.class, new RequestPattern.RequestBuilder(Constants.Methods.UPLOAD_IMAGE_WITH_ORDER_ID).setBodyList(mDataList).setMultipartList(parts).build(), new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object mResult, boolean fromCache, int responseCode) {
                if (requestCode == Constants.Methods.UPLOAD_IMAGE_WITH_ORDER_ID) {
                    API_ImageUploading mResponse = (API_ImageUploading) mResult;
                    if (mResponse.getStatus().equalsIgnoreCase("Success")) {
                        // Each upload response can supply the order id, which replaces the stored
                        // one for the next request.
                        getSharedPreferencesHelper().putString("ORDER_ID", mResponse.getOrderID());
                        // The last index is images.size() - 1; only when that image is accepted
                        // does the chain stop.
                        if (uploading_count == (images.size() - 1)) {
                            hideProgress();
                            uploading_count = 0;
                            mHomePageListener.showSnackbar("Registration Success.");
                            mHomePageListener.onPageChange("REG_COMPLETED");
                        } else {
                            // The index advances only after a success, so a failed upload leaves
                            // it on the image that failed.
                            uploading_count++;
                            uploadImageWithOrderID();
                        }
                    } else {
                        hideProgress();
                        mHomePageListener.showSnackbar(mResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, int errorCode) {
                hideProgress();
                // The chain stops here until NoInternetActivity returns a result.
                NoInternetActivity.start(SignUPFragment.this, requestCode, errorCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a failed image upload is re-sent on return, and because uploading_count did not
        // advance, the same image is tried again. A failed registration request is not repeated by
        // this method.
        if (requestCode == Constants.NO_INTERNET_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            int method = data.getIntExtra("method", 0);
            if (method == Constants.Methods.UPLOAD_IMAGE_WITH_ORDER_ID) {
                uploadImageWithOrderID();
            }
        }
    }

}
