/*
 * Holds the inputs of one API request. It is built with the nested RequestBuilder, which takes the
 * request code in its constructor and every other input through optional chained setters. build
 * hands the builder to a private constructor that copies each field. After that the pattern
 * exposes only getters. NetworkHelper uses the request code to choose the service call, takes
 * bodyList, multipartList, queries and paramsMap as call arguments, and uses paramsMap, queries
 * and requestBody for the cache key. Maps, lists and arrays are stored by reference, so changing
 * them after build also changes the pattern.
 */
package com.taltarix.app.network;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestPattern {


    private Map<String, String> paramsMap;
    private Map<String, String> headerMap;
    private boolean saveToDb;
    private int cachingTime;
    private String token;
    private String url;
    private int requestCode;
    private String[] queries;
    private List<List<String>> list;
    private MultipartBody.Part multipartBody;
    private JsonObject requestBody;
    private List<RequestBody> bodyList;
    private List<MultipartBody.Part> multipartList;

    public List<List<String>> getList() {
        return list;
    }

    /**
     * Each setter returns this so calls can be chained. A setter called twice keeps the last
     * value. Fields that are never set stay null, false or 0.
     */
    public static class RequestBuilder {

        private Map<String, String> paramsMap;
        private Map<String, String> headerMap;
        private List<List<String>> list;
        private boolean saveToDb;
        private int cachingTime;
        private String token;
        private String url;
        private int requestCode;
        private String[] queries;
        private MultipartBody.Part multipartBody;

        private List<RequestBody> bodyList;
        private List<MultipartBody.Part> multipartList;
        private JsonObject body;

        public RequestBuilder setList(List<List<String>> list) {
            this.list = list;
            return this;
        }

        /**
         * The request code can be set only here, so each builder is tied to one request code.
         */
        public RequestBuilder(int requestCode) {
            this.requestCode = requestCode;
        }

        public RequestBuilder setCachingData(boolean saveToDb) {
            this.saveToDb = saveToDb;
            return this;
        }

        /**
         * With the one-argument overload, cachingTime stays 0.
         */
        public RequestBuilder setCachingData(boolean saveToDb, int cachingTime) {
            this.saveToDb = saveToDb;
            this.cachingTime = cachingTime;
            return this;
        }

        public RequestBuilder setParamsMap(Map<String, String> paramsMap) {
            this.paramsMap = paramsMap;
            return this;
        }

        public RequestBuilder setHeaderMap(Map<String, String> headerMap) {
            this.headerMap = headerMap;
            return this;
        }

        public RequestBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * NetworkHelper passes this list as one argument, in the given order.
         */
        public RequestBuilder setMultipartList(List<MultipartBody.Part> multipartList) {
            this.multipartList = multipartList;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Stored in the builder's body field and exposed as getRequestBody. Its JSON text becomes
         * part of the cache key.
         */
        public RequestBuilder setRequestBody(JsonObject mBody) {
            this.body = mBody;
            return this;
        }

        /**
         * The values are positional: getCall reads index 0 for some request codes. Arrays.toString
         * of the whole array goes into the cache key.
         */
        public RequestBuilder setQueries(String[] queries) {
            this.queries = queries;
            return this;
        }

        public RequestBuilder setMultipartBody(MultipartBody.Part multipartBody) {
            this.multipartBody = multipartBody;
            return this;
        }

        /**
         * The order must match what getCall reads for the request code. For example, CREATE_ORDER
         * reads indices 0 to 2.
         */
        public RequestBuilder setBodyList(List<RequestBody> mlist) {
            bodyList = mlist;
            return this;
        }


        /**
         * Each call makes a new pattern that shares the builder's current references, so one
         * builder can produce several patterns.
         */
        public RequestPattern build() {
            return new RequestPattern(this);
        }


    }

    /**
     * Copies every builder field one by one, including list and body, which is renamed requestBody
     * here.
     */
    private RequestPattern(RequestBuilder requestBuilder) {
        paramsMap = requestBuilder.paramsMap;
        cachingTime = requestBuilder.cachingTime;
        headerMap = requestBuilder.headerMap;
        saveToDb = requestBuilder.saveToDb;
        token = requestBuilder.token;
        url = requestBuilder.url;
        requestCode = requestBuilder.requestCode;
        requestBody = requestBuilder.body;
        queries = requestBuilder.queries;
        list = requestBuilder.list;
        multipartBody = requestBuilder.multipartBody;
        bodyList = requestBuilder.bodyList;
        multipartList = requestBuilder.multipartList;

    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public boolean isSaveToDb() {
        return saveToDb;
    }

    public int getCachingTime() {
        return cachingTime;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getQueries() {
        return queries;
    }

    public JsonObject getRequestBody() {
        return requestBody;
    }

    public MultipartBody.Part getMultipartBody() {
        return multipartBody;
    }

    public List<RequestBody> getBodyList() {
        return bodyList;
    }

    public List<MultipartBody.Part> getMultipartList() {
        return multipartList;
    }


}
