// Stand-in for Firebase Dynamic Links, which no registry here serves: the link is the intent's
// own data, as no server resolves short links here.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    /** Succeeds with the intent's data Uri as the link, or with null when it has none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // The task is already done when returned, while Firebase completes it later.
        if (intent == null || intent.getData() == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(intent.getData()));
    }
}
