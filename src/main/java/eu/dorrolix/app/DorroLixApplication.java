package eu.dorrolix.app;

import android.app.Application;
import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;

/** Anwendungsklasse: installiert einen HTTP-Antwort-Cache, hält den Laufzeit-Container. */
public final class DorroLixApplication extends Application {
    public AppContainer container;

    @Override public final void onCreate() {
        super.onCreate();
        // Fehlschlagen der Cache-Installation ist nicht kritisch; die App läuft dann ohne Cache.
        try {
            // The cache holds up to 5 * 1024 * 1024 = 5,242,880 bytes (5 MiB) in the "http" folder
            // inside the app's cache directory.
            HttpResponseCache.install(new File(getCacheDir(), "http"), 5 * 1024 * 1024);
        } catch (IOException ignored) { }
        container = new AppContainer(this);
    }
}
