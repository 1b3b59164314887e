// Stand-in for the device's push service (a host that is not rebuilt): it registers the app and
// hands back a channel id kept for the install, answering asynchronously on the main looper.
package push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    public interface PushListener {
        void onBind(String channelId);
    }

    public static void startWork(Context context, final PushListener listener) {
        SharedPreferences sp = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        String id = sp.getString("channel_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("channel_id", id).commit();
        }
        final String channelId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBind(channelId);
            }
        });
    }
}
