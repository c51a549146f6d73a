/*
 * Builds a TLS SSLContext once per process whose trust managers come from an in-memory keystore
 * holding only the certificate in R.raw.server_cert, then installs its socket factory as the
 * default for every HttpsURLConnection. The method is synchronized and caches the context, so
 * later calls only reinstall the factory.
 */
package com.lanrotro.alarmremind.common;

import android.content.Context;

import com.lanrotro.alarmremind.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 信任程序自带的服务器证书（res/raw/server_cert.cer），供 HTTPS 请求使用
 */
public class SSLConnection {
    private static SSLContext sslContext;

    public static synchronized void trustServerCert(Context context) throws IOException {
        if (sslContext == null) try {
            InputStream is = context.getResources().openRawResource(R.raw.server_cert);
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(is);
            is.close();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so the bundled certificate becomes its
            // sole entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("server", certificate);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context1 = SSLContext.getInstance("TLS");
            context1.init(null, tmf.getTrustManagers(), null);
            sslContext = context1;
        } catch (GeneralSecurityException e) {
            // Certificate and provider errors are wrapped so callers handle a single IOException
            // type.
            throw new IOException(e);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }
}
