package app.clash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class PostToMainAction implements m6.a_2 {

    public final Context context;

    public final BinderConnection connection;

    public final x6.r_2 callback;

    public PostToMainAction(Context context, BinderConnection connection,
                            x6.r_2 callback) {
        this.context = context;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final Object a() {
        // A fresh handler on the main looper runs the unbind on the main thread, whatever thread
        // calls a().
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        BinderConnection connection = this.connection;
        x6.r_2 callback = this.callback;
        Context context = this.context;
        handler.post(new BackgroundTask(context, connection, callback));
        return a6.k.a;
    }
}
