/*
 * Wraps HTTP calls to the sales backend using OkHttp. Each call carries an Authorization header
 * made of the cached token's type and access token. Each get or post loads the token from
 * preferences, fetching and storing one from the token endpoint if none is cached, then sends the
 * request. On a 401 it fetches a fresh token, stores it and retries once. The body text is
 * returned whatever the final status, and other failures propagate to the caller as exceptions.
 */
package py.com.personal.asteriscopdv.ws;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import py.com.personal.asteriscopdv.app.MyApplication;
import py.com.personal.asteriscopdv.models.Token;
import py.com.personal.asteriscopdv.models.Usuario;
import py.com.personal.asteriscopdv.utils.PreferenceUtils;

public class WebServices {

    /**
     * Media type for post bodies, so JSON strings are sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Both timeouts are 120000 ms, that is two minutes. Only post applies them; get builds a
     * client with OkHttp's defaults.
     */
    private static final int SOCKET_OPERATION_TIMEOUT = 120000;
    private static final int READ_OPERATION_TIMEOUT = 120000;

    /**
     * Returns true as soon as any network the system reports is connected. It returns false when
     * none is, or when the connectivity service is unavailable.
     */
    public static boolean isNetworkEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo ni : info) {
                if (ni.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends an authenticated GET and returns the body text. At most two requests go out. For
     * example, a stale cached token yields a 401, the token is renewed and saved, and the second
     * response is returned even if it is also a 401.
     */
    public static String get(String URL) throws Exception {
        PreferenceUtils preferences = new PreferenceUtils();
        Token token = preferences.getToken();
        if (token == null) {
            token = getToken();
            preferences.setToken(token);
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(URL).addHeader("Authorization", token.getToken_type() + " " + token.getAccess_token()).build();
        Response response = client.newCall(request).execute();
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // The first response is closed before the retry so that its connection is released.
            response.close();
            token = getToken();
            preferences.setToken(token);
            request = new Request.Builder().url(URL).addHeader("Authorization", token.getToken_type() + " " + token.getAccess_token()).build();
            response = client.newCall(request).execute();
        }
        return response.body().string();
    }

    /**
     * Follows the same token and single-retry flow as get, but with the longer timeouts and a JSON
     * body. The same RequestBody is sent again on the retry.
     */
    public static String post(String URL, String data) throws Exception {
        PreferenceUtils preferences = new PreferenceUtils();
        Token token = preferences.getToken();
        if (token == null) {
            token = getToken();
            preferences.setToken(token);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.connectTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();
        RequestBody body = RequestBody.create(JSON, data);
        Request request = new Request.Builder().url(URL).post(body).addHeader("Authorization", token.getToken_type() + " " + token.getAccess_token()).build();
        Response response = client.newCall(request).execute();
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            response.close();
            token = getToken();
            preferences.setToken(token);
            request = new Request.Builder().url(URL).post(body).addHeader("Authorization", token.getToken_type() + " " + token.getAccess_token()).build();
            response = client.newCall(request).execute();
        }
        return response.body().string();
    }

    /**
     * Obtains a token through the password grant. The username joins the logged-in user's name,
     * the notification number and the app's version code with underscores; for example, "u1",
     * "555" and version 12 give "u1_555_12". The password is the stored clave, sent as kept in
     * preferences without the decryption the service classes apply. The body is parsed whatever
     * the status code, and null is returned when there is no body.
     */
    private static Token getToken() throws Exception {
        Context context = MyApplication.getAppContext();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        PreferenceUtils preferences = new PreferenceUtils();
        String numeroNotificacion = preferences.getNumeroNotificacion();
        Usuario usuario = preferences.getUsuarioLogueado();
        String url = "https://ventas.example/ventasapp/oauth/token?grant_type=password&client_id=YOUR_CLIENT_ID";
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder().add("username", usuario.getUsuario() + "_" + numeroNotificacion + "_" + info.versionCode)
                .add("password", usuario.getClave()).build();
        Request request = new Request.Builder().url(url).post(body).build();
        Token token = null;
        Response response = client.newCall(request).execute();
        if (response != null && response.body() != null) {
            Gson gson = new Gson();
            Type type =  new TypeToken<Token>() {}.getType();
            token = gson.fromJson(response.body().string(), type);
        }
        return token;
    }
}
