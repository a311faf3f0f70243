/*
 * Builds and caches one OkHttp-based PrestoClient per engine URL, shared process-wide through a
 * lazily created singleton. getCache checks the URL, looks it up in a concurrent map, and on a
 * miss builds a client from the config's properties and stores it. Building applies pool and
 * timeout overrides over fixed defaults and, when a keystore path and password are both given,
 * loads that keystore for client keys and trust. Because the key is the URL alone, a later config
 * with the same URL gets the first-built client and its own settings are not applied.
 */
package com.rallavex.bcs.db.engine.trino;

import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.trino.model.PrestoClient;
import com.google.common.collect.Maps;

import io.trino.jdbc.$internal.okhttp3.internal.tls.LegacyHostnameVerifier;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;

public class PrestoCacheAdaptor {

    /* 单个Presto引擎（按URL区分）只维护一个Presto客户端 */
    private final Map<String, PrestoClient> cache;

    private PrestoCacheAdaptor() {
        // Concurrent map so lookups and inserts from several threads do not corrupt it; entries
        // are never removed in this class.
        this.cache = Maps.newConcurrentMap();
    }

    private static final class SingleHolder {

        /**
         * The JVM initialises this holder class, and so the single instance, once, on the first
         * getInstance call.
         */
        static final PrestoCacheAdaptor single = new PrestoCacheAdaptor();
    }

    public static PrestoCacheAdaptor getInstance() {
        return SingleHolder.single;
    }

    public PrestoClient getCache(EngineConfig config) {
        if (null == config) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        // Throws ILLEGAL_ARGUMENT for a blank URL before any lookup.
        String key = buildKey(config);
        try {
            PrestoClient prestoClient = cache.get(key);
            // On a miss the client is built and then stored; if building throws, nothing is cached
            // and the next call tries again.
            if (null == prestoClient) {
                prestoClient = buildPrestoClient(config);
                cache.put(key, prestoClient);
            }
            return prestoClient;
        } catch (URISyntaxException e) {
            // Only an unparsable engine URL reaches here, raised by new URI when the client is
            // created; it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private PrestoClient buildPrestoClient(EngineConfig config) throws URISyntaxException {
        /* Connection baseline Config */
        int maxIdleConnections = 32;
        // Defaults: up to 32 idle pooled connections kept 10 minutes, 30 s to connect and 20 s for
        // each write and read.
        int keepAliveDuration = 10;
        int connectTimeout = 30;
        int writeTimeout = 20;
        int readTimeout = 20;
        boolean useSSL = false;
        String keyStorePath = "";
        String keyStorePassword = "";

        if (null != config.getProperties()) {
            // Each override is read only when present and is cast straight to int, so the stored
            // value must be an Integer; a Long or String fails with ClassCastException.
            if (null != config.getProperties().get(EngineConfigKey.MAX_IDLE_CONNECTIONS)) {
                maxIdleConnections = (int) config.getProperties().get(EngineConfigKey.MAX_IDLE_CONNECTIONS);
            }
            if (null != config.getProperties().get(EngineConfigKey.KEEP_ALIVE_DURATION)) {
                keepAliveDuration = (int) config.getProperties().get(EngineConfigKey.KEEP_ALIVE_DURATION);
            }
            if (null != config.getProperties().get(EngineConfigKey.CONNECT_TIME_OUT)) {
                connectTimeout = (int) config.getProperties().get(EngineConfigKey.CONNECT_TIME_OUT);
            }
            if (null != config.getProperties().get(EngineConfigKey.WRITE_TIME_OUT)) {
                writeTimeout = (int) config.getProperties().get(EngineConfigKey.WRITE_TIME_OUT);
            }
            if (null != config.getProperties().get(EngineConfigKey.READ_TIME_OUT)) {
                readTimeout = (int) config.getProperties().get(EngineConfigKey.READ_TIME_OUT);
            }
            if (null != config.getProperties().get(EngineConfigKey.KEY_STORE_PATH)) {
                keyStorePath = (String) config.getProperties().get(EngineConfigKey.KEY_STORE_PATH);
            }
            if (null != config.getProperties().get(EngineConfigKey.KEY_STORE_PASSWORD)) {
                keyStorePassword = (String) config.getProperties().get(EngineConfigKey.KEY_STORE_PASSWORD);
            }
        }

        // Keep-alive counts in minutes while the timeouts below count in seconds, so the defaults
        // give a 10-minute idle lifetime and a 30-second connect limit.
        ConnectionPool connectionPool =
                new ConnectionPool(maxIdleConnections, keepAliveDuration, TimeUnit.MINUTES);

        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS).readTimeout(readTimeout, TimeUnit.SECONDS)
                .connectionPool(connectionPool);

        // Without both keystore values the client stays plain and useSSL stays false; any failure
        // while loading the keystore is rethrown unchecked and no client is returned.
        if (StringUtils.isNotBlank(keyStorePath) && StringUtils.isNotBlank(keyStorePassword)) {
            try {
                buildSSL(builder, keyStorePath, keyStorePassword);
                useSSL = true;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // The engine URL is parsed only here, after the HTTP builder is fully set up.
        return new PrestoClient(builder.build(), new URI(config.getUrl()), useSSL);
    }

    /**
     * Loads one keystore and uses it both as the client's key material and as its trust store,
     * then installs the resulting TLS socket factory and trust manager on the builder.
     */
    private void buildSSL(OkHttpClient.Builder builder, String keyStorePath, String keyStorePassword)
            throws Exception {
        char[] keyManagerPassword = keyStorePassword.toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = Files.newInputStream(Paths.get(keyStorePath));
        keyStore.load(in, keyManagerPassword);
        // Runs before the factories are built, so an expired or not-yet-valid key certificate
        // stops setup early.
        validateCertificates(keyStore);

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, keyManagerPassword);
        KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // sslSocketFactory takes a single X509TrustManager, so any other result ends setup with a
        // message-less RuntimeException.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new RuntimeException();
        }
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
        builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        // Host names are checked by the verifier bundled inside the Trino JDBC driver's internal
        // OkHttp package.
        builder.hostnameVerifier(LegacyHostnameVerifier.INSTANCE);
    }

    /**
     * Checks dates only for entries holding a private key with an X.509 certificate;
     * trusted-certificate entries and other certificate types are skipped. checkValidity throws
     * when the current time falls outside the certificate's validity window, and that is rethrown
     * unchecked.
     */
    private static void validateCertificates(KeyStore keyStore) throws GeneralSecurityException {
        for (String alias : Collections.list(keyStore.aliases())) {
            if (!keyStore.isKeyEntry(alias)) {
                continue;
            }
            Certificate certificate = keyStore.getCertificate(alias);
            if (!(certificate instanceof X509Certificate)) {
                continue;
            }
            try {
                ((X509Certificate) certificate).checkValidity();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * URL作为缓存key
     */
    private String buildKey(EngineConfig config) {
        // The URL string is used exactly as given, so URLs differing only in case or a trailing
        // slash get separate clients.
        if (StringUtils.isBlank(config.getUrl())) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        return config.getUrl();
    }
}
