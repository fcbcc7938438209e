/*
 * Holds the app's shared services in static fields and hands them out through static getters. init
 * must run before any service getter is used, since the getters return null until then. init
 * builds the data mappers, creates the repositories from one DaoFactory, creates the auth manager
 * and the web service, registers the index-download receiver and initializes DownloadBookManager.
 * init never sets the reader manager; only setReaderManager does.
 */
package fr.pelnodex.pubreader.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import fr.pelnodex.pubreader.auth.AuthManager;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.CollectionEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserBookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserEntityDataMapper;
import fr.pelnodex.pubreader.data.local.AnnotationDataRepository;
import fr.pelnodex.pubreader.data.local.AnnotationDataSource;
import fr.pelnodex.pubreader.data.local.BookDataRepository;
import fr.pelnodex.pubreader.data.local.CollectionDataRepository;
import fr.pelnodex.pubreader.data.local.SlideshowDataRepository;
import fr.pelnodex.pubreader.data.local.UserBookDataRepository;
import fr.pelnodex.pubreader.data.local.UserDataRepository;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.data.net.api.ServiceConfig;
import fr.pelnodex.pubreader.data.net.api.WebService;
import fr.pelnodex.pubreader.dao.AnnotationSource;
import fr.pelnodex.pubreader.dao.AnnotationDao;
import fr.pelnodex.pubreader.dao.BookDao;
import fr.pelnodex.pubreader.dao.UserRepository;
import fr.pelnodex.pubreader.dao.UserBookRepository;
import fr.pelnodex.pubreader.dao.CollectionRepository;
import fr.pelnodex.pubreader.dao.SlideDao;

public class ServiceLocator
{

    private static boolean initialized;
    private static Context appContext;
    /**
     * Log tag read by IndexDownloadReceiver, assigned in the static block.
     */
    static final String logTag;
    /**
     * Created once when the class loads, so every init call registers this same instance.
     */
    private static BroadcastReceiver indexReceiver;

    private static ReaderManager readerManager;
    private static UserRepository userRepository;
    private static BookDao bookRepository;
    private static UserBookRepository userBookRepository;
    private static AnnotationDao annotationRepository;
    private static SlideDao slideshowRepository;
    private static AuthManager authManager;
    private static ApiService webService;
    private static CollectionRepository collectionRepository;
    private static AnnotationSource annotationDataSource;

    static
    {
        logTag = "k";
        indexReceiver = new IndexDownloadReceiver();
    }

    public static void init(final Context context)
    {
        // Stored in a static field and used for the receiver registration and the web service, so
        // it stays referenced for as long as the class is loaded.
        ServiceLocator.appContext = context;

        UserEntityDataMapper userEntityDataMapper = new UserEntityDataMapper();
        BookEntityDataMapper bookEntityDataMapper = new BookEntityDataMapper();
        UserBookEntityDataMapper userBookEntityDataMapper = new UserBookEntityDataMapper();
        CollectionEntityDataMapper collectionEntityDataMapper = new CollectionEntityDataMapper();
        AnnotationEntityDataMapper annotationEntityDataMapper = new
                AnnotationEntityDataMapper();
        SlideshowEntityDataMapper slideshowEntityDataMapper = new SlideshowEntityDataMapper();
        SlideEntityDataMapper slideEntityDataMapper = new SlideEntityDataMapper();

        // All repositories share this one DaoFactory, each paired with its matching mapper. The
        // slideshow repository needs both the slideshow and the slide mappers.
        DaoFactory daoFactory = new DaoFactory(context);
        userRepository = UserDataRepository.getInstance(daoFactory, userEntityDataMapper);
        bookRepository = BookDataRepository.getInstance(daoFactory, bookEntityDataMapper);
        userBookRepository = UserBookDataRepository.getInstance(daoFactory,
                userBookEntityDataMapper);
        collectionRepository = CollectionDataRepository.getInstance(daoFactory,
                collectionEntityDataMapper);
        annotationRepository = AnnotationDataRepository.getInstance(daoFactory,
                annotationEntityDataMapper);
        annotationDataSource = AnnotationDataSource.getInstance(daoFactory);
        slideshowRepository = SlideshowDataRepository.getInstance(daoFactory,
                slideshowEntityDataMapper, slideEntityDataMapper);

        authManager = AuthManager.getInstance(context);

        ServiceConfig serviceConfig = new ServiceConfig();
        // The base URL can be overridden through the pubreader.backoffice.url system property;
        // otherwise the built-in default is used. Authentication is switched on with a fixed token
        // and key.
        serviceConfig.baseUrl = System.getProperty("pubreader.backoffice.url", "https://backoffice.example/api/1.7");
        serviceConfig.authEnabled = true;
        serviceConfig.token = "<API_TOKEN>";
        serviceConfig.apiKey = "<API_KEY>";
        // Built only after every config field is set, because the config object is handed to the
        // web service at construction.
        webService = new WebService(appContext, serviceConfig);

        // Keeps each book's local index date in step with DownloadService's index downloads.
        appContext.registerReceiver(indexReceiver, new IntentFilter("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_SUCCESS"));

        // Runs last, once the repositories, the auth manager and the web service above are in
        // place.
        DownloadBookManager.getInstance().init(context);
    }

    /**
     * Holds only one reader manager: a second call replaces the first, and passing null clears it.
     */
    public static void setReaderManager(ReaderManager readerManager)
    {
        ServiceLocator.readerManager = readerManager;
    }

    /**
     * Returns null until setReaderManager has been called.
     */
    public static ReaderManager getReaderManager()
    {
        return readerManager;
    }

    public static UserRepository getUserRepository()
    {
        return userRepository;
    }

    public static BookDao getBookRepository()
    {
        return bookRepository;
    }

    public static UserBookRepository getUserBookRepository()
    {
        return userBookRepository;
    }

    public static AnnotationDao getAnnotationRepository()
    {
        return annotationRepository;
    }

    public static SlideDao getSlideshowRepository()
    {
        return slideshowRepository;
    }




    public static AuthManager getAuthManager()
    {
        return authManager;
    }

    public static void markInitialized(boolean value)
    {
        ServiceLocator.initialized = true;
    }

    /**
     * Returns the WebService built by init, typed as ApiService, or null before init.
     */
    public static ApiService getWebService()
    {
        return webService;
    }

}
