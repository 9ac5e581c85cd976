/*
 * Holds app-wide constants: the cache database name and version, intent-extra keys, request and
 * permission codes, the API endpoint, preference keys and request-method codes.
 */
package com.taltarix.app.constants;

public  class Constants {

    public static final String DB_NAME = "cache_db";
    public static final int DB_VERSION = 1;

    // region intent extras (images)
    public static final String INTENT_EXTRA_IMAGES = "images";
    // endregion intent extras (images)

    // region intent extras (other properties)
    public static final String INTENT_EXTRA_LIMIT = "limit";
    public static final String INTENT_EXTRA_ALBUM = "album";
    // endregion intent extras (other properties)

    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 23;
    public static final int REQUEST_CODE = 2000;

    public static final int FETCH_STARTED = 2001;
    public static final int FETCH_COMPLETED = 2002;
    public static final int ERROR = 2005;
    public static final int DEFAULT_LIMIT = 10;
    /**
     * Unlike their neighbours, limit and ENDPOINT are not final, so any code can change them at
     * run time and every later reader sees the new value.
     */
    public static int limit;
    public static String ENDPOINT = "http://app-api.example/";
    public static final int PERMISSION_REQUEST_CODE = 1000;
    public static final int PERMISSION_GRANTED = 1001;
    public static final int PERMISSION_DENIED = 1002;



    /**
     * Key names for the shared-preferences helper, each string equal to its own field name.
     * LoginFragment writes the profile keys after a successful login, and
     * PaymentConfirmationFragment reads PLAN_RATE and ORDER_ID.
     */
    public static class PreferenceKeys {
        public static final String CUSTOMER_ID = "CUSTOMER_ID";
        public static final String NAME = "NAME";
        public static final String EMAIL = "EMAIL";
        public static final String ADDRESS = "ADDRESS";
        public static final String CITY = "CITY";
        public static final String MOBILE = "MOBILE";
        public static final String POSTAL = "POSTAL";
        public static final String STATE = "STATE";
        public static final String COUNTRY = "COUNTRY";
        /**
         * LoginFragment writes this key through putPassword rather than putString.
         */
        public static final String PASSWORD = "PASSWORD";

        public static final String PLAN_ID = "PLAN_ID";
        public static final String PLAN_RATE = "PLAN_RATE";
        public static final String PLAN_SIZE = "PLAN_SIZE";

        public static final String ORDER_ID = "ORDER_ID";
        public static final String PAYMET_SUCCESS = "PAYMET_SUCCESS";

        public static final String GUIDE_ID = "GUIDE_ID";
        public static final String GUIDE_MOBILE_NUMBER = "GUIDE_MOBILE_NUMBER";
        public static final String GUIDE_MOBILE_COUNTRY_CODE = "GUIDE_MOBILE_COUNTRY_CODE";
        public static final String GUIDE_NAME = "GUIDE_NAME";

        public static final String TOKEN = "TOKEN";
        public static final String IS_TOUR_STATUS_CHANGED = "IS_TOUR_STATUS_CHANGED";
    }

    /**
     * Codes that pick a request in RequestPattern.RequestBuilder and come back as requestCode in
     * ResponseListener callbacks, where LoginFragment switches on LOGIN. Each value must stay
     * distinct for such a switch to tell requests apart.
     */
    public static class Methods {
        public static final int PLANS = 1;
        public static final int LOGIN = 2;
        public static final int CREATE_ORDER_IN_REGISTRATION = 3;
        public static final int CREATE_ORDER = 4;
        public static final int GENERATE_RSA = 5;
        public static final int PAYMENT_STATUS = 6;
        public static final int UPLOAD_IMAGE_WITH_ORDER_ID = 7;

    }

    public static final int NO_INTERNET_REQUEST_CODE = 1457;
}
