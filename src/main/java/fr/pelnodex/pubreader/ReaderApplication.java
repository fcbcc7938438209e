/*
 * Runs once per process, before any activity or service is created. It first sets up the service
 * locator with the application, then the image loader with default settings.
 */
package fr.pelnodex.pubreader;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fr.pelnodex.pubreader.business.ServiceLocator;

/**
 * The Application the manifest names: it sets up the repositories, the web service and the
 * download manager, and the image loader, which nothing else initialises.
 */
public class ReaderApplication extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs before the image loader is set up, and Application.onCreate finishes before any
        // component starts, so both are ready when screens first use them.
        ServiceLocator.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
