/*
 * An AsyncTask that downloads the URL passed as the first execute argument into destFile on a
 * background thread. It reports a percentage through the listener's downloadProgress on the UI
 * thread after each chunk. When it finishes it calls downloadComplete with the boolean returned by
 * doInBackground. A cancelled download deletes the partial file and still returns true.
 */
package utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	
	File destFile;
	DownloadProgressListener downloadProgressListener;
    ProgressDialog progressDialog;

	public DownloadTask(DownloadProgressListener downloadProgressListener, File destFile) {
        Log.d("fhdt", "DownloadTask start");
		
		// With a null file, the constructor returns early and leaves both the listener and the
		// file unset.
		if(destFile == null) {
            Log.d("fhdt", "file is null");
			return;
		}
        Log.d("fhdt", "filepath :" + destFile.getAbsolutePath());
		
		this.downloadProgressListener = downloadProgressListener;
		this.destFile = destFile;
	}
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Unlike onPostExecute, this calls the listener without a null check, so a listener is
        // required whenever progress is published.
        downloadProgressListener.downloadProgress(values[0]);


    }

	@Override
	protected Boolean doInBackground(String... uri) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(uri[0]);
        InputStream inputStream = null;
        FileOutputStream output = null;
        try {

            HttpResponse response = httpClient.execute(request);
            inputStream = response.getEntity().getContent();
            output=new FileOutputStream(destFile);

            // this is the total size of the file which we are downloading (-1 when the server
            // does not say, e.g. a chunked answer)
            int total = (int) response.getEntity().getContentLength();

            byte[] buffer=new byte[1024];
            int bytesRead = 0;
            int current = 0;

            // read returns -1 at end of stream, and each pass writes exactly the bytesRead bytes
            // it received.
            while((bytesRead = inputStream.read(buffer)) > -1){

                // Cancellation is checked once per 1024-byte chunk.
                if (isCancelled()) {
                    destFile.delete();
                    inputStream.close();
                    output.close();
                    // return if cancelled
                    return true;
                }

                output.write(buffer, 0, bytesRead);
                current += bytesRead;
                // For example, 512 of 2048 bytes gives 25.
                int progress =(int) (((float)current / (float)total)*100.0);
                publishProgress(progress);
            }

            inputStream.close();
            output.close();

        } catch (Exception e) {
            Log.d("fhdt", "EXCEPTION: " + e);
            e.printStackTrace();
            // closeQuietly closes whichever of the two streams was opened before the failure.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(output);

            // false is handed to onPostExecute and from there to downloadComplete.
            return false;
        }

        return true;
	}
	

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);

        Log.d("fhdt", "Download complete");
		// When the constructor returned early, the listener is null, and completion is then only
		// logged.
		if(downloadProgressListener != null) {
			downloadProgressListener.downloadComplete(success);
		}
	}
	
	public interface DownloadProgressListener {
		public void downloadProgress(int progress);
		public void downloadComplete(boolean success);
	}

}
