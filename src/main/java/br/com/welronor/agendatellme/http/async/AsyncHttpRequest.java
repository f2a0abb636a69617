/*
 * Runs one HTTP request on an AsyncTask and reports the outcome to an HttpResponseHandler.
 * onPreExecute calls notifyStart on the main thread. doInBackground opens and configures the
 * connection through getConnection and lets the writeHttpContent hook send a body. It then keeps
 * the status code, response bytes and Set-Cookie values in fields. onPostExecute reads those
 * fields back on the main thread and calls notifySuccess or notifyFailure, then notifyFinish. On
 * API level 25 and below, the process-wide default HTTPS socket factory is first replaced by one
 * that trusts an embedded root certificate along with the system's accepted issuers.
 */
package br.com.welronor.agendatellme.http.async;

import android.os.AsyncTask;
import android.os.Build;

import br.com.welronor.agendatellme.http.HttpRequest;
import br.com.welronor.agendatellme.http.HttpResponseHandler;
import br.com.welronor.agendatellme.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AsyncHttpRequest extends AsyncTask<String, Void, byte[]> {
	static final String DEBUG_TAG = "AsyncHttpRequest";
	private HttpRequest request;
	private final HttpResponseHandler responseHandler;
	/**
	 * Stays 0 when no status was ever read, which isSuccess treats as a failure.
	 */
	private int httpResponseCode;
	/**
	 * The IOException from the background work, handed to notifyFailure; it stays null when the
	 * exchange completed without one.
	 */
	private IOException throwable = null;
	static final String COOKIES_HEADER = "Set-Cookie";
	/**
	 * Values of the Set-Cookie headers, set only when reading the body did not throw; null if the
	 * response carried none.
	 */
	private List<String> cookiesHeader;

	/**
	 * 60 000 ms, used for both the connect timeout and the read timeout.
	 */
	protected static final int CONNECTION_TIMEOUT = 60 * 1000;

    public AsyncHttpRequest(HttpRequest request, HttpResponseHandler responseHandler) {
        this.request = request;
        this.responseHandler = responseHandler;
    }
    
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	responseHandler.notifyStart();
    }

    @Override
    protected byte[] doInBackground(String... urls) {
        // Starts empty, so a failure before any body is read still hands back an array.
        byte[] byteArray = new byte[0];
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = getConnection();
            urlConnection.connect();
            // The body is written after connect and before getResponseCode, because asking for the
            // status completes the request and no output can follow it.
            writeHttpContent(urlConnection);
            httpResponseCode = urlConnection.getResponseCode();

            // HttpURLConnection throws an IOException here for a status of 400 or above, so error
            // bodies are read from the error stream in the catch block instead.
            byteArray = IOUtils.readBytes(urlConnection.getInputStream());

            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            cookiesHeader = headerFields.get(COOKIES_HEADER);

        } catch (IOException e) {
            this.throwable = e;
            // If getConnection itself threw, there is no connection to read an error from.
            if (urlConnection != null) {
                InputStream err = urlConnection.getErrorStream();
                try {
                    // When a response did arrive, this returns its real status, so a 404 reaches
                    // the handler as 404 with its error body; if none arrived it throws again,
                    // leaving the code at 0 and the body empty.
                    httpResponseCode = urlConnection.getResponseCode();
                    byteArray = IOUtils.readBytes(err);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (urlConnection != null) {
                // Runs on success and failure alike, and only after the body has been read.
                urlConnection.disconnect();
            }
        }

        return byteArray;
    }

    protected HttpURLConnection getConnection() throws IOException {
        final URL url = new URL(request.getUrl());
        // The default socket factory must be set before the connection is created, which takes it.
        configureHttpsUrlConnection();
        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // This is a static switch that applies to every HttpURLConnection the process creates
        // afterwards, not just this one.
        HttpURLConnection.setFollowRedirects(false);

        // Read from the stream
        urlConnection.setDoInput(true);
        urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setRequestMethod(request.getMethod());
        // Fixed-length streaming requires writeHttpContent to write exactly getContentLength()
        // bytes. If it writes a different count, the request fails with an IOException. A request
        // without a body is not streamed: the JVM's connection would then demand one.
        if (request.getContentLength() > 0)
            urlConnection.setFixedLengthStreamingMode(request.getContentLength());
        // This is set before the custom headers, so a Content-Type entry in request.getHeaders()
        // replaces this default.
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        return urlConnection;
    }

	public void configureHttpsUrlConnection() {
		// Only devices at API level 25 or below get the custom trust setup; newer ones keep the
		// platform default.
		if (Build.VERSION.SDK_INT <= 25) {
			TrustManagerFactory tmf = null;
			try {
				tmf = getTrustManagerFactory();
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, tmf.getTrustManagers(), null);
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			} catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | IOException | CertificateException e) {
				// On any failure the default socket factory is left as it was, and the request
				// goes on with it.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a trust manager factory whose key store holds the embedded certificate plus a copy of
	 * every issuer the system default trust manager accepts, so a chain ending at either one is
	 * accepted.
	 */
	public TrustManagerFactory getTrustManagerFactory() throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException {
		String data = "-----BEGIN CERTIFICATE-----\n" +
				"MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw\n" +
				"TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh\n" +
				"cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4\n" +
				"WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu\n" +
				"ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY\n" +
				"MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc\n" +
				"h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+\n" +
				"0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U\n" +
				"A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW\n" +
				"T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH\n" +
				"B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC\n" +
				"B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv\n" +
				"KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn\n" +
				"OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn\n" +
				"jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw\n" +
				"qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI\n" +
				"rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV\n" +
				"HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq\n" +
				"hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL\n" +
				"ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ\n" +
				"3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK\n" +
				"NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5\n" +
				"ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur\n" +
				"TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC\n" +
				"jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc\n" +
				"oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq\n" +
				"4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA\n" +
				"mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d\n" +
				"emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=\n" +
				"-----END CERTIFICATE-----";
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
		Certificate letsEncrypt = cf.generateCertificate(inputStream);

		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with nulls creates an empty in-memory store; setCertificateEntry fails on a
		// store that was never loaded.
		trustStore.load(null, null);
		trustStore.setCertificateEntry("isrg_root", letsEncrypt);

		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Initialising with a null key store makes this factory use the system's default trust
		// anchors, whose issuers are copied below.
		tmf.init((KeyStore) null);
		// Only the first trust manager is read, and it must be an X509TrustManager or the cast
		// throws.
		X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
		int index = 0;
    	for (X509Certificate certificate : trustManager.getAcceptedIssuers()) {
    		// System issuers get the aliases "0", "1" and so on, which cannot clash with
    		// "isrg_root".
    		trustStore.setCertificateEntry(Integer.toString(index), certificate);
    		index++;
		}

		tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		return tmf;
	}

    /**
     * Hook for subclasses that send a request body; the base request sends none.
     */
    protected void writeHttpContent(HttpURLConnection urlConnection) throws IOException {
    }
    
    @Override
    protected void onPostExecute(final byte[] result) {
    	// A cancelled task calls no handler method at all, not even notifyFinish.
    	if (isCancelled()) {
    		return;
    	}
        byte[] finalResult = result;
    	// A null result is replaced by an empty array, so the handler always receives an array.
    	if (finalResult == null) {
    		finalResult = new byte[0];
    	}
    	// A 2xx status goes to notifySuccess with the cookies; anything else, including 0 after a
    	// connection failure, goes to notifyFailure with the stored exception.
    	if (isSuccess(httpResponseCode)) {
    		responseHandler.notifySuccess(httpResponseCode, finalResult, cookiesHeader);
    	} else {
    		responseHandler.notifyFailure(httpResponseCode, finalResult, this.throwable);
		}
    	// notifyFinish runs after either outcome.
    	responseHandler.notifyFinish();
    }

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	protected boolean isSuccess(int code) {
		// The range is half-open: 200 and 299 pass, while 300 does not.
		return 200 <= code && code < 300;
	}
}
