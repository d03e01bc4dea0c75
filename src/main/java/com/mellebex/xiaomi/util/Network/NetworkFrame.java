/*
 * Sends HTTP requests through OkHttp, driven by a settings object made with Request.Builder. Both
 * asyncRequest and syncRequest check url and method, build a fresh OkHttpClient per call with
 * optional timeouts, and turn the parameter map into a form body. That body is sent as a POST body
 * or appended to the URL as a GET query. asyncRequest enqueues the call and hands the result to a
 * Callback that parses the body as a JSON object; syncRequest blocks and hands the raw Response to
 * a SyncCallback.
 */
package com.mellebex.xiaomi.util.Network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http网络请求框架
 * 此网络请求框架并不是传统意义上的网络请求框架，
 * 主要以OkHttp为基础，在此之上做一个提取，并针对某些常用的场景进行封装
 *
 */

public class NetworkFrame {

    /**
     * 异步请求
     * @param request 请求
     * @param callback 请求回调
     */
    public static void asyncRequest(Request request, Callback callback){
        String url = request.getUrl();
        String method = request.getMethod();
        int connectTimeout = request.getConnectTimeout();
        int readTimeout = request.getReadTimeout();
        TimeUnit timeUnit = request.getTimeUnit();
        HashMap<String, String> parameters = request.getParameters();

        // A missing url or method throws here, on the caller's thread, before any client is built;
        // the method check also keeps the later switch from throwing NullPointerException on a
        // null string.
        if (url == null) {
            throw new IllegalStateException("网络访问URL地址不能为空");
        }

        if (method == null) {
            throw new IllegalStateException("请指定网络访问的方式");
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Timeouts apply only when both are nonzero and a unit is set; otherwise OkHttp's defaults
        // stay. Both share one unit, the last one given to the Builder: connectTimeout(5, SECONDS)
        // then readTimeout(500, MILLISECONDS) gives a 5 ms connect timeout.
        if (connectTimeout != 0 && readTimeout != 0 && timeUnit != null) {
            builder.connectTimeout(connectTimeout, timeUnit);
            builder.readTimeout(readTimeout, timeUnit);
        }

        // 创建OkHttpClient
        OkHttpClient httpClient = builder.build();

        okhttp3.Request.Builder builder2 = new okhttp3.Request.Builder();

        // 添加参数
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        if (parameters != null) {
            // 遍历所有参数
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // A null value is sent as an empty string, so addParam("id", null) yields id=
                // rather than dropping the key. Order follows HashMap iteration, not the order of
                // addParam calls.
                if (value != null) {
                    formBodyBuilder.add(key, value);
                } else {
                    formBodyBuilder.add(key, "");
                }

            }
        }

        FormBody formBody = formBodyBuilder.build();

        // 创建请求方式
        switch (method) {

            case "post":
            case "POST": {
                builder2.post(formBody);
                break;
            }

            case "get":
            case "GET": {
                builder2.get();
                // A GET has no body, so the parameters go into the URL's query.
                if (parameters != null) {
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                    for (int i = 0; i < formBody.size(); i++) {
                        urlBuilder.addQueryParameter(formBody.name(i), formBody.value(i));
                    }
                    url = urlBuilder.build().toString();
                }
                break;
            }
        }

        // Set after the switch so a GET carries the rewritten URL with its query.
        builder2.url(url);

        // 创建Request
        okhttp3.Request request2 = builder2.build();

        // 获取到Call回调
        Call call = httpClient.newCall(request2);

        // Returns at once; OkHttp runs the call on its own dispatcher threads, so the callback
        // methods run off the calling thread.
        call.enqueue(callback);

    }

    /**
     * 同步的方式请求
     * @param request 请求
     * @param callback 请求回调
     */
    public static void syncRequest(Request request, SyncCallback callback){
        // Builds the request exactly as asyncRequest does; only the sending differs.
        String url = request.getUrl();
        String method = request.getMethod();
        int connectTimeout = request.getConnectTimeout();
        int readTimeout = request.getReadTimeout();
        TimeUnit timeUnit = request.getTimeUnit();
        HashMap<String, String> parameters = request.getParameters();

        if (url == null) {
            throw new IllegalStateException("网络访问URL地址不能为空");
        }

        if (method == null) {
            throw new IllegalStateException("请指定网络访问的方式");
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (connectTimeout != 0 && readTimeout != 0 && timeUnit != null) {
            builder.connectTimeout(connectTimeout, timeUnit);
            builder.readTimeout(readTimeout, timeUnit);
        }
        OkHttpClient httpClient = builder.build();
        okhttp3.Request.Builder builder2 = new okhttp3.Request.Builder();

        // 添加参数
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        if (parameters != null) {
            // 遍历所有参数
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                formBodyBuilder.add(key, value != null ? value : "");
            }
        }

        FormBody formBody = formBodyBuilder.build();

        // 创建请求方式
        switch (method) {

            case "post":
            case "POST": {
                builder2.post(formBody);
                break;
            }

            case "get":
            case "GET": {
                builder2.get();
                // A GET has no body, so the parameters go into the URL's query.
                if (parameters != null) {
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                    for (int i = 0; i < formBody.size(); i++) {
                        urlBuilder.addQueryParameter(formBody.name(i), formBody.value(i));
                    }
                    url = urlBuilder.build().toString();
                }
                break;
            }
        }

        builder2.url(url);

        // 创建Request
        okhttp3.Request request2 = builder2.build();
        // 获取到Call
        Call call = httpClient.newCall(request2);

        try {
            // Blocks this thread until the response arrives, so on Android it must not run on the
            // main thread. An HTTP error status such as 500 still comes back as a Response and
            // goes to onResponse; only transport failures throw.
            Response response = call.execute();
            // The Response is passed on unread; the callback is left to read and close its body.
            callback.onResponse(response.code(), response);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }

    }


    public static class Request{

        private String url;
        private String method;
        private int connectTimeout;
        private int readTimeout;
        private TimeUnit timeUnit;
        private HashMap<String, String> parameters;

        /**
         * Private constructors make the Builder the only way to create a Request; timeouts left at
         * 0 count as unset.
         */
        private Request(String url, String method, HashMap<String, String> parameters) {
            this.url = url;
            this.method = method;
            this.parameters = parameters;
        }

        private Request(String url, String method, int connectTimeout, int readTimeout, TimeUnit timeUnit, HashMap<String, String> parameters) {
            this(url, method, parameters);
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.timeUnit = timeUnit;
        }

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public TimeUnit getTimeUnit() {
            return timeUnit;
        }

        public HashMap<String, String> getParameters() {
            return parameters;
        }


        public static class Builder{

            private String url;
            private String method;
            private int connectTimeout;
            private int readTimeout;
            private TimeUnit timeUnit;
            private HashMap<String, String> parameters;

            public Builder url(String url){
                this.url = url;
                return this;
            }

            public Builder method(String method){
                this.method = method;
                return this;
            }

            public Builder connectTimeout(int connectTimeout, TimeUnit timeUnit){
                this.connectTimeout = connectTimeout;
                this.timeUnit = timeUnit;
                return this;
            }

            public Builder readTimeout(int readTimeout, TimeUnit timeUnit){
                this.readTimeout = readTimeout;
                this.timeUnit = timeUnit;
                return this;
            }

            /**
             * The map is created on the first call, so a Builder with no parameters yields null
             * parameters and an empty form body. A repeated name replaces its earlier value.
             */
            public Builder addParam(String name, String value){
                if (this.parameters == null) {
                    this.parameters = new HashMap<>();
                }
                this.parameters.put(name, value);
                return this;
            }

            public Request build(){
                // The Builder's own map goes into the Request, so adding parameters to this
                // Builder after build also changes that Request.
                return new Request(url, method, connectTimeout, readTimeout, timeUnit, parameters);
            }


        }


    }

    public static abstract class Callback implements okhttp3.Callback{

        @Override
        public void onFailure(Call call, IOException e) {
            onFailure(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // The body is parsed whatever the status code, so a 404 whose body is JSON reaches
            // onResponse(404, ...).
            int code = response.code();
            try {
                // The body is expected to be a JSON object; a failed read or a body that is not
                // JSON ends in onFailure.
                onResponse(code, new JSONObject(response.body().string()));
            } catch (IOException e) {
                e.printStackTrace();
                onFailure(e);
            } catch (JSONException e) {
                e.printStackTrace();
                // Wrapping the JSONException gives subclasses a single IOException failure path.
                onFailure(new IOException(e));
            }
        }

        /**
         * Both run on OkHttp's callback thread, not the thread that called asyncRequest.
         */
        protected abstract void onResponse(int code, JSONObject jsonData);
        protected abstract void onFailure(IOException e);
    }

    /**
     * Receives the raw OkHttp Response rather than a parsed JSON body.
     */
    public interface SyncCallback{
        void onResponse(int code, Response response);
        void onFailure(IOException e);
    }
}
