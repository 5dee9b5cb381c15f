package app.view;

import android.os.Handler;

/** Holds the handler that callbacks are posted to. */
public class CallbackHandler {
    public final Handler handler;

    /**
     * The handler is kept as given; nothing here creates one or checks it for null.
     */
    public CallbackHandler(Handler handler) {
        this.handler = handler;
    }
}
