/*
 * Runs once per process as the Application. onCreate stores the application context in CONTEXT and
 * gives the global ImageLoader a downloader that adds request headers. setMeta keeps META and
 * MULTI_CURRENCY_ENABLED in step; assigning META directly would leave the flag unchanged.
 */
package com.tms.android.lib;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tms.android.lib.models.RowMeta;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * The application: keeps the application context and the signed-in user's metadata for the
 * whole app, and sets up the image loader.
 */
public class ContextWrapper extends Application {
	/**
	 * Set in onCreate, before any activity is built.
	 */
	public static Context CONTEXT;
	/**
	 * The signed-in user's metadata (GET /users/meta); null when signed out.
	 */
	public static RowMeta META;
	/**
	 * META's multiCurrencyEnabled, set with it by setMeta.
	 */
	public static boolean MULTI_CURRENCY_ENABLED = false;

	@Override
	public void onCreate() {
		super.onCreate();
		CONTEXT = getApplicationContext();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(CONTEXT)
				.imageDownloader(new HeaderImageDownloader(CONTEXT))
				.build();
		// The global ImageLoader is initialised here once, before any activity starts, so every
		// later image load uses this downloader.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Sets META and the flags read from it.
	 */
	public static void setMeta(RowMeta meta) {
		META = meta;
		// A null meta, or meta without the key, gives false.
		MULTI_CURRENCY_ENABLED = meta != null && meta.getBoolean("multiCurrencyEnabled", false);
	}

	/**
	 * Sends the headers given as the display options' extraForDownloader (a Map of header name to
	 * value) with each image request.
	 */
	static class HeaderImageDownloader extends BaseImageDownloader {

		HeaderImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
			// The superclass builds the connection; headers are added here, before the connection
			// is returned for use.
			HttpURLConnection connection = super.createConnection(url, extra);
			// An extra that is not a Map, including null, leaves the request unchanged.
			if (extra instanceof Map) {
				for (Map.Entry<?, ?> header : ((Map<?, ?>) extra).entrySet()) {
					// String.valueOf turns a null value into the text "null"; setRequestProperty
					// replaces an earlier header of the same name.
					connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
				}
			}
			return connection;
		}
	}
}
