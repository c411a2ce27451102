package com.velnovo.xbase;

import android.app.Application;

public class BaseApplication extends Application {

    private static BaseApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Only set in onCreate, so this returns null before that runs.
     */
    public static BaseApplication getApplication() {
        return mInstance;
    }
}
