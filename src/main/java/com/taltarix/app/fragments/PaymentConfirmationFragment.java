/*
 * Checkout screen where the user picks a number of copies between 1 and 99, sees the total as the
 * stored plan rate times that count, and proceeds to PaymentWebViewActivity for payment. The count
 * lives only in the mNumberOfCopy text, which every handler parses back to an int. PLAN_RATE and
 * ORDER_ID come from shared preferences written elsewhere. A RESULT_OK from the payment activity,
 * or the back button, sends the host to the "DONE" page through mHomePageListener, which onAttach
 * takes from the activity.
 */
package com.taltarix.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarix.app.R;
import com.taltarix.app.activity.PaymentWebViewActivity;
import com.taltarix.app.base.BaseFragment;
import com.taltarix.app.constants.Constants;
import com.taltarix.app.listeners.onHomePageListener;

import java.math.BigDecimal;

public class PaymentConfirmationFragment extends BaseFragment {

    ImageView mSubButton;
    ImageView mAddButton;
    TextView mNumberOfCopy;
    TextView mPrice;
    TextView mTotalPrice;
    Button mProceedButton;
    ImageView mBackButton;
    onHomePageListener mHomePageListener;

    /**
     * Request code for the payment activity; onActivityResult reacts only to this code.
     */
    private static final int PAYMENTGATEWAY = 4578;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_checkout, container, false);
        mAddButton = mView.findViewById(R.id.plus_button);
        mSubButton = mView.findViewById(R.id.minus_button);
        mNumberOfCopy = mView.findViewById(R.id.number_copies_value);
        mPrice = mView.findViewById(R.id.price_value);
        mTotalPrice = mView.findViewById(R.id.total_price_value);
        mProceedButton = mView.findViewById(R.id.proceed_button);
        mBackButton = mView.findViewById(R.id.back_button);

        mProceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String order_id = getSharedPreferencesHelper().getString(Constants.PreferenceKeys.ORDER_ID, "");
                int value = Integer.parseInt(mNumberOfCopy.getText().toString());
                double mPriceValue = getTotalValue(value);
                // With no stored order id the click does nothing. The same id goes out as both
                // order_id and bill_id. The amount goes out as a double string: a rate of 150 with
                // 3 copies gives "450.0".
                if (getValidator().notnull(order_id)) {
                    Intent intent = new Intent(getContext(), PaymentWebViewActivity.class);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("bill_id", order_id);
                    intent.putExtra("amount", String.valueOf(mPriceValue));
                    startActivityForResult(intent, PAYMENTGATEWAY);
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomePageListener.onPageChange("DONE");
            }
        });

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = Integer.parseInt(mNumberOfCopy.getText().toString());
                // Caps the count at 99. From 99 a tap changes nothing, and from 4 it shows 5 along
                // with the total for 5.
                if (value < 99) {
                    mNumberOfCopy.setText(String.valueOf(value + 1));
                    mTotalPrice.setText("₹" + getTotalValue(value + 1));
                }
            }
        });

        mSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = Integer.parseInt(mNumberOfCopy.getText().toString());
                // Floors the count at 1, so the total never drops below one copy's rate.
                if (value > 1) {
                    mNumberOfCopy.setText(String.valueOf(value - 1));
                    mTotalPrice.setText("₹" + getTotalValue(value - 1));
                }
            }
        });
        return mView;
    }

    /**
     * The plan's rate times the copies, multiplied exactly so that no float rounding shows.
     */
    private double getTotalValue(int copies) {
        // PLAN_RATE must hold a decimal string, because the "" default makes the BigDecimal
        // constructor throw NumberFormatException. The product is returned as a double, so 150 × 3
        // comes back as 450.0.
        String mPlanRate = getSharedPreferencesHelper().getString(Constants.PreferenceKeys.PLAN_RATE, "");
        return new BigDecimal(mPlanRate).multiply(new BigDecimal(copies)).doubleValue();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHomePageListener = (onHomePageListener) activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String mPlanRate = getSharedPreferencesHelper().getString(Constants.PreferenceKeys.PLAN_RATE, "");
        // Both labels start at the raw rate string, such as "₹150", which matches a count of 1.
        // After a tap the total is formatted from a double instead, such as "₹300.0".
        mPrice.setText("₹" + mPlanRate);
        mTotalPrice.setText("₹" + mPlanRate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENTGATEWAY) {
            // Any other result, such as a cancelled payment, leaves the user on this screen.
            if (resultCode == Activity.RESULT_OK) {
                mHomePageListener.onPageChange("DONE");
            }
        }
    }
}
