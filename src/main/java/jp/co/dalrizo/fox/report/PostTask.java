/*
 * Sends form-encoded parameters by HTTP POST to the first URL passed to execute, on a background
 * thread, and reports the outcome to ResultDispatcher. doInBackground turns the arguments into URL
 * strings, and sendRequest returns a Response holding the status code, or null when there is
 * nothing to send. onPostExecute then calls onSendSucceeded for status 200 and onSendFailed with
 * retryParams for any other code. A null Response reports nothing.
 */
package jp.co.dalrizo.fox.report;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class PostTask extends AsyncTask
{

    /**
     * When retryParams is null, postParams is ignored and stays null, so sendRequest sends nothing
     * and returns null.
     */
    public PostTask(List retryParams, List postParams)
    {
        this.retryParams = null;
        this.postParams = null;
        if(retryParams != null)
        {
            this.retryParams = retryParams;
            this.postParams = postParams;
        } else
        {
            this.retryParams = new ArrayList();
        }
    }

    private Response sendRequest(String... urls)
    {
        Response response = null;
        // Sends only when there is at least one URL and postParams is non-empty; any URLs after
        // the first are ignored.
        if(urls != null && urls.length != 0 && retryParams != null && postParams != null && postParams.size() != 0)
        {
            response = new Response();
            HttpPost httppost = new HttpPost(urls[0]);
            HttpClient httpclient = new DefaultHttpClient();
            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
                // Only the connection timeout is set, at 5000 ms; the user agent is a fixed
                // string, and its braces are sent as they stand.
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000);
                httpclient.getParams().setParameter("http.useragent", "ADMAGESMPHSDK/Android/v2.15.2g/CZ/{0}/{1}/{2}/GL");
                response.statusCode = httpclient.execute(httppost).getStatusLine().getStatusCode();
            }
            catch(Exception exception)
            {
                // Any exception, whether from encoding or from execute, is recorded as 503, so the
                // caller sees a failure and calls onSendFailed.
                response.markUnavailable();
            }
            finally
            {
                // Runs on both success and failure, so each client's connections are released.
                httpclient.getConnectionManager().shutdown();
            }
        }
        return response;
    }

    private void handleResult(Response response)
    {
        if(response != null)
        {
            if(HttpStatus.SC_OK != response.getStatusCode())
                ResultDispatcher.onSendFailed(retryParams);
            else
                ResultDispatcher.onSendSucceeded();
        }
    }

    private void reportProgress(String... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        // Each argument must be a String or null, otherwise Arrays.copyOf throws
        // ArrayStoreException.
        return sendRequest(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected final void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Response response = (Response)obj;
        if(response != null)
        {
            if(HttpStatus.SC_OK != response.getStatusCode())
                ResultDispatcher.onSendFailed(retryParams);
            else
                ResultDispatcher.onSendSucceeded();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
    }

    public List retryParams;
    public List postParams;

    final class Response
    {

        public final int getStatusCode()
        {
            return statusCode;
        }

        public final void markUnavailable()
        {
            statusCode = HttpStatus.SC_SERVICE_UNAVAILABLE;
        }

        private int statusCode;

        Response()
        {
        }
    }

}
