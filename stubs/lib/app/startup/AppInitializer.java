// Stand-in for the startup library that MainActivity.onCreate calls first, which no registry here
// serves. Nothing in the app reads any effect of it, so it does nothing.
package lib.app.startup;

import android.content.Context;

public class AppInitializer {
    public static void init(Context context) {
    }
}
