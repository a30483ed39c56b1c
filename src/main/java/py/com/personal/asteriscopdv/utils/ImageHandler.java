/*
 * Builds one app-wide Picasso instance. Its downloads go through OkHttp with a disk cache in the
 * offers image folder and an interceptor that adds an Authorization header. The first call fixes
 * the Context, the cache folder and the client, and later calls return that same instance.
 */
package py.com.personal.asteriscopdv.utils;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import py.com.personal.asteriscopdv.models.Token;

public class ImageHandler {

	/**
	 * 50 * 1024 * 1024 gives 52,428,800 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
	private static Picasso instance;

	private static class BasicAuthInterceptor implements Interceptor {

		@Override
		public Response intercept(Chain chain) throws IOException {

			Request request = chain.request();

			// The token is read again for every request, so a stored token that has changed is
			// used without rebuilding the client.
			Token token = new PreferenceUtils().getToken();
			Headers.Builder hb = request.headers().newBuilder();
			// set replaces any Authorization header already present. The value is the token type,
			// a space, then the access token.
			hb.set("Authorization", token.getToken_type() + " " + token.getAccess_token());

			return chain.proceed(request
					.newBuilder()
					.headers(hb.build())
					.method(request.method(), request.body()).build());
		}
	}

	public static Picasso getSharedInstance(Context context) {

		if(instance == null)
		{
			new PreferenceUtils();
			File file = new File(ImageUtils.getImageOfertaPath());

			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.addInterceptor(new BasicAuthInterceptor())
					.cache(new Cache(file, DISK_CACHE_SIZE))
					.build();

			// The single-thread executor makes Picasso download images one at a time.
			instance = new Picasso.Builder(context)
					.executor(Executors.newSingleThreadExecutor())
					.downloader(new OkHttp3Downloader(okHttpClient))
					.build();
		}

		return instance;
	}
}
