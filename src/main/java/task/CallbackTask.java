package task;

/** A callback posted to a handler. */
public interface CallbackTask extends Runnable {
}
