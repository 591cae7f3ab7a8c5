package app.clash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PostToMainAction implements Function0<Object> {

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
    public final Object invoke() {
        // A fresh handler on the main looper runs the unbind on the main thread, whatever thread
        // calls invoke().
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BackgroundTask(context, connection, callback));
        return Unit.INSTANCE;
    }
}
