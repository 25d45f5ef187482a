// Stand-in for Firebase Remote Config, which no registry here serves, nor its server.
// fetchAndActivate reads the values the server would send from the properties file that the
// system property "remoteconfig.file" names; with no such file there are no values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private Properties values = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        String file = System.getProperty("remoteconfig.file");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                fetched.load(in);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        values = fetched;
        return Tasks.forResult(true);
    }

    /** "" for a key without a value. */
    public String getString(String key) {
        return values.getProperty(key, "");
    }

    /** false for a key without a value. */
    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true here, where Firebase also takes values such as "1"
        // or "yes".
        return Boolean.parseBoolean(values.getProperty(key));
    }
}
