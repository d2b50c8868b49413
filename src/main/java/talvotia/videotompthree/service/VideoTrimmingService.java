/*
 * A service shell whose onBind returns null, so binding to it gives no interface.
 */
package talvotia.videotompthree.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Declared for trimming in the background; the app does its trimming in ViewVideo and starts
 * nothing here.
 */
public class VideoTrimmingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
