/*
 * Wraps the platform's default X509 trust manager so certificate checks follow the system trust
 * store. The constructor asks the default TrustManagerFactory for its managers and keeps the first
 * X509TrustManager. The accepted-issuers, client and server checks all forward straight to it.
 */
package com.dravaria.link.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;

    public SystemTrustManager() throws KeyStoreException, NoSuchAlgorithmException {    
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); 
        // A null KeyStore makes the factory load the platform's default trust anchors.
        factory.init((KeyStore) null);   
        TrustManager[] trustManagers = factory.getTrustManagers();   
        X509TrustManager found = null;
        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                found = (X509TrustManager) trustManagers[i];
                break;
            }
        }
        // With no X509 manager there is nothing to delegate to, so construction fails here instead
        // of leaving a null field that would throw on the first check.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        this.defaultTrustManager = found;
    }  

    @Override    
    public final X509Certificate[] getAcceptedIssuers() {    
        return defaultTrustManager.getAcceptedIssuers();    
    }    

    @Override 
    public final void checkClientTrusted(X509Certificate[] chain,String authType) throws CertificateException {    
        defaultTrustManager.checkClientTrusted(chain, authType);
    }    

    @Override    
    public final void checkServerTrusted(X509Certificate[] chain,String authType) throws CertificateException{    
        // A CertificateException from the delegate propagates unchanged, so a server chain the
        // system does not trust ends the handshake.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }    

}
