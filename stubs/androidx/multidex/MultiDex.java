// Stand-in for AndroidX MultiDex. A JVM loads every class from the class path, so there is
// nothing to install.
package androidx.multidex;

import android.content.Context;

public class MultiDex {

    /**
     * Empty; AndroidX loads secondary dex files here on old Android.
     */
    public static void install(Context context) {
    }
}
