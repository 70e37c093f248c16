package storage;

/**
 * Told on the main thread when a save has finished.
 */
public interface SaveTask {
    void onSaved(boolean success);
}
