/*
 * Hands out lazily created Retrofit interfaces, one per backend service, each cached in its own
 * static field and reused on later calls. Every client has the same shape: RxJava2 calls
 * subscribed on the io scheduler, Gson conversion, basic HTTP logging and no automatic retry on
 * connection failure. All clients except those from getApiClient and getZenApiClient pin TLS to a
 * certificate read from the app's assets through getSSLSocketData, and they add the app's own
 * interceptor. Each base URL is read only when its client is first built, so init or any change to
 * the URL fields must happen before that first call.
 */
package net.drabeno.chat.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIClient {

    public static final boolean IS_STAGING = true;

    /**
     * Read once when the class loads, so a later change of the device locale is not reflected
     * here.
     */
    public static String LANG = Locale.getDefault().getLanguage();
    public static final String SOURCE = "Android";
    public static String URL_DRABENO_NET = "https://www.chatsite.example/";
    public static String URL_ZENDESK_COM = "https://support.helpdesk.example/";
    public static String API_ACCOUNT_URL = "https://account-live.backend.example/";
    public static String API_SITE_PROD_URL = "https://website-live.backend.example/";
    public static String API_REGISTER_URL = "https://registration-live.backend.example/";
    public static String API_PROFILE_URL = "https://profile-live.backend.example/";
    public static String API_CHATTER_URL = "https://chatter-live.backend.example/";
    public static String API_FEATURES_URL = "https://feature-live.backend.example/";
    public static String API_MEDIA_URL = "https://media-live.backend.example/";
    public static String API_MEDIA_LOAD_URL = "https://media-live-r.chatsite.example/";
    public static String API_COMMS_URL = "https://comms-live.backend.example/";
    public static String API_BILLING_URL = "https://billing-live.backend.example/";
    public static final int ENV_LOCAL = 1;
    public static final int ENV_STAGING = 2;
    public static final int ENV_LIVE = 3;

    public static final String CHAT_COOKIE = ".AspNet.ExternalCookie";
    public static final String SESSION_ID = "gdar_login";

    private static ApiClientInterface apiClientInterface;
    private static ApiClientInterface apiRegisterClientInterface;
    private static ApiClientInterface apiAccountClientInterface;
    private static ApiClientInterface apiProfileClientInterface;
    private static ApiClientInterface apiFeaturesClientInterface;
    private static ApiClientInterface apiMediaClientInterface;
    private static ApiClientInterface apiCommsClientInterface;
    private static ApiClientInterface apiBillingClientInterface;
    private static ApiClientInterface apiChatterClientInterface;
    private static ApiClientInterface apiZenClientInterface;
    /**
     * Cached result of getDrabenoSSLSocketFactory, shared by every pinned client; it stays null
     * until the first pinned client is requested.
     */
    private static SSLSocketData mSSLSocketData = null;

    /**
     * Rebuilds the cache whenever it is null or either of its parts is null, so a failed earlier
     * attempt is retried on the next call instead of staying cached; the result can still be null
     * if loading fails again.
     */
    public static SSLSocketData getSSLSocketData(final Context context) {
        if(mSSLSocketData==null || mSSLSocketData.getSslSocketFactory() == null ||  mSSLSocketData.getTrustManagers() == null )
            mSSLSocketData = getDrabenoSSLSocketFactory(context);
        return mSSLSocketData;
    }

    // Builds a socket factory that trusts the certificate bundled in the assets
    public static SSLSocketData getDrabenoSSLSocketFactory(final Context context){
        SSLSocketData sslData = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The stream is closed in the finally block even when parsing throws;
            // generateCertificate reads the first certificate in the stream.
            InputStream caInput = new BufferedInputStream(context.getAssets().open("wwwgaydarnet.crt"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust managers built from this store accept only server chains that lead to the one
            // stored certificate, not the system's default roots.
            trustManagerFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Null key managers means no client certificate is offered; null randomness lets the
            // provider choose its default source.
            sslContext.init(null, trustManagers, null);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            // Both the factory and the trust managers are kept because OkHttp's sslSocketFactory
            // call takes the X509TrustManager alongside the factory.
            sslData = new SSLSocketData(socketFactory, trustManagers);

        }  catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslData;
    }

    /**
     * Sets every service URL except URL_ZENDESK_COM to the same live values the fields start with;
     * this affects only clients not yet created, because each getter reads its URL once.
     */
    public static void init() {
        URL_DRABENO_NET = "https://www.chatsite.example/";
        API_SITE_PROD_URL = "https://website-live.backend.example/";
        API_REGISTER_URL = "https://registration-live.backend.example/";
        API_ACCOUNT_URL = "https://account-live.backend.example/";
        API_PROFILE_URL = "https://profile-live.backend.example/";
        API_CHATTER_URL = "https://chatter-live.backend.example/";
        API_FEATURES_URL = "https://feature-live.backend.example/";
        API_MEDIA_URL = "https://media-live.backend.example/";
        API_MEDIA_LOAD_URL = "https://media-live-r.chatsite.example/";
        API_COMMS_URL = "https://comms-live.backend.example/";
        API_BILLING_URL = "https://billing-live.backend.example/";
    }

    /**
     * Builds the main site client on the first call; unlike the service clients, it uses the
     * platform's default trust and not the app's interceptor.
     */
    public static ApiClientInterface getApiClient(final Context context) {
        if (apiClientInterface == null) {
            // Calls made through the returned interface subscribe on the io scheduler by default,
            // so callers do not need subscribeOn to keep network work off the main thread.
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BASIC logs only the request line and the response status line with its timing and
            // size, not headers or bodies; as a network interceptor it sees requests after
            // application interceptors have changed them.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // Retry on connection failure is off, so a dropped connection reaches the caller as an
            // error and OkHttp does not quietly retry it.
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .addNetworkInterceptor(logging)
                    .addInterceptor(chain -> chain.proceed(chain.request()))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_SITE_PROD_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            // The interface is stored before it is returned, so later calls skip all setup and get
            // this same instance.
            apiClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiClientInterface;
    }

    public static ApiClientInterface getRegisterApiClient(final Context context) {
        if (apiRegisterClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // The pinned socket data is shared by all service clients and is built only once, as
            // long as it stays complete.
            final SSLSocketData sslData = APIClient.getSSLSocketData(context);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .sslSocketFactory(sslData.getSslSocketFactory(), (X509TrustManager) sslData.getTrustManagers()[0])
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new DrabenoInterceptor(context))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_REGISTER_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiRegisterClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiRegisterClientInterface;
    }

    /**
     * Built like the register client but with only the Gson converter, so a String response has to
     * be a JSON string and is not taken as raw text.
     */
    public static ApiClientInterface getAccountApiClient(final Context context) {
        if (apiAccountClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            final SSLSocketData sslData = APIClient.getSSLSocketData(context);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .sslSocketFactory(sslData.getSslSocketFactory(), (X509TrustManager) sslData.getTrustManagers()[0])
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new DrabenoInterceptor(context))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_ACCOUNT_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiAccountClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiAccountClientInterface;
    }

    /**
     * Same as the account client except for the base URL; a change to one of these builders
     * usually has to be repeated in all the others.
     */
    public static ApiClientInterface getProfileApiClient(final Context context) {
        if (apiProfileClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            final SSLSocketData sslData = APIClient.getSSLSocketData(context);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .sslSocketFactory(sslData.getSslSocketFactory(), (X509TrustManager) sslData.getTrustManagers()[0])
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new DrabenoInterceptor(context))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_PROFILE_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiProfileClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiProfileClientInterface;
    }

    /**
     * Built like the account client; API_FEATURES_URL is captured here once and never read again
     * for this client.
     */
    public static ApiClientInterface getFeaturesApiClient(final Context context) {
        if (apiFeaturesClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            final SSLSocketData sslData = APIClient.getSSLSocketData(context);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .sslSocketFactory(sslData.getSslSocketFactory(), (X509TrustManager) sslData.getTrustManagers()[0])
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new DrabenoInterceptor(context))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_FEATURES_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiFeaturesClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiFeaturesClientInterface;
    }

    /**
     * Built like the account client; API_MEDIA_URL is captured once, so a later change to it does
     * not reach this client.
     */
    public static ApiClientInterface getMediaApiClient(final Context context) {
        if (apiMediaClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            final SSLSocketData sslData = APIClient.getSSLSocketData(context);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .sslSocketFactory(sslData.getSslSocketFactory(), (X509TrustManager) sslData.getTrustManagers()[0])
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new DrabenoInterceptor(context))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_MEDIA_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiMediaClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiMediaClientInterface;
    }

    /**
     * Built like the account client; API_COMMS_URL is read only on the first call.
     */
    public static ApiClientInterface getCommsApiClient(final Context context) {
        if (apiCommsClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            final SSLSocketData sslData = APIClient.getSSLSocketData(context);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .sslSocketFactory(sslData.getSslSocketFactory(), (X509TrustManager) sslData.getTrustManagers()[0])
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new DrabenoInterceptor(context))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_COMMS_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiCommsClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiCommsClientInterface;
    }

    /**
     * Built like the account client; API_BILLING_URL is read only on the first call.
     */
    public static ApiClientInterface getBillingApiClient(final Context context) {
        if (apiBillingClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            final SSLSocketData sslData = APIClient.getSSLSocketData(context);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .sslSocketFactory(sslData.getSslSocketFactory(), (X509TrustManager) sslData.getTrustManagers()[0])
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new DrabenoInterceptor(context))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_BILLING_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiBillingClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiBillingClientInterface;
    }


    /**
     * Built like the account client; API_CHATTER_URL is read only on the first call.
     */
    public static ApiClientInterface getChatterApiClient(final Context context) {
        if (apiChatterClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            final SSLSocketData sslData = APIClient.getSSLSocketData(context);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .sslSocketFactory(sslData.getSslSocketFactory(), (X509TrustManager) sslData.getTrustManagers()[0])
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new DrabenoInterceptor(context))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_CHATTER_URL)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiChatterClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiChatterClientInterface;
    }

    /**
     * The credentials are used only when the client is first built; later calls with a different
     * email or pwdOrToken get the cached client holding the first pair. This client takes no
     * context and uses default trust, with an interceptor built from the credentials instead of
     * the app's own.
     */
    public static ApiClientInterface getZenApiClient(final String email, final String pwdOrToken) {
        if (apiZenClientInterface == null) {
            RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());
            Gson gson = new GsonBuilder().create();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new ZendeskInterceptor(email, pwdOrToken))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(URL_ZENDESK_COM)
                    .client(okHttpClient)
                    .addCallAdapterFactory(adapterFactory)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            apiZenClientInterface = retrofit.create(ApiClientInterface.class);
        }
        return apiZenClientInterface;
    }
}
