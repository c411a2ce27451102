/*
 * Records itself in a static field when the process starts and sets up the shared ImageLoader with
 * its default configuration.
 */
package com.velnovo.xbase;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

    private static BaseApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getApplication() {
        return mInstance;
    }
}
