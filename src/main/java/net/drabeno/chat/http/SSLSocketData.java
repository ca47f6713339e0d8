/*
 * Holds an SSLSocketFactory together with the TrustManager array that goes with it, so both can be
 * passed around as one value; setters let either be replaced after construction.
 */
package net.drabeno.chat.http;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SSLSocketData {
    private SSLSocketFactory sslSocketFactory;
    private TrustManager[] trustManagers;

    public SSLSocketData(SSLSocketFactory sslSocketFactory, TrustManager[] trustManagers) {
        this.sslSocketFactory = sslSocketFactory;
        this.trustManagers = trustManagers;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }
}
