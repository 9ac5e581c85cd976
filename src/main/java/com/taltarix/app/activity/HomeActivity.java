/*
 * Lists print plans fetched from the server and walks a customer from a chosen plan to a placed
 * order. Choosing a plan saves its id, rate and size to the shared preferences and opens the
 * system picker. The picked photos are copied into the cache dir, and the login page is shown over
 * the list. Pages report back through onPageChange, which moves between the login, sign-up and
 * checkout pages; on REG_COMPLETED, createOrder uploads the customer, the plan and the photos, and
 * saves the returned order id before checkout. A failed request opens NoInternetActivity, whose
 * result names the failed method so that onActivityResult can repeat it.
 */
package com.taltarix.app.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taltarix.app.R;
import com.taltarix.app.adapter.PlanAdapter;
import com.taltarix.app.base.BaseActivity;
import com.taltarix.app.constants.Constants;
import com.taltarix.app.fragments.LoginFragment;
import com.taltarix.app.fragments.PaymentConfirmationFragment;
import com.taltarix.app.fragments.SignUPFragment;
import com.taltarix.app.listeners.OnFragmentChangeListener;
import com.taltarix.app.listeners.ResponseListener;
import com.taltarix.app.listeners.onClickEventListener;
import com.taltarix.app.listeners.onHomePageListener;
import com.taltarix.app.muti_image_selector.Image;
import com.taltarix.app.network.NetworkHelper;
import com.taltarix.app.network.RequestPattern;
import com.taltarix.app.response.APICreateOrderinReg;
import com.taltarix.app.response.Plan;
import com.taltarix.app.response.PlanResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Start screen: the print plans. A plan's button leads to the photo picker, then to the login and
 * sign-up pages, the checkout and back to the plans; the pages are shown over the list.
 */
public class HomeActivity extends BaseActivity implements onHomePageListener, OnFragmentChangeListener, onClickEventListener {

    /**
     * The view that every snackbar is anchored to.
     */
    View mRootView;
    AppBarLayout mAppBarLayout;
    /**
     * Shown by onFragmentChange and onAddFragment and hidden by onRemoveFragment, so the plan list
     * stays visible whenever no page is on show.
     */
    View mFragmentContainer;
    PlanAdapter mPlanAdapter;
    /**
     * The adapter holds this very list object, so it is changed in place and never reassigned.
     */
    List<Plan> mPlanList = new ArrayList<>();
    /**
     * Replaced by a new list on each picker result; createOrder reads it, and the sign-up page
     * receives it as an argument.
     */
    ArrayList<Image> mImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mRootView = findViewById(R.id.home_root);
        mAppBarLayout = findViewById(R.id.app_bar);
        mFragmentContainer = findViewById(R.id.fragment_container);
        RecyclerView mPlanRecyclerView = findViewById(R.id.plan_list);
        mPlanRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPlanAdapter = new PlanAdapter(this, mPlanList, this);
        mPlanRecyclerView.setAdapter(mPlanAdapter);

        // The plans are fetched again on every create of the screen.
        getAllPlans();
    }

    private void getAllPlans() {
        // Both callbacks hide the dialog again, so it never stays up after the reply.
        showProgress("");
        NetworkHelper.getInstance().sendRequest(this, true, PlanResponse.class,
                new RequestPattern.RequestBuilder(Constants.Methods.PLANS).build(), new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object response, boolean fromCache, int responseCode) {
                        hideProgress();
                        PlanResponse mResponse = (PlanResponse) response;
                        // A reply without a list leaves the plans already on show unchanged.
                        if (mResponse.getplanlist() != null) {
                            // clear and addAll fill the adapter's own list, and
                            // notifyDataSetChanged then redraws it.
                            mPlanList.clear();
                            mPlanList.addAll(mResponse.getplanlist());
                            mPlanAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, int responseCode) {
                        hideProgress();
                        // If the retry comes back with method PLANS, onActivityResult calls
                        // getAllPlans again.
                        NoInternetActivity.start(HomeActivity.this, requestCode, responseCode);
                    }
                });
    }

    /**
     * The order of a customer who logged in: request 4 with the customer, the plan and the photos.
     */
    private void createOrder() {
        // Three form values go in this order: customer id, plan id and photo count. An unset
        // preference is sent as an empty string.
        List<RequestBody> mDataList = new ArrayList<RequestBody>();
        mDataList.add(RequestBody.create(MultipartBody.FORM, getSharedPreferencesHelper().getString(Constants.PreferenceKeys.CUSTOMER_ID, "")));
        mDataList.add(RequestBody.create(MultipartBody.FORM, getSharedPreferencesHelper().getString(Constants.PreferenceKeys.PLAN_ID, "")));
        // The count matches the parts built below: three photos send "3" and the parts image1,
        // image2 and image3.
        mDataList.add(RequestBody.create(MultipartBody.FORM, String.valueOf(mImages.size())));

        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        for (int i = 0; i < mImages.size(); i++) {
            // These paths are the cache copies made by addImage.
            File file = new File(mImages.get(i).path);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Part names count from 1, while the list index counts from 0.
            parts.add(MultipartBody.Part.createFormData("image" + (i + 1), file.getName(), requestFile));
        }

        showProgress("Images are being uploaded .Please wait,It may take some time.");
        NetworkHelper.getInstance().sendRequest(this, false, APICreateOrderinReg.class,
                new RequestPattern.RequestBuilder(Constants.Methods.CREATE_ORDER)
                        .setBodyList(mDataList).setMultipartList(parts).build(), new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object response, boolean fromCache, int responseCode) {
                        hideProgress();
                        APICreateOrderinReg mResponse = (APICreateOrderinReg) response;
                        // Any status other than "Success" (in any letter case) shows the server's
                        // message and stays on the current page.
                        if (mResponse.getStatus().equalsIgnoreCase("Success")) {
                            // Saving the order id makes a later REG_COMPLETED go straight to
                            // checkout instead of creating another order.
                            getSharedPreferencesHelper().putString(Constants.PreferenceKeys.ORDER_ID, String.valueOf(mResponse.getOrderID()));
                            onFragmentReplace(new PaymentConfirmationFragment(), "CHECKOUT");
                        } else {
                            showSnackbar(mResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, int responseCode) {
                        hideProgress();
                        // A retry with CREATE_ORDER calls createOrder again, which rebuilds the
                        // request from the current mImages and preferences.
                        NoInternetActivity.start(HomeActivity.this, requestCode, responseCode);
                    }
                });
    }

    @Override
    public void clickEvent(int requestCode, Object response, int position) {
        // Only request code 1 (a plan's button) is handled; any other code is ignored.
        if (requestCode == 1) {
            Plan mPlan = (Plan) response;
            getSharedPreferencesHelper().putString(Constants.PreferenceKeys.PLAN_ID, mPlan.getID());
            getSharedPreferencesHelper().putString(Constants.PreferenceKeys.PLAN_RATE, mPlan.getRate());
            getSharedPreferencesHelper().putString(Constants.PreferenceKeys.PLAN_SIZE, mPlan.getSize());
            // Clearing the order id means the next REG_COMPLETED creates a fresh order for this
            // plan.
            getSharedPreferencesHelper().putString(Constants.PreferenceKeys.ORDER_ID, "");

            // The picker may return several images; its result comes back to onActivityResult
            // under Constants.REQUEST_CODE.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, Constants.REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result does nothing, so the login page isn't shown.
        if (requestCode == Constants.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // A new list drops the photos of any earlier pick.
            mImages = new ArrayList<>();
            // A multiple pick arrives as ClipData; a single pick may come only through getData.
            ClipData mClipData = data.getClipData();
            if (mClipData != null) {
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    addImage(mClipData.getItemAt(i).getUri(), i);
                }
            } else if (data.getData() != null) {
                addImage(data.getData(), 0);
            }
            // The page replaces whatever page is on show, without going on the back stack.
            onFragmentReplace(new LoginFragment(), "LOGIN");
        } else if (requestCode == Constants.NO_INTERNET_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The default of 0 is used when the extra is absent.
            int mMethod = data.getIntExtra("method", 0);
            if (mMethod == Constants.Methods.PLANS) {
                getAllPlans();
            } else if (mMethod == Constants.Methods.CREATE_ORDER) {
                createOrder();
            }
        }
    }

    /**
     * Copies a picked photo into the cache dir, where the uploads read it from.
     */
    private void addImage(Uri uri, int index) {
        try {
            // The file name comes from the index, so a later pick overwrites photo1.jpg,
            // photo2.jpg and so on.
            File file = new File(getCacheDir(), "photo" + (index + 1) + ".jpg");
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            // The photo is copied in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            // The path is added only after the copy completes. If, say, the second of three copies
            // fails, mImages holds photo1 and photo3, and the order's count is 2.
            mImages.add(new Image(file.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageChange(String pageId) {
        // Page ids that match no case are ignored.
        switch (pageId) {
            case "SIGN UP":
                SignUPFragment mSignUPFragment = new SignUPFragment();
                Bundle mArguments = new Bundle();
                // The sign-up page is handed the photos picked most recently.
                mArguments.putParcelableArrayList("image_list", mImages);
                mSignUPFragment.setArguments(mArguments);
                onFragmentReplace(mSignUPFragment, "SIGN UP");
                break;
            case "BACK":
                onFragmentReplace(new LoginFragment(), "LOGIN");
                break;
            case "REG_COMPLETED":
                // A new customer's order exists already; a login still needs one.
                if (getValidator().notnull(getSharedPreferencesHelper().getString(Constants.PreferenceKeys.ORDER_ID, ""))) {
                    onFragmentReplace(new PaymentConfirmationFragment(), "CHECKOUT");
                } else {
                    createOrder();
                }
                break;
            case "DONE":
                // Removing the page uncovers the plan list.
                onRemoveFragment();
                break;
        }
    }

    @Override
    public void expandCollapsingbar() {
        // Opens the app bar to its full height.
        mAppBarLayout.setExpanded(true);
    }

    @Override
    public void showSnackbar(String message) {
        Snackbar.make(mRootView, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onFragmentChange(Fragment fragment, boolean addToBackStack, String TAG) {
        // Replaces whatever page is in the container. The transaction goes on the back stack only
        // when addToBackStack is set, and the container is made visible.
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, TAG);
        if (addToBackStack) {
            mTransaction.addToBackStack(TAG);
        }
        mTransaction.commit();
        mFragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddFragment(Fragment fragment, String TAG) {
        // Unlike replace, add keeps the current page under the new one and always records the step
        // on the back stack.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, TAG).addToBackStack(TAG).commit();
        mFragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentReplace(Fragment fragment, String TAG) {
        // Without the back stack, Back doesn't step through the earlier pages.
        onFragmentChange(fragment, false, TAG);
    }

    /**
     * Removes the page on show, which uncovers the plan list.
     */
    @Override
    public void onRemoveFragment() {
        // The container is hidden even when it holds no page.
        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (mFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
        }
        mFragmentContainer.setVisibility(View.GONE);
    }
}
