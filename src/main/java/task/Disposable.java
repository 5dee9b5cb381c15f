package task;

/** Something that can be cancelled or released. */
public interface Disposable {
    /**
     * Returns nothing, so a caller cannot tell whether anything was cancelled.
     */
    void dispose();
}
