package storage;

import android.os.AsyncTask;

import java.net.URL;

/**
 * Writes the painting in the background (mode 0 saves), then dismisses the progress dialog and
 * tells the save task.
 */
public final class SaveAsyncTask extends AsyncTask<URL, Void, Boolean> {
    public final FileManager fileManager;
    public final int mode;

    public SaveAsyncTask(FileManager fileManager, int mode) {
        this.fileManager = fileManager;
        this.mode = mode;
    }

    @Override
    protected Boolean doInBackground(URL... urls) {
        return fileManager.savePainting();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        fileManager.dismissProgressDialog();
        if (fileManager.saveTask != null) {
            fileManager.saveTask.onSaved(success);
        }
    }
}
