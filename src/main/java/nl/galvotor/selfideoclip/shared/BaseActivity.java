/*
 * Prepares every subclass in onCreate. It casts the application to VideoRecordApplication and
 * keeps it in mApp, then applies that application's locale to both the JVM default and the
 * resource configuration before the framework's onCreate runs. The two tracking methods forward to
 * the shared Tracker singleton.
 */
package nl.galvotor.selfideoclip.shared;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.Locale;

import analytics.Tracker;

/**
 * Gives activities the typed application, its locale, and screen and event tracking.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Set in onCreate, so it is null in anything that runs before it.
     */
    protected VideoRecordApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mApp = (VideoRecordApplication)getApplication();
        // Applied before any layout inflates, so resources resolve in the app's language.
        Locale locale = mApp.getLocale();
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The framework's onCreate comes last, so fragments restored from savedInstanceState
        // already inflate with the new locale.
        super.onCreate(savedInstanceState);
    }

    public void trackScreen(String screenName) {
        Tracker.getInstance().sendScreen(screenName);
    }

    public void trackEvent(String category, String action) {
        Tracker.getInstance().sendEvent(category, action);
    }
}
