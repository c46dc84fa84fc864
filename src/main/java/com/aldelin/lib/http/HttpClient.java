/*
 * Wraps OkGo and OkHttp behind one shared instance. Setters record timeouts, the cookie store
 * choice, cache mode, retry count, common headers and params, and interceptors. init(Application)
 * turns them into a single OkHttpClient and installs it in OkGo, so most settings must be made
 * before init; mEnableLog is also read on every request to decide logging. Each request method
 * reads its URL, params, same-key params, headers, tag and callback from an HttpRequest. It then
 * either dispatches asynchronously through OkGo with a StringCallback, ObjectCallback or
 * FileCallback, or blocks on OkGo's OkHttpClient and returns the body text. Cookies in OkGo's
 * cookie jar can be copied into the WebView CookieManager, and requests are cancelled by tag.
 */
package com.aldelin.lib.http;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.aldelin.lib.http.convert.FileCallback;
import com.aldelin.lib.http.convert.ObjectCallback;
import com.aldelin.lib.http.convert.StringCallback;
import com.aldelin.lib.http.convert.StringConvert;
import com.aldelin.lib.util.JsonUtils;
import com.aldelin.lib.util.TQLog;
import com.aldelin.lib.util.struct.SameKeyStringMap;
import com.aldelin.lib.util.struct.StringFileMap;
import com.aldelin.lib.util.struct.StringHashMap;
import com.aldelin.lib.util.struct.StringMultiFileMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 说    明：请求各种请求框架的封装层
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();
    /**
     * Cache mode codes run from 1 to 5, each one above the last, and setCacheMode maps each code
     * to an OkGo CacheMode. Any other number leaves the current mode unchanged.
     */
    public static final int CACHE_MODE_DEFAULT = 1;
    public static final int CACHE_MODE_NO_CACHE = CACHE_MODE_DEFAULT + 1;
    public static final int CACHE_MODE_REQUEST_FAILED_READ_CACHE = CACHE_MODE_NO_CACHE + 1;
    public static final int CACHE_MODE_IF_NONE_CACHE_REQUEST = CACHE_MODE_REQUEST_FAILED_READ_CACHE + 1;
    public static final int CACHE_MODE_FIRST_CACHE_THEN_REQUEST = CACHE_MODE_IF_NONE_CACHE_REQUEST + 1;

    /**
     * Cookie store codes run from 1 to 3 and are read by setCookie. Any other code makes setCookie
     * set no cookie jar on the builder.
     */
    public static final int COOKIE_STORE_TYPE_SP = 1;
    public static final int COOKIE_STORE_TYPE_DB = COOKIE_STORE_TYPE_SP + 1;
    public static final int COOKIE_STORE_TYPE_MEM = COOKIE_STORE_TYPE_DB + 1;

    /**
     * Defaults used by init: one retry, and 60000 ms (60 seconds) for each of the read, write and
     * connect timeouts.
     */
    private static final int RETRY_COUNT = 1;
    private static final int READ_TIME_OUT = 60000;
    private static final int WRITE_TIME_OUT = 60000;
    private static final int CONNECT_TIME_OUT = 60000;

    /**
     * Created on the first getInstance call. Because the constructor is private, this is the only
     * way to get an instance.
     */
    private static HttpClient mInstance;
    /**
     * Holds the Application passed to init and stays null until init runs. The WebView cookie
     * helpers hand it to CookieSyncManager.createInstance.
     */
    private Context mApplicationContext;
    /**
     * Created on the first commonHeaders call and otherwise left null. init passes it to OkGo
     * whether it is null or filled.
     */
    private HttpHeaders mCommonHeaders = null;
    /**
     * Created on the first commonParams call and otherwise left null. init passes it to OkGo, and
     * the request methods log it when it is non-null.
     */
    private HttpParams mCommonParams = null;
    /**
     * Filled by addInterceptor in call order. setInterceptors adds them to the builder in that
     * same order.
     */
    private List<Interceptor> mApplicationInterceptors;
    /**
     * Filled by addNetWorkInterceptor. setInterceptors registers them as OkHttp network
     * interceptors, which see each request as it goes onto the wire.
     */
    private List<Interceptor> mNetWorkInterceptors;

    /**
     * Read only through getIsUseMultiPart. post decides multipart from the request's ContentType
     * instead.
     */
    private boolean mUseMultiPart = true;
    private boolean mEnableLog = true;//true 打印Log
    private int mReadTimeOut = READ_TIME_OUT;
    private int mWriteTimeOut = WRITE_TIME_OUT;
    private int mConnectTimeOut = CONNECT_TIME_OUT;
    /**
     * Consulted only when mCustomCookieJar is null.
     */
    private int mCookieStoreType = COOKIE_STORE_TYPE_DB;
    /**
     * When non-null, setCookie installs it and ignores mCookieStoreType.
     */
    private CookieJar mCustomCookieJar;
    private boolean mUseCache = false;
    /**
     * Default passed to OkGo at init. setCacheMode replaces it only for the five known codes.
     */
    private CacheMode mCacheMode = CacheMode.NO_CACHE;
    private int mRetryCount = RETRY_COUNT;

    private HttpClient() {

    }

    /**
     * 获取HttpClient单例对象
     */
    public static HttpClient getInstance() {
        // Lazy creation: the instance is made on first use and reused on every later call.
        if (null == mInstance) {
            mInstance = new HttpClient();
        }
        return mInstance;
    }

    /**
     * 设置是否打印Log
     *
     * @param enableLog
     */
    public HttpClient setEnableLog(boolean enableLog) {
        // Also read on every request. Turning it off after init stops the request-detail logs
        // here, but the OkGo logging interceptor added at init stays on the client.
        this.mEnableLog = enableLog;
        return this;
    }

    /**
     * 设置读取超时时间。单位：毫秒ms
     *
     * @param readTimeOutMills
     */
    public HttpClient setReadTimeOut(int readTimeOutMills) {
        // The value is in milliseconds and is applied only by setTimeOut during init. For example,
        // 30000 gives a 30 second read timeout.
        this.mReadTimeOut = readTimeOutMills;
        return this;
    }

    /**
     * 设置写入超时时间。单位：毫秒ms
     *
     * @param writeTimeOutMills
     */
    public HttpClient setWriteTimeOut(int writeTimeOutMills) {
        this.mWriteTimeOut = writeTimeOutMills;
        return this;
    }

    /**
     * 设置连接超时时间。单位：毫秒ms
     *
     * @param connectTimeOutMills
     */
    public HttpClient setConnectTimeOut(int connectTimeOutMills) {
        this.mConnectTimeOut = connectTimeOutMills;
        return this;
    }

    /**
     * 设置Cookie的持久化方案，默认使用数据库
     *
     * @param storeType 1: SPCookieStore 2: DBCookieStore 3: MemoryCookieStore
     */
    public HttpClient setCookieStoreType(int storeType) {
        // Takes effect only in init, and only while no custom CookieJar is set.
        this.mCookieStoreType = storeType;
        return this;
    }

    /**
     * 设置自定义的CookieJar，设置后忽略Cookie的持久化方案
     *
     * @param cookieJar
     */
    public HttpClient setCustomCookieJar(CookieJar cookieJar) {
        // Overrides the store type in setCookie. It must be set before init to reach the built
        // client.
        this.mCustomCookieJar = cookieJar;
        return this;
    }

    /**
     * 设置Cache的持久化方案, 默认不使用cache
     *
     * @param cacheMode
     */
    public HttpClient setCacheMode(int cacheMode) {
        // Checks the codes one by one. For example, setCacheMode(3) matches
        // CACHE_MODE_REQUEST_FAILED_READ_CACHE and stores CacheMode.REQUEST_FAILED_READ_CACHE,
        // while 0 or 6 matches nothing and keeps the previous mode.
        if (CACHE_MODE_DEFAULT == cacheMode) {
            this.mCacheMode = CacheMode.DEFAULT;
        } else if (CACHE_MODE_NO_CACHE == cacheMode) {
            this.mCacheMode = CacheMode.NO_CACHE;
        } else if (CACHE_MODE_REQUEST_FAILED_READ_CACHE == cacheMode) {
            this.mCacheMode = CacheMode.REQUEST_FAILED_READ_CACHE;
        } else if (CACHE_MODE_IF_NONE_CACHE_REQUEST == cacheMode) {
            this.mCacheMode = CacheMode.IF_NONE_CACHE_REQUEST;
        } else if (CACHE_MODE_FIRST_CACHE_THEN_REQUEST == cacheMode) {
            this.mCacheMode = CacheMode.FIRST_CACHE_THEN_REQUEST;
        }
        return this;
    }

    /**
     * 设置全局网络请求失败时重试次数
     *
     * @param retryCount
     */
    public HttpClient setRetryCount(int retryCount) {
        // Handed to OkGo's setRetryCount in init, so it must be set before init.
        this.mRetryCount = retryCount;
        return this;
    }

    /**
     * 设置全局通用的header
     *
     * @param key
     * @param value
     */
    public HttpClient commonHeaders(String key, String value) {
        // Creates the header container on first use and then adds this pair to it.
        if (null == mCommonHeaders) {
            mCommonHeaders = new HttpHeaders();
        }
        mCommonHeaders.put(key, value);
        return this;
    }

    /**
     * 设置全局通用的header
     *
     * @param httpHeader
     */
    public HttpClient commonHeaders(HttpHeader httpHeader) {
        // The container is created even when httpHeader is null, so an empty HttpHeaders can reach
        // OkGo at init.
        if (null == mCommonHeaders) {
            mCommonHeaders = new HttpHeaders();
        }

        if (null != httpHeader) {
            // Copies every header held by the HttpHeader into the shared common headers.
            mCommonHeaders.put(httpHeader.getHeaders());
        }
        return this;
    }

    /**
     * 设置全局通用的参数
     *
     * @param key
     * @param value
     */
    public HttpClient commonParams(String key, String value) {
        if (null == mCommonParams) {
            mCommonParams = new HttpParams();
        }
        mCommonParams.put(key, value);
        return this;
    }

    /**
     * 设置全局通用的参数
     *
     * @param params
     */
    public HttpClient commonParams(StringHashMap params) {
        // Unlike the header overload, this one does no null check on its argument before putting
        // it into HttpParams.
        if (null == mCommonParams) {
            mCommonParams = new HttpParams();
        }
        mCommonParams.put(params);
        return this;
    }

    /**
     * 设置是否启用Multipart/form编码方式
     *
     * @param isUseMultiPart 默认开启
     */
    @Deprecated
    public HttpClient setUseMultiPart(boolean isUseMultiPart) {
        this.mUseMultiPart = isUseMultiPart;
        return this;
    }

    public boolean getIsUseMultiPart() {
        return mUseMultiPart;
    }

    /**
     * 用于获取OKhttp对象
     * @return
     */
    public OkHttpClient getOkHttpClient(){
        // Returns whatever client OkGo currently holds. After init, that is the client built from
        // this class's settings.
        return OkGo.getInstance().getOkHttpClient();
    }

    /**
     * 是否打印Log
     *
     * @return
     */
    public boolean isEnableLog() {
        return mEnableLog;
    }

    /**
     * 添加应用拦截器
     *
     * @param interceptor
     * @return
     */
    public HttpClient addInterceptor(Interceptor interceptor) {
        // The list is created on first use. Interceptors added after init are not on the built
        // client.
        if (mApplicationInterceptors == null)
            mApplicationInterceptors = new ArrayList<>();
        mApplicationInterceptors.add(interceptor);
        return this;
    }

    /**
     * 添加网络拦截器，网络拦截器可以拦截头和Body，务必慎用
     *
     * @param interceptor
     * @return
     */
    public HttpClient addNetWorkInterceptor(Interceptor interceptor) {
        // Network interceptors can read and change headers and bodies as sent. They are stored now
        // and attached in init.
        if (mNetWorkInterceptors == null)
            mNetWorkInterceptors = new ArrayList<>();
        mNetWorkInterceptors.add(interceptor);
        return this;
    }

    /**
     * 此方法请在Application onCreate中调用
     *
     * @param application
     */
    public void init(Application application) {
        // Keeps the Application for the later WebView cookie calls, which need a Context.
        mApplicationContext = application;
        // The builder is set up in order: logging, timeouts, cookies, TLS, then user interceptors.
        // Because logging is added first, it runs outside the user's application interceptors and
        // logs requests before they change them.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        setTQLog(builder);
        setTimeOut(builder);
        setCookie(builder, application);
        setHttps(builder, application);
        setInterceptors(builder);
        // init must run first on OkGo. The client, cache mode, retry count and common headers and
        // params are then set globally for every OkGo request.
        OkGo.getInstance().init(application)          //必须调用初始化
                .setOkHttpClient(builder.build())      //设置OkHttpClient
                .setCacheMode(mCacheMode)              //全局统一缓存模式
                .setRetryCount(mRetryCount)            //全局统一超时重连次数
                .addCommonHeaders(mCommonHeaders)      //全局公共头
                .addCommonParams(mCommonParams);       //全局公共参数
    }

    /**
     * 用于设置OkHttpClient 的打印log
     *
     * @param builder
     */
    public void setTQLog(OkHttpClient.Builder builder) {
        // Adds OkGo's logging interceptor only when logging is on at init time. At BODY level it
        // prints full request and response bodies.
        if (mEnableLog) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
        }
    }

    /**
     * 设置网络链接的超时时间
     *
     * @param builder
     */
    public void setTimeOut(final OkHttpClient.Builder builder) {
        //超时时间设置，默认60秒
        builder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        // All three timeouts are in milliseconds. With the defaults, each comes to 60 seconds.
        builder.writeTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);    //全局的写入超时时间
        builder.connectTimeout(mConnectTimeOut, TimeUnit.MILLISECONDS);//全局的连接超时时间
    }

    /**
     * 用于设置OkHttpClient 的cookie本地化
     *
     * @param builder
     * @param application
     */
    public void setCookie(OkHttpClient.Builder builder, Context application) {
        //自定义的cookie存取策略
        if (null != mCustomCookieJar) {
            // A custom jar takes priority over all of the store types below.
            builder.cookieJar(mCustomCookieJar);
        } else {
            switch (mCookieStoreType) {
                case COOKIE_STORE_TYPE_SP:
                    // SPCookieStore and DBCookieStore need a Context to persist cookies across
                    // restarts.
                    builder.cookieJar(new CookieJarImpl(new SPCookieStore(application)));
                    break;
                case COOKIE_STORE_TYPE_DB:
                    builder.cookieJar(new CookieJarImpl(new DBCookieStore(application)));
                    break;
                case COOKIE_STORE_TYPE_MEM:
                    // MemoryCookieStore keeps cookies only for the life of the process.
                    builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
                    break;
                default:
                    // An unknown store type sets no cookie jar, so the client does not keep
                    // cookies.
                    break;
            }
        }
    }

    /**
     * 用于设置OkHttpClient 的Https信息
     *
     * @param builder
     * @param application
     */
    public void setHttps(OkHttpClient.Builder builder, Context application) {
        //使用系统默认的证书校验，不再信任所有证书
    }

    /**
     * 用于设置OkHttpClient Interceptors设置
     *
     * @param builder
     */
    public void setInterceptors(OkHttpClient.Builder builder) {
        // Application interceptors run once per call. They are added after the logging
        // interceptor, so they run inside it.
        if (null != mApplicationInterceptors) {
            for (Interceptor interceptor : mApplicationInterceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        // Network interceptors run for each network exchange, redirects included.
        if (null != mNetWorkInterceptors) {
            for (Interceptor interceptor : mNetWorkInterceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
    }

    /**
     * 获取Cookie持久化对象
     *
     * @return CookieStore
     */
    public CookieStore getCookieStore() {
        // OkGo reports its cookie jar as a CookieJarImpl. When it has none, this method returns
        // null instead of a store.
        CookieJarImpl cookieJarImpl = OkGo.getInstance().getCookieJar();
        if (null != cookieJarImpl) {
            return cookieJarImpl.getCookieStore();
        }
        return null;
    }

    /**
     * 获取所有Cookie
     *
     * @return
     */
    public List<Cookie> getAllCookies() {
        // Returns null, not an empty list, when there is no cookie store.
        if (null != getCookieStore()) {
            return getCookieStore().getAllCookie();
        }
        return null;
    }

    /**
     * 把OkHttp中保存的cookie同步到WebView中，确保Native与Web登录状态同步
     *
     * @param webViewUrl
     */
    public void syncWebkitCookie(String webViewUrl) {
        // CookieSyncManager.createInstance must be called before CookieSyncManager.getInstance,
        // which the loop below relies on.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Makes sure the WebView side accepts the cookies about to be written.
        cookieManager.setAcceptCookie(true);
        List<Cookie> cookieList = getAllCookies();
        if (null != cookieList) {
            // Each OkHttp cookie becomes one Set-Cookie style string, set against webViewUrl. Only
            // the name, value, domain and path are carried over.
            for (Cookie cookie : cookieList) {
                StringBuilder sbCookie = new StringBuilder();
                // For example, a cookie sid=abc with domain a.test and path / becomes "sid=abc;
                // domain=a.test; path=/".
                sbCookie.append(cookie.name() + "=" + cookie.value());
                sbCookie.append("; domain=" + cookie.domain());
                sbCookie.append("; path=" + cookie.path());
                String cookieValor = sbCookie.toString();
                cookieManager.setCookie(webViewUrl, cookieValor);
                // Flushes the WebView cookie store after each cookie is written.
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * 用于在WebView加载之前把cookie存入WebView内部
     *
     * @param webView
     * @param webUrl
     */
    public void loadWebUrlByDefaultCookie(WebView webView, String webUrl) {
        // Does nothing when either argument is null. Otherwise it copies the stored cookies before
        // loading, so the page's first request carries them.
        if (null != webView && null != webUrl) {
            syncWebkitCookie(webUrl);
            webView.loadUrl(webUrl);
        }
    }

    /**
     * 用于在WebView加载之前把指定的cookie存入WebView内部
     *
     * @param webView
     * @param webUrl
     * @param cookieStr 固定的cookie信息
     */
    public void loadWebUrlByCookie(WebView webView, String webUrl, String cookieStr) {
        // Writes the caller's cookie string as given, with no parsing. It must be in the form
        // CookieManager.setCookie accepts, and it is synced before the page loads.
        if (null != webView && null != webUrl) { // web view 与 url 不为空
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(webUrl, cookieStr);
            CookieSyncManager.getInstance().sync();
            webView.loadUrl(webUrl);
        }
    }

    /**
     * 返回Application Context 对象
     *
     * @return
     */
    public Context getApplicationContext() {
        // Returns null until init has run.
        return mApplicationContext;
    }

    /**
     * 用于Get 请求
     *
     * @param request
     */
    public void get(HttpRequest request) {
        // The request's params, URL and header are used without null checks, so HttpRequest must
        // supply all of them.
        RequestParams requestParams = request.getRequestParams();
        String requestUrl = request.getRequestUrl();
        // Plain params give one value per key. Same-key params map a key to a list of values, and
        // both are sent as query parameters.
        StringHashMap params = requestParams.getAllParamStrs();
        SameKeyStringMap sameKeyStringMap = requestParams.getSameKeyParams();

        if (mEnableLog) {
            TQLog.e(TAG, "Get请求：" + requestUrl);
            TQLog.e(TAG, "请求参数：" + params.toString() + sameKeyStringMap.toString());
            TQLog.e(TAG, (mCommonParams == null) ? "" : mCommonParams.toString());
        }
        HttpConvertObjType convertObjType = request.getConvertObjType();
        // A response is parsed into an object only when a convert type is set and the callback is
        // an HttpObjectCallback. In every other case it is delivered as a string through
        // StringCallback.
        final boolean isConvertObj = (null != convertObjType && request.getCallBack() instanceof HttpObjectCallback); // 判断是否需要把json 转为对象
        ((GetRequest) OkGo.get(requestUrl).tag(request.getTag())
                .headers(request.getHttpHeader().getHeaders())
                .params(params).params(getSameKeyParams(sameKeyStringMap)))
                .execute((isConvertObj) ? new ObjectCallback(request, convertObjType) : new StringCallback(request));
    }

    /**
     * 同步GET请求
     *
     * @param request
     */
    public String getSync(HttpRequest request) {
        // Runs on the calling thread and returns the body as text. Any exception, including
        // Android's rejection of network calls on the main thread, is caught and returns null.
        String result = null;
        RequestParams requestParams = request.getRequestParams();
        String requestUrl = request.getRequestUrl();
        StringHashMap params = requestParams.getAllParamStrs();
        SameKeyStringMap sameKeyStringMap = requestParams.getSameKeyParams();

        if (mEnableLog) {
            TQLog.e(TAG, "Get请求：" + requestUrl);
            TQLog.e(TAG, "请求参数：" + params.toString() + sameKeyStringMap.toString());
            TQLog.e(TAG, (mCommonParams == null) ? "" : mCommonParams.toString());
        }
        try {
            // Params go into the query string built by hand, since this path builds an OkHttp
            // Request directly.
            String realUrl = buildSyncParamsWitSameKey(requestUrl, params, sameKeyStringMap);
            if (mEnableLog) {
                TQLog.e(TAG, "realUrl = " + realUrl);
            }
            // Uses plain OkHttp headers from the request. Only what the OkGo client carries
            // applies: its interceptors, timeouts and cookie jar.
            Request okrequest = new Request.Builder()
                    .url(realUrl)
                    .headers(request.getHttpHeader().getOkHttpHeaders())
                    .build();

            // execute() blocks until the response arrives or a timeout fires.
            Response response = OkGo.getInstance().getOkHttpClient().newCall(okrequest).execute();

            ResponseBody responseBody = response.body();
            // Returns null when there is no body. The status code is not checked, so an error
            // response body is returned like any other.
            if (null == responseBody) {
                TQLog.e(TAG, "response.body() == null");
                TQLog.e(TAG, "result = " + null);
                return null;
            }
            result = StringConvert.readFromInputStream(responseBody.byteStream());
            // Logs the result whether or not logging is enabled.
            TQLog.e(TAG, "result = " + result);
            // The body is closed only after it has been fully read into the string.
            responseBody.close();
        } catch (Exception e) {
            e.printStackTrace();
            TQLog.e(TAG, "getSync Exception = " + e.toString());
            result = null;
        }
        return result;
    }

    /**
     * 同步GET请求，直接将结果转为java bean对象<br/>
     * <p>
     * HttpConvertObjType convertObjType = new HttpConvertObjType(new
     * TypeToken<PhoneNoBindResult>() {}); 获取正常返回的结果
     *
     * @param request
     */
    public Object getSyncObject(HttpRequest request) {
        Object obj = null;
        String responseStr = getSync(request);
        // Returns null when the response is null or empty, or when the request has no convert
        // type.
        if (!TextUtils.isEmpty(responseStr)) {
            HttpConvertObjType convert = request.getConvertObjType();
            if (convert != null) {
                // The parsing is done by HttpConvertObjType, which was built with the caller's
                // TypeToken.
                obj = convert.parseConvertObject(responseStr);
            }
        }
        return obj;
    }

    /**
     * 用于Post 请求
     *
     * @param request
     */
    public void post(HttpRequest request) {
        RequestParams requestParams = request.getRequestParams();
        String requestUrl = request.getRequestUrl();
        StringHashMap params = requestParams.getAllParamStrs();
        SameKeyStringMap sameKeyStringMap = requestParams.getSameKeyParams();

        if (mEnableLog) {
            TQLog.e(TAG, "Post请求：" + requestUrl);
            TQLog.e(TAG, "请求参数：" + params.toString() + sameKeyStringMap.toString());
            TQLog.e(TAG, (mCommonParams == null) ? "" : mCommonParams.toString());
        }
        // Tag and headers are set first, and the body below is either JSON or form params, never
        // both.
        PostRequest<String> postRequest = (PostRequest) OkGo.post(requestUrl).tag(request.getTag()).headers(request.getHttpHeader().getHeaders());
        if (request.isPostJsonBody()) {
            String jsonBody = request.jsonBody();
            // Falls back to serializing the plain params as JSON when the request gives no JSON
            // body. Same-key params are not included in that fallback.
            if (null == jsonBody) {
                jsonBody = JsonUtils.stringMapToJson(params);
            }
            postRequest.upJson(jsonBody);
        } else {
            // Only ContentType.MULTIPART_FORM_DATA selects multipart. Any other content type sends
            // a URL-encoded form of plain and same-key params.
            boolean isMultipart = ContentType.MULTIPART_FORM_DATA == request.getContentType();
            postRequest.params(params).params(getSameKeyParams(sameKeyStringMap)).isMultipart(isMultipart);//按ContentType决定是否使用multipart/form-data提交参数
        }

        HttpConvertObjType convertObjType = request.getConvertObjType();
        final boolean isConvertObj = (null != convertObjType && request.getCallBack() instanceof HttpObjectCallback);
        // The same conversion rule as in get picks ObjectCallback or StringCallback.
        postRequest.execute((isConvertObj) ? new ObjectCallback(request, convertObjType) : new StringCallback(request));
    }

    /**
     * 同步POST请求
     *
     * @param request
     */
    public String postSync(HttpRequest request) {
        // Blocks the calling thread like getSync, and returns null on any exception or when there
        // is no body.
        String result = null;
        RequestParams requestParams = request.getRequestParams();
        String requestUrl = request.getRequestUrl();
        StringHashMap params = requestParams.getAllParamStrs();
        SameKeyStringMap sameKeyStringMap = requestParams.getSameKeyParams();

        if (mEnableLog) {
            TQLog.e(TAG, "Post请求：" + requestUrl);
            TQLog.e(TAG, "请求参数：" + params.toString() + sameKeyStringMap.toString());
            TQLog.e(TAG, (mCommonParams == null) ? "" : mCommonParams.toString());
        }

        try {
            // The body is multipart/form-data, whatever the request's content type or JSON
            // setting. With no params at all, OkHttp refuses to build an empty multipart body, so
            // an empty form body is sent instead.
            MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (!params.isEmpty()) {
                // Each plain param becomes one text part.
                List<String> keyList = params.getKeyList();
                for (String key : keyList) {
                    requestBuilder.addFormDataPart(key, params.get(key));
                }
            }

            if (!sameKeyStringMap.isEmpty()) {
                List<String> keyList = sameKeyStringMap.getKeyList();
                for (String key : keyList) {
                    // Each value in a same-key list becomes its own part under the same key, for
                    // example c=[3, 4] gives two parts named c.
                    List<String> valueList = (List) sameKeyStringMap.get(key);
                    for (String valueStr : valueList) {
                        requestBuilder.addFormDataPart(key, valueStr);
                    }
                }
            }

            RequestBody requestBody = params.isEmpty() && sameKeyStringMap.isEmpty()
                    ? new FormBody.Builder().build() : requestBuilder.build();

            Request okrequest = new Request.Builder()
                    .url(requestUrl)
                    .headers(request.getHttpHeader().getOkHttpHeaders())
                    .post(requestBody)
                    .build();

            // Sends the request synchronously through OkGo's configured client.
            Response response = OkGo.getInstance().getOkHttpClient().newCall(okrequest).execute();

            ResponseBody requestResponseBody = response.body();
            if (null == requestResponseBody) {
                TQLog.e(TAG, "response.body() == null");
                TQLog.e(TAG, "result = " + null);
                return null;
            }
            // Reads the whole body as text, closes it, and returns it whatever the status code.
            result = StringConvert.readFromInputStream(requestResponseBody.byteStream());
            TQLog.e(TAG, "result = " + result);
            requestResponseBody.close();
        } catch (Exception e) {
            e.printStackTrace();
            TQLog.e(TAG, "postSync Exception = " + e.toString());
            result = null;
        }
        return result;
    }

    /**
     * 同步POST请求，直接将结果转为Java bean对象
     *<br>
     * <p>
     * HttpConvertObjType convertObjType = new HttpConvertObjType(new
     * TypeToken<PhoneNoBindResult>() {}); 获取正常返回的结果
     *
     * @param request
     */
    public Object postSyncObject(HttpRequest request) {
        Object obj = null;
        // The result is parsed only when it is non-empty and the request has a convert type;
        // otherwise this returns null.
        String responseStr = postSync(request);
        if (!TextUtils.isEmpty(responseStr)) {
            HttpConvertObjType convert = request.getConvertObjType();
            if (null != convert) {
                obj = convert.parseConvertObject(responseStr);
            }
        }
        return obj;
    }

    /**
     * 上传 {@link com.aldelin.lib.http.HttpRequest#getRequestParams} 中的第一个文件
     *
     * @param request
     */
    public void uploadFile(HttpRequest request) {
        // Sends a single file without text params: the first entry of the request's file map.
        uploadFile(request, false, false, false);
    }

    /**
     * 上传 {@link com.aldelin.lib.http.HttpRequest#getRequestParams} 中的第一个文件，同时提交文本参数
     *
     * @param request
     */
    public void uploadFileWithParams(HttpRequest request) {
        // Sends the first file plus all plain and same-key text params.
        uploadFile(request, true, false, false);
    }

    /**
     * 上传多个文件，每个key对应一个文件
     *
     * @param request
     */
    public void uploadMultiFile(HttpRequest request) {
        // Sends each entry of the file map as one key and one file.
        uploadFile(request, false, true, false);
    }

    /**
     * 上传多个文件，每个key对应多个文件
     *
     * @param request
     */
    public void uploadMultiFileSameKey(HttpRequest request) {
        // Sends each key of the multi-file map with its whole list of files.
        uploadFile(request, false, true, true);
    }

    /**
     * 上传多个文件，每个key对应一个文件，同时提交文本参数
     *
     * @param request
     */
    public void uploadMultiFileWithParams(HttpRequest request) {
        // Sends one file per key together with the text params.
        uploadFile(request, true, true, false);
    }

    /**
     * 上传多个文件，每个key对应多个文件，同时提交文本参数
     *
     * @param request
     */
    public void uploadMultiFileSameKeyWithParams(HttpRequest request) {
        // Sends a list of files per key together with the text params.
        uploadFile(request, true, true, true);
    }

    /**
     * 上传文件
     *
     * @param request        {@link com.aldelin.lib.http.HttpRequest}
     * @param isWithText     boolean 是否同时提交文本参数
     * @param isMultiFile    boolean 多文件请求
     * @param isMultiFileSameKey boolean 多文件是否相同的key
     */
    public void uploadFile(HttpRequest request, boolean isWithText, boolean isMultiFile, boolean isMultiFileSameKey) {
        // The four public upload methods all end here. The flags choose the file source and
        // whether text params go along.
        RequestParams requestParams = request.getRequestParams();
        String requestUrl = request.getRequestUrl();

        if (mEnableLog) {
            TQLog.e(TAG, "uploadFile：" + requestUrl + "\n请求参数：");
            TQLog.e(TAG, requestParams.toString());
            TQLog.e(TAG, "uploadFile getSameKeyParams：" + requestParams.getSameKeyParams().toString());
            TQLog.e(TAG, (mCommonParams == null) ? "" : mCommonParams.toString());
        }

        // Keys and files are copied into parallel lists, and index i of fileKeyList pairs with
        // index i of the file list that was filled.
        List<String> fileKeyList = new ArrayList<>();
        List<File> singleFileList = new ArrayList<>();
        List<List<File>> multiFileList = new ArrayList<>();
        // Multi-file same-key mode reads StringMultiFileMap. Every other mode reads StringFileMap.
        if (isMultiFile && isMultiFileSameKey) {// 多文件相同key上传
            StringMultiFileMap file = requestParams.getMultiFileParams();
            fileKeyList.addAll(file.getKeyList());
            multiFileList.addAll(file.getRawFileList());
            // With no files and no text params there is nothing to send, so no request is made.
            // With text params, the request still goes out.
            if (multiFileList.size() == 0 && !isWithText) {
                return;
            }
        } else {// 单文件上传,兼容多文件上传
            StringFileMap file = requestParams.getFileParams();
            fileKeyList.addAll(file.getKeyList());
            singleFileList.addAll(file.getRawFileList());
            if (singleFileList.size() == 0 && !isWithText) {
                return;
            }
        }

        // Multipart is forced here, whatever the request's ContentType, since file parts need
        // multipart/form-data.
        PostRequest<String> postRequest = (PostRequest) OkGo.post(requestUrl)
                .tag(request.getTag())
                .headers(request.getHttpHeader().getHeaders())
                .isMultipart(true);//强制使用multipart/form-data表单上传

        if (isWithText) {
            StringHashMap params = requestParams.getAllParamStrs();
            SameKeyStringMap sameKeyStringMap = requestParams.getSameKeyParams();
            // Text params are added before the file parts.
            postRequest.params(params).params(getSameKeyParams(sameKeyStringMap));
        }

        if (isMultiFile) {
            if (isMultiFileSameKey) {// 多文件Key 一一对应
                // Files are added only when the key and list counts are equal and non-zero. A
                // mismatch sends the request with no files.
                if (fileKeyList.size() > 0 && multiFileList.size() > 0 && fileKeyList.size() == multiFileList.size()) {//Key 与 Value 一一对应
                    for (int i = 0; i < fileKeyList.size(); i++) {
                        postRequest.addFileParams(fileKeyList.get(i), multiFileList.get(i));
                    }
                }
            } else {
                // Pairs the i-th key with the i-th file from the same StringFileMap, which relies
                // on getKeyList and getRawFileList lining up.
                if (singleFileList.size() > 0 && singleFileList.size() > 0 && singleFileList.size() == singleFileList.size()) {
                    for (int i = 0; i < singleFileList.size(); i++) {
                        postRequest.params(fileKeyList.get(i), singleFileList.get(i));
                    }
                }
            }
        } else {
            // For example, keys [a, b] with files [fa, fb] send only a=fa in single-file mode.
            if (fileKeyList.size() > 0 && singleFileList.size() > 0) { //只处理第一个文件
                postRequest.params(fileKeyList.get(0), singleFileList.get(0));
            }
        }

        HttpConvertObjType convertObjType = request.getConvertObjType();
        final boolean isConvertObj = (null != convertObjType && request.getCallBack() instanceof HttpObjectCallback);
        // The upload result is delivered the same way as in get and post.
        postRequest.execute((isConvertObj) ? new ObjectCallback(request, convertObjType) : new StringCallback(request));
    }

    /**
     * 用于下载文件
     *
     * @param request {@link com.aldelin.lib.http.HttpRequest}
     */
    public void downloadFile(HttpRequest request) {
        RequestParams requestParams = request.getRequestParams();
        String requestUrl = request.getRequestUrl();
        // Params travel as query parameters of the GET, the same as in get.
        StringHashMap params = requestParams.getAllParamStrs();
        SameKeyStringMap sameKeyParams = requestParams.getSameKeyParams();
        if (mEnableLog) {
            TQLog.e(TAG, "downloadFile：" + requestUrl);
            TQLog.e(TAG, "请求参数：" + params.toString() + sameKeyParams.toString());
        }
        ((GetRequest) OkGo.get(requestUrl).tag(request.getTag())
                .headers(request.getHttpHeader().getHeaders())
                .params(params).params(getSameKeyParams(sameKeyParams)))
                .execute(new FileCallback(request, requestParams.getSaveDir(), requestParams.getSaveName()));
    }

    /**
     * 把相同key的参数转为HttpParams，没有参数时返回null
     *
     * @param sameKeyParams SameKeyStringMap
     * @return HttpParams
     */
    public HttpParams getSameKeyParams(SameKeyStringMap sameKeyParams) {
        // Returns null, not an empty HttpParams, when there are no same-key params.
        HttpParams params = null;
        if (!sameKeyParams.isEmpty()) {
            params = new HttpParams();
            List<String> keyList = sameKeyParams.getKeyList();
            for (String key : keyList) {
                List<String> list = (List) sameKeyParams.get(key);
                // putUrlParams stores the whole list under one key, so the key repeats once per
                // value. For example, c=[3, 4] becomes c=3&c=4.
                params.putUrlParams(key, list);//相同key 多个values
            }
        }
        return params;
    }

    /**
     * 处理相同key的参数拼装
     *
     * @param params         普通key value
     * @param sameKeyStringMap 相同key 的key value
     */
    public String buildSyncParamsWitSameKey(String requestUrl, StringHashMap params, SameKeyStringMap sameKeyStringMap) {
        // Builds the query by hand; values are URL-encoded, keys are not. requestUrl must not
        // already contain a '?', and keys must not contain '&', '=', '?' or '#'. Example: "u" with
        // params {a=1, b=2} and same-key {c=[3, 4]} gives "u?a=1&b=2&c=3&c=4".
        StringBuilder stringBuilder = new StringBuilder(requestUrl);
        // '?' is added only when there are plain params. Same-key pairs open the query themselves
        // when there are none.
        if (!params.isEmpty()) {
            stringBuilder.append("?");
            List<String> keyList = params.getKeyList();
            String key;
            String value;
            for (int i = 0; i < keyList.size(); i++) {
                key = keyList.get(i);
                value = params.get(key);
                stringBuilder.append(key);
                stringBuilder.append("=");
                // Only the value is encoded. For example, "a b" becomes "a%20b".
                stringBuilder.append(Uri.encode(value));
                // '&' goes only between plain pairs, so the plain section never ends with one.
                if (i < keyList.size() - 1) {
                    stringBuilder.append("&");
                }
            }
        }

        if (!sameKeyStringMap.isEmpty()) {
            List<String> keyList2 = sameKeyStringMap.getKeyList();
            for (int j = 0; j < keyList2.size(); j++) {
                String key = keyList2.get(j);
                List<String> valueList = (List) sameKeyStringMap.get(key);
                for (String valueStr : valueList) {
                    // The first pair opens the query when there are no plain params.
                    stringBuilder.append(stringBuilder.length() == requestUrl.length() ? "?" : "&")
                            .append(key).append("=").append(Uri.encode(valueStr));
                }
            }
        }

        String realUrl = stringBuilder.toString();
        // Removes one trailing '&' if the built string ends with one.
        if (realUrl.endsWith("&")) {
            realUrl = realUrl.substring(0, realUrl.length() - 1);
        }
        return realUrl;
    }

    /**
     * 取消请求
     */
    public void cancelRequest(Object tag) {
        // Cancels OkGo requests whose tag equals the given tag. The synchronous methods set no
        // tag, so they cannot be cancelled this way.
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * 根据tag列表取消请求
     */
    public void cancelRequest(List<Integer> tagList) {
        // Each Integer is passed on as its own tag. It matches only requests that were tagged with
        // an equal Integer.
        for (Integer tag : tagList) {
            OkGo.getInstance().cancelTag(tag);
        }
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequest() {
        // Cancels every request that the OkGo client is tracking.
        OkGo.getInstance().cancelAll();
    }

}
