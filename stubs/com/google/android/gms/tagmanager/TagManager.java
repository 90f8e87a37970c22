/*
 * Stand-in for Google Tag Manager, which no package registry reached here serves: only the members
 * the app calls. There is no container and nothing is sent anywhere; the data layer keeps what is
 * pushed.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context;
    }

    /** One Tag Manager per application. */
    public static synchronized TagManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TagManager(application);
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
