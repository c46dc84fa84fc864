/*
 * Shares one Apache DefaultHttpClient, backed by a pooling connection manager, and runs HttpSender
 * requests on reusable worker threads. execRequest records the sender and hands it to a
 * CThreadPool thread. execRequestShowProgress first shows a progress dialog for the context stored
 * by getDialogInstance, and dismissing that dialog cancels the sender. When a worker finishes the
 * sender that owns the dialog, it posts the dismissal to UnSerialVariable.HANDLER.
 */
package com.aldelin.sgcp.util.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class HttpFactory {
	/**
	 * 默认的SCHEME
	 */
    public static final String SCHEME = "http";

    public static final int INVALID_TAG = -100;
    
    private DefaultHttpClient mClient = null;
    
    /**
     * The instance is built eagerly on class load, which also loads HttpConfing and reads its host
     * and port.
     */
    private static HttpFactory mHttpFactory = new HttpFactory();
    
    private static WeakReference<Context> mContextRef;
    
    private static Dialog mProgressDialog = null;

    /**
     * Written by the caller in buildDialog and read by worker threads in their finally block,
     * hence volatile.
     */
    private static volatile HttpSender mDialogSender = null;
    
    private static PoolingClientConnectionManager mMutliConnManager = null;

    private ArrayList<HttpSender> mSenders = new ArrayList<HttpSender>();

    private HttpFactory() {
        // Must run before the client is built, because it assigns the manager passed to the
        // constructor.
        initPoolManager();
        mClient = new DefaultHttpClient(mMutliConnManager, getHttpParams());
    }

    public static HttpFactory getInstance() {
        return mHttpFactory;
    }

    public static HttpFactory getDialogInstance(Context ctx) {
        // A weak reference keeps the dialog's context from being held alive by this static field.
        mContextRef = new WeakReference<Context>(ctx);
        return mHttpFactory;
    }

    public static HttpFactory getBadmashInstance() {
        // Replaces the shared instance, so later getInstance calls return the new one, while
        // callers still holding the old reference keep its client.
        mHttpFactory = new HttpFactory();
        return mHttpFactory;
    }

    public DefaultHttpClient getHttpClient() {
        return mClient;
    }

    private void initPoolManager() {
        SchemeRegistry mScheme = new SchemeRegistry();
        mScheme.register(new Scheme(SCHEME, Integer.valueOf(HttpConfing.PORT),
                PlainSocketFactory.getSocketFactory()));
        mMutliConnManager = new PoolingClientConnectionManager();
        // Allows 100 connections in total and 50 per route by default, but only 20 to the
        // configured host and port.
        mMutliConnManager.setMaxTotal(100);
        mMutliConnManager.setDefaultMaxPerRoute(50);
        HttpHost localhost = new HttpHost(HttpConfing.HOST,
                Integer.valueOf(HttpConfing.PORT));
        mMutliConnManager.setMaxPerRoute(new HttpRoute(localhost), 20);
    }

    public void refreshHttpClicent() {
        // The old manager is shut down first, then a new pool and client are built from the
        // current HttpConfing values.
        mClient.getConnectionManager().shutdown();
        initPoolManager();
        mClient = new DefaultHttpClient(mMutliConnManager, getHttpParams());
    }
    
    public void execRequest (HttpSender httpSender) {
        mSenders.add(httpSender);
        CThreadPool.getThread().setRunner(httpSender);
    }
    
    public void execRequestShowProgress(HttpSender httpSender) {
        // If buildDialog declines, no new dialog is made, mDialogSender is unchanged, and the
        // request still runs.
        buildDialog(httpSender);
        showDialog();
        mSenders.add(httpSender);
        CThreadPool.getThread().setRunner(httpSender);
    }

    private boolean buildDialog(final HttpSender sender) {
        Context ctx = mContextRef == null ? null : mContextRef.get();
        if (ctx == null) {
            Debug.Log("You must call getDialogInstance() " +
                    "before execRequestShowProgress()");
            return false;
        }
        // Only one dialog at a time: while one is showing, the earlier sender stays the dialog
        // owner.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Debug.Log("Progress is showing, operation cancel");
            return false;
        }
        mProgressDialog = Utils.showProgressDialog(ctx);
        mDialogSender = sender;
        mProgressDialog.setCanceledOnTouchOutside(false);
        // This also fires when a worker dismisses the dialog after the request finishes, so cancel
        // is then called on a completed sender.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               sender.cancel();
            }  
        });
        return true;
    }

    private void showDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            try {
            	Debug.Log("Dialog Show");
                mProgressDialog.show();
            } catch (Exception e) {
                Debug.Log(e);
                // Dropping the reference on failure lets a later call build a fresh dialog.
                mProgressDialog = null;
            }
        }
    }
    
    /**
     * Worker threads post this, so the dismissal runs on the handler's thread instead of the
     * worker.
     */
    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
        }
    };
    
    private static void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Debug.Log(e);
            }
            mProgressDialog = null;
        }
    }

    public void close() {
        // Every sender recorded since the last close is cancelled, including finished ones.
        for (HttpSender s : mSenders) {
            s.cancel();
        }
        mSenders.clear();
    }
    
    /**
     * Worker thread that waits for a runner, runs it and then returns itself to the pool.
     */
    public static class CThreadPool extends Thread
	{
		/**
		 * Idle workers wait here; each worker adds itself back after running its runner.
		 */
		private static Vector<CThreadPool> m_pThreadPool = new Vector<CThreadPool>();
		private Runnable m_pRunner = null;
		
		public CThreadPool()
		{
			// Starts at once; run blocks in wait until setRunner supplies work, and either order
			// of the two calls works.
			start();
		}
		
		public static synchronized CThreadPool getThread()
		{
			if(m_pThreadPool.size() == 0)
			{
				return new CThreadPool();
			}
			else
			{
				CThreadPool pTemp = m_pThreadPool.elementAt(0);
				m_pThreadPool.removeElementAt(0);
				return pTemp;
			}
		}
		
		@Override
		public synchronized void run() {
			while(true) {
				if(m_pRunner == null) {
					{
						try {
							// Interrupts and other exceptions are ignored, and the loop re-checks
							// the runner.
							wait();
						}
						catch (Exception e1)
						{
						}
					}
				}
				else if(m_pRunner != null) {
					try {
						m_pRunner.run();
					} catch(Exception e1) {
                        e1.printStackTrace();
					} finally {
						// The ownership test has to come before m_pRunner is cleared.
						boolean ownsDialog = m_pRunner == mDialogSender;
						m_pRunner = null;
						m_pThreadPool.addElement(this);
						if (ownsDialog) {
							UnSerialVariable.HANDLER.post(mRunnable);
						}
					}
				}
			}
		}
		
		public synchronized void setRunner(Runnable pRunner){
			// If run is not waiting yet, it finds the non-null runner on its next loop pass.
			m_pRunner = pRunner;
			notify();
		}
	}
	
	private HttpParams getHttpParams() {
		HttpParams hParams = new BasicHttpParams();
		hParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		hParams.setParameter("http.protocol.content-charset", "utf-8");
		// Timeouts come from HttpConfing resources, and HttpClient reads these parameters as
		// milliseconds.
		hParams.setParameter("http.connection.timeout",HttpConfing.CONNECT_TIME_OUT);
		hParams.setParameter("http.socket.timeout", HttpConfing.SO_TIME_OUT);
		HttpClientParams.setCookiePolicy(hParams, "compatibility");
		return hParams;
	}
}
