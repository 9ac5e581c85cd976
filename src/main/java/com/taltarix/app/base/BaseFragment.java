package com.taltarix.app.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.taltarix.app.helper_classes.SharedPreferencesHelper;
import com.taltarix.app.helper_classes.Validator;

/**
 * Common base of the app's pages. Progress goes through the hosting BaseActivity, so a page and
 * its screen share one dialog.
 */
public class BaseFragment extends Fragment {

    public void showProgress(String message) {
        ((BaseActivity) getActivity()).showProgress(message);
    }

    public void hideProgress() {
        ((BaseActivity) getActivity()).hideProgress();
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return SharedPreferencesHelper.getInstance(getContext());
    }

    public Validator getValidator() {
        return ((BaseActivity) getActivity()).getValidator();
    }

    /**
     * Shakes a field sideways to point at the one that needs the user's attention.
     */
    public void shakeView(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }
}
