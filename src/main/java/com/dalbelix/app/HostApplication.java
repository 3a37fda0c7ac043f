/*
 * Application class that stores itself in a static field as soon as its base context is attached.
 * In onCreate it saves the application context and an English-locale copy of it in CompatUtils. If
 * ListenerRegistry has a pending version, it clears that version and notifies each listener that
 * is still live, under the registry lock.
 */
package com.dalbelix.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.lang.ref.WeakReference;
import java.util.Locale;

import unnamed.ConfigListener;
import unnamed.WeakList;
import unnamed.ListenerRegistry;
import unnamed.CompatUtils;
import unnamed.WeakListIterator;

public final class HostApplication extends Application {
    /**
     * Volatile so other threads see the value set in attachBaseContext. It is null before that
     * method runs.
     */
    public static volatile HostApplication instance;

    public static Context hostContext() {
        return instance;
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        CompatUtils.primaryContext = getApplicationContext();
        Context context = CompatUtils.primaryContext;
        Configuration configuration = context.getResources().getConfiguration();
        Configuration cfg = new Configuration(configuration);
        // The copy changes only the locale list to English and keeps the rest of the current
        // configuration, giving a fallback context for English resources.
        Locale[] locales = new Locale[1];
        locales[0] = Locale.ENGLISH;
        cfg.setLocales(new LocaleList(locales));
        CompatUtils.fallbackContext = CompatUtils.primaryContext.createConfigurationContext(cfg);
        // -1 marks that nothing is pending. Resetting it before notifying means a repeated
        // onCreate does not notify again.
        if (ListenerRegistry.pendingVersion != -1) {
            ListenerRegistry.pendingVersion = -1;
            synchronized (ListenerRegistry.lock) {
                WeakList weakList = ListenerRegistry.listeners;
                weakList.getClass();
                WeakListIterator listIterator = new WeakListIterator(weakList);
                while (listIterator.hasNext()) {
                    WeakReference reference = (WeakReference) listIterator.next();
                    ListenerRegistry registry = (ListenerRegistry) reference.get();
                    // Entries whose referents were collected are skipped. Each live one is cast to
                    // ConfigListener and told of a change with both flags true.
                    if (registry != null) {
                        ConfigListener configListener = (ConfigListener) registry;
                        configListener.onConfigChanged(true, true);
                    }
                }
            }
        }
    }
}
