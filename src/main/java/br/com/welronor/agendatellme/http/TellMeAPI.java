/*
 * Builds API URLs, attaches login headers from stored credentials and runs each request
 * asynchronously. The base URL is assembled from bundled asset properties and the stored school.
 * It is kept in a static field, so every instance uses whichever value was set last. The
 * constructor installs a cookie manager backed by a persistent store as the JVM-wide default
 * handler, so cookies are shared across the whole process. Basic authorization is built once from
 * the stored user name and password, then cached in storage until it is cleared.
 */
package br.com.welronor.agendatellme.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.entities.UserCredentials;
import br.com.welronor.agendatellme.http.async.AsyncHttpRequest;
import br.com.welronor.agendatellme.http.async.AsyncHttpRequestWithContent;
import br.com.welronor.agendatellme.http.async.AsyncHttpResponseHandler;
import br.com.welronor.agendatellme.http.cookies.PersistentCookieStore;
import br.com.welronor.agendatellme.sharedpreferences.TellmeNotificationStorage;
import br.com.welronor.agendatellme.sharedpreferences.UserCredentialsStorage;
import br.com.welronor.agendatellme.util.AssetsFileReader;
import br.com.welronor.agendatellme.util.Installation;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Properties;

public class TellMeAPI {

    /* Config goes here */
    public static final String AUTH_COOKIE_NAME = ".ASPXAUTH";
    /**
     * Sent both as the DeviceType header and in the push-token registration body.
     */
    public static final String DEVICE_TYPE_ANDROID_FCM = "3";

    /**
     * Charset used to turn "user:password" into bytes before Base64 encoding.
     */
    private static final String CHARSET_AUTHORIZATION = "ISO-8859-1";
    /**
     * Static and shared by all instances; a later constructor call or setBaseUrlBySchool replaces
     * it for every instance.
     */
    private static String apiUrl = "";
    private static String baseUrl = "";
    /**
     * Always uses the school from the properties file, never the user's stored school.
     */
    public String containerLoginUrl;
    /**
     * Only the most recent request is kept; each new call overwrites it.
     */
    private AsyncHttpRequest lastAsync;
    private PersistentCookieStore mPersistentCookieStore;
    private CookieManager cookieManager;
    private final Context mContext;
    private UserCredentialsStorage credentialsStorage;

    private final String instalation;

    public String getInstalation() {
        return instalation;
    }

    private String apiSchool;

    public TellMeAPI(Context context) {
        mContext = context;
        mPersistentCookieStore = new PersistentCookieStore(mContext);
        // ACCEPT_ORIGINAL_SERVER stores a cookie only when its domain matches the server that sent
        // it.
        cookieManager = new CookieManager(mPersistentCookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // Process-wide: each new instance replaces the default handler installed by the previous
        // one.
        CookieHandler.setDefault(cookieManager); // Set Java to accept
        // cookies from the set
        // CookieStore
        credentialsStorage = new UserCredentialsStorage(context);

        // Must come after credentialsStorage is assigned, because it reads the stored school.
        setApiBaseUrlFromProperties();

        instalation = Installation.id(context);
    }

    private void setApiBaseUrlFromProperties() {
        String school = credentialsStorage.getUserCredentials().getSchool();
        Properties properties = AssetsFileReader.getApiProperties(mContext);
        apiUrl = properties.getProperty("apiUrl");
        apiSchool = properties.getProperty("school");
        // Example: with properties apiUrl "A", school "D" and apiAcessor "X", and no stored
        // school, baseUrl becomes "A/D/X/"; a stored school "S" gives "A/S/X/".
        if (school == null || school.equals("")) {
            school = apiSchool;
        }
        String apiAccessor = properties.getProperty("apiAcessor");
        TellMeAPI.baseUrl = apiUrl + "/" + school + "/" + apiAccessor + "/";

        containerLoginUrl = apiUrl + "/" + apiSchool + "/api/v2/auth";
    }

    public String getApiSchool() {
        return apiSchool;
    }

    /**
     * Changes only the static base URL; containerLoginUrl and apiSchool keep their values.
     */
    public void setBaseUrlBySchool(String school) {
        Properties properties = AssetsFileReader.getApiProperties(mContext);
        apiUrl = properties.getProperty("apiUrl");
        String apiAccessor = properties.getProperty("apiAcessor");
        TellMeAPI.baseUrl = apiUrl + "/" + school + "/" + apiAccessor + "/";
    }

    public String getLoginBaseUrl() {
        return baseUrl + "Login";
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    private String appendApiPath(String methodPath) {
        return TellMeAPI.baseUrl + methodPath;
    }

    /**
     * Always adds "?", so empty params give "Path?".
     */
    private String apeendApiPathAndParams(String methodPath, HttpRequestParams params) {
        return appendApiPath(methodPath) + "?" + params.serialize();
    }

    /**
     * Example: params serializing to "a=1" and "b=2" give baseUrl + "Path?a=1&b=2"; an empty array
     * gives the bare path with no "?".
     */
    private String appendApiPathAndParams(String methodPath, HttpRequestParams[] params) {
        if (params.length == 0)
            return appendApiPath(methodPath);
        StringBuilder pathAndParams = new StringBuilder(apeendApiPathAndParams(methodPath, params[0]));
        for (int i = 1; i < params.length; i++) {
            pathAndParams.append("&").append(params[i].serialize());
        }
        return pathAndParams.toString();
    }

    public void get(String methodPath, HttpRequestParams params,
                    AsyncHttpResponseHandler responseHandler) {
        asyncRequest(new HttpRequest(apeendApiPathAndParams(methodPath, params)), responseHandler);
    }

    public void get(String methodPath, HttpRequestParams params[],
                    AsyncHttpResponseHandler responseHandler) {
        asyncRequest(new HttpRequest(appendApiPathAndParams(methodPath, params)), responseHandler);
    }

    public void get(String methodPath, AsyncHttpResponseHandler responseHandler) {
        asyncRequest(new HttpRequest(appendApiPath(methodPath)), responseHandler);
    }


    /**
     * Takes an absolute URL and bypasses addBasicAuthorization, so no login headers are attached.
     */
    public void getOutsideApi(String url, AsyncHttpResponseHandler responseHandler) {
        baseAsyncRequest(new HttpRequest(url), responseHandler);
    }

    /**
     * Params are URL-encoded into the POST body, not the query string.
     */
    public void post(String methodPath, HttpRequestParams params,
                     AsyncHttpResponseHandler responseHandler) {
        asyncRequestWithContent(new HttpRequestWithPayload(appendApiPath(methodPath), params.serialize()),
                responseHandler);
    }

    /**
     * A POST with no body; parameters, if any, must already be in methodPath.
     */
    public void post(String methodPath, AsyncHttpResponseHandler responseHandler) {
        asyncRequest(new HttpRequest(appendApiPath(methodPath), "POST"),
                responseHandler);
    }

    private void delete(String methodPath, AsyncHttpResponseHandler responseHandler) {
        asyncRequest(new HttpRequest(appendApiPath(methodPath), "DELETE"),
                responseHandler);
    }

    public void put(String methodPath, HttpRequestParams params,
                    AsyncHttpResponseHandler responseHandler) {
        asyncRequestWithContent(new HttpRequestWithPayload(appendApiPath(methodPath), params.serialize(), "PUT"),
                responseHandler);
    }

    /**
     * Posts to the container login URL, which is built from the properties school rather than
     * baseUrl.
     */
    public void loginContainerPost(HttpRequestParams params, AsyncHttpResponseHandler responseHandler) {
        asyncRequestWithContent(new HttpRequestWithPayload(containerLoginUrl, params.serialize()), responseHandler);
    }

    /**
     * Cria um cabeçalho Authorization com base no usuario e senha informado na classe
     * UserCredentials
     */
    private void addBasicAuthorization(HttpRequest request) {
        // Invalid credentials wipe the cached authorization and add no headers at all.
        UserCredentials userCredentials = credentialsStorage.getUserCredentials();

        if (!userCredentials.isValid()) {
            credentialsStorage.saveAuthorization("");
            return;
        }

        String authorization = this.createAuthorization(userCredentials);
        String loginExternal = userCredentials.getLoginExternal();
        // For these two login types the stored token is sent as a raw Cookie header.
        if (loginExternal.equals("LEX") || loginExternal.equals("agendatellme.action.LOGIN_HUB")) {
            request.addHeader("Cookie", userCredentials.getToken());
        }

        // Installation and DeviceType headers are only sent along with an Authorization value.
        if (authorization != null) {
            request.addHeader("Authorization", authorization);
            request.addHeader("Installation", this.instalation);
            request.addHeader("DeviceType", DEVICE_TYPE_ANDROID_FCM);
        }
    }

    /**
     * Returns the cached value when one exists. When a token is stored, or the user name or
     * password is empty, it returns the empty or null stored value unchanged. Otherwise it builds
     * the header from scratch and caches it.
     */
    public String createAuthorization(UserCredentials userCredentials) {
        String authorization = credentialsStorage.getAuthorization();

        if (!TextUtils.isEmpty(authorization)) {
            return authorization;
        }

        if (!TextUtils.isEmpty(userCredentials.getToken())){
            return authorization;
        }

        // Basic Authentication para a API TellMe
        String userName = userCredentials.getUserName();
        String password = userCredentials.getPassword();
        String school = userCredentials.getSchool();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
            return authorization;
        }

        // Example: school "S" and user name "S/user1" give "user1"; String.replace removes every
        // occurrence of "S/", not only the leading one.
        school += "/";

        if (userName.startsWith(school)){
            userName = userName.replace(school, "");
        }

        authorization = userName + ":" + password;

        try {
            byte[] basicData = authorization.getBytes(CHARSET_AUTHORIZATION);
            // NO_WRAP keeps the encoded value on one line, as a header value requires.
            byte[] encodedData = Base64.encode(basicData, Base64.NO_WRAP);
            authorization = "Basic " + new String(encodedData, CHARSET_AUTHORIZATION);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Cached until clearCookies, unregister or invalid credentials reset it to empty.
        credentialsStorage.saveAuthorization(authorization);

        return authorization;
    }

    private void asyncRequest(HttpRequest request,
                              AsyncHttpResponseHandler responseHandler) {
        this.addBasicAuthorization(request);
        this.baseAsyncRequest(request, responseHandler);
    }

    private void baseAsyncRequest(HttpRequest request, AsyncHttpResponseHandler responseHandler) {
        lastAsync = new AsyncHttpRequest(request, responseHandler);
        lastAsync.execute();
    }

    private void asyncRequestWithContent(HttpRequestWithPayload request,
                                         AsyncHttpResponseHandler responseHandler) {
        this.addBasicAuthorization(request);
        lastAsync = new AsyncHttpRequestWithContent(request, responseHandler);
        lastAsync.execute();
    }

    /**
     * Clear cookies and related information
     */
    public void clearCookies() {
        // Clears the cached authorization as well, so the next request rebuilds it from stored
        // credentials.
        credentialsStorage.saveAuthorization("");
        java.net.CookieStore store = cookieManager.getCookieStore();
        store.removeAll();
    }

    public void saveCookie(URI url, HttpCookie cookie) {
        java.net.CookieStore store = cookieManager.getCookieStore();
        store.add(url, cookie);
    }

    /**
     * Skips the call when neither a token nor a cached authorization exists. Otherwise it posts
     * the stored registration id with the installation id and device type, then marks the token as
     * synced or not synced depending on the result.
     */
    public void sendRegistrationIdToTellMe(final boolean forceSync) {

        final UserCredentials userCredentials = credentialsStorage.getUserCredentials();
        String currentUserCookie = userCredentials.getToken();
        String currentUserAuthorization = credentialsStorage.getAuthorization();

        if (TextUtils.isEmpty(currentUserCookie) && TextUtils.isEmpty(currentUserAuthorization)) {
            return;
        }

        final TellmeNotificationStorage tellmeNotificationStorage = new TellmeNotificationStorage(mContext);

        HttpRequestParams data = new HttpRequestParams("pushToken", tellmeNotificationStorage.getRegistrationId());
        data.put("Installation", Installation.id(mContext));
        data.put("DeviceType", DEVICE_TYPE_ANDROID_FCM);
        post("PushToken", data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess() {
                tellmeNotificationStorage.setGcmTokenSynced();
            }

            @Override
            public void onFailure() {
                tellmeNotificationStorage.setGcmTokenNotSynced();
            }
        });
    }

    /**
     * Authorization and cookies are cleared before the DELETE is sent, so addBasicAuthorization
     * rebuilds the header from stored credentials if they are still valid.
     */
    public void unregister() {
        credentialsStorage.saveAuthorization("");
        clearCookies();

        delete("PushToken", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess() {
                super.onSuccess();
            }

            @Override
            public void onFailure(int code, String error, Throwable e) {
                super.onFailure(code, error, e);
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, responseBody, error);
            }

            @Override
            public void onFailure() {
                super.onFailure();
            }
        });
    }

    public void postNoticeMultipart(String methodPath, String notice, AttachmentData[] files,
                                    AsyncHttpResponseHandler responseHandler) {
        // The notice text is URL-encoded into the body as "notice=...", and the files are attached
        // under the field name "file".
        HttpRequestWithPayload request = new HttpRequestWithPayload(appendApiPath(methodPath), "notice=" + Uri.encode(notice));
        request.addFiles("file", files);
        asyncRequestWithContent(request, responseHandler);

    }

    /**
     * Posts to containerLoginUrl + "/token".
     */
    public void loginNewAppTokenPost(HttpRequestParams params, AsyncHttpResponseHandler responseHandler) {
        asyncRequestWithContent(new HttpRequestWithPayload(containerLoginUrl + "/token", params.serialize()), responseHandler);
    }

    /**
     * Reads the process-wide store installed by the constructor.
     */
    public List<HttpCookie> getCookies() {
        return cookieManager.getCookieStore().getCookies();
    }
}
