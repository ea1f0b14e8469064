/*
 * One listener, kept in a static field, is shared by every caller. Each setListener call replaces
 * the previous listener, and passing null clears it.
 */
package jp.co.dalrizo.fox.report;

import android.util.Log;

import java.util.List;

/**
 * Hands the outcome of each {@link PostTask} to the listener that the app registered.
 * With none registered the outcome is only logged.
 */
public final class ResultDispatcher
{

    public interface Listener
    {
        void onSendSucceeded();

        void onSendFailed(List retryParams);
    }

    /**
     * Static, so the listener stays registered until it is replaced, even after the object that
     * registered it is gone.
     */
    private static Listener listener;

    private ResultDispatcher()
    {
    }

    public static void setListener(Listener l)
    {
        listener = l;
    }

    public static void onSendSucceeded()
    {
        Log.i(ResultDispatcher.class.getCanonicalName(), "send succeeded");
        if(listener != null)
            listener.onSendSucceeded();
    }

    public static void onSendFailed(List retryParams)
    {
        Log.i(ResultDispatcher.class.getCanonicalName(), "send failed");
        if(listener != null)
            listener.onSendFailed(retryParams);
    }
}
