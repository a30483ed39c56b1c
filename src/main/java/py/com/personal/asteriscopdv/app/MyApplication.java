package py.com.personal.asteriscopdv.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static MyApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public void trackEvent(String category, String action) {
        Log.d(TAG, "Evento: " + category + " - " + action);
    }
}
