/*
 * Sends a request body on top of AsyncHttpRequest. Without files, the parent's connection is used
 * with output enabled and the payload string is written as it is. With files, a separate POST
 * connection is built and the body is written as multipart/form-data: first each name=value pair
 * of the payload as a text part, then each attachment as a file part, then the closing boundary.
 * getConnection and writeHttpContent both branch on haveFiles, so its answer must not change
 * between the two calls.
 */
package br.com.welronor.agendatellme.http.async;

import android.net.Uri;

import br.com.welronor.agendatellme.entities.AttachmentData;
import br.com.welronor.agendatellme.http.HttpRequestWithPayload;
import br.com.welronor.agendatellme.http.HttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public class AsyncHttpRequestWithContent extends AsyncHttpRequest {

    /**
     * Holds the same object as the parent's private request, typed so the payload and files can be
     * reached.
     */
    private HttpRequestWithPayload request;
    final String crlf = "\r\n";
    final String twoHyphens = "--";
    /**
     * Each part opens with "--*****" and the body ends with "--*****--", matching the boundary
     * named in the Content-Type header.
     */
    final String boundary = "*****";

    public AsyncHttpRequestWithContent(HttpRequestWithPayload request, HttpResponseHandler responseHandler) {
        super(request, responseHandler);
        this.request = request;
    }

    @Override
    protected HttpURLConnection getConnection() throws IOException {
        // The multipart path skips super.getConnection, so it gets none of the request's custom
        // headers, no fixed-length streaming and no call to configureHttpsUrlConnection.
        if (request.haveFiles()) {
            final URL url = new URL(request.getUrl());
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            configureMultipartConnection(urlConnection);
            return urlConnection;
        }
        HttpURLConnection connection = super.getConnection();
        // Without doOutput, getOutputStream in writeHttpContent would throw a ProtocolException.
        connection.setDoOutput(true);
        return connection;
    }

    private void configureMultipartConnection(HttpURLConnection urlConnection) {
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        try {
            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;" + "boundary=" + boundary);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void writeHttpContent(HttpURLConnection urlConnection) throws IOException {
        if (!request.haveFiles()) {
            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            try {
                writeStream(outputStream, request.getPayload());
            } finally {
                outputStream.close();
            }
        } else {
            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
            try {
                String queryData = request.getPayload();
                // A piece without '=' (an empty payload gives one) is no field and is skipped. The
                // values come URL-encoded and are sent decoded.
                String[] params = queryData.split("&");
                for (String param : params) {
                    int index = param.indexOf("=");
                    if (index < 0) continue;
                    // The split is at the first '=': "a=1&b=x%20y" gives part a with value 1 and
                    // part b with value "x y", and "k=a=b" gives k the value "a=b".
                    String name = param.substring(0, index);
                    String value = Uri.decode(param.substring(index+1));
                    outputStream.writeBytes(twoHyphens + boundary + crlf);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name +"\"" + crlf);
                    outputStream.writeBytes("Content-Type: text/plain; charset=ISO-8859-1" + crlf);
                    outputStream.writeBytes(crlf);
                    // writeBytes keeps only the low eight bits of each char, which fits the
                    // ISO-8859-1 label written above.
                    outputStream.writeBytes(value);
                    outputStream.writeBytes(crlf);
                    outputStream.flush();
                }
                for (Map.Entry<String, ArrayList<AttachmentData>> entry : request.getFiles().entrySet()) {
                    ArrayList<AttachmentData> fileData = entry.getValue();
                    for (AttachmentData data : fileData) {
                        // All attachments of one key share a part name; key "photos" gives
                        // "photos[]" for each of its files.
                        String attachmentName = entry.getKey() + "[]";
                        String contentType = "image/jpeg";
                        // Only the EXTERNAL_CONTENT_TYPE_IMAGE value maps to image/jpeg; any other
                        // value is sent as application/pdf.
                        if (!data.contentType.equals(AttachmentData.EXTERNAL_CONTENT_TYPE_IMAGE)) {
                            contentType = "application/pdf";
                        }
                        outputStream.writeBytes(twoHyphens + boundary + crlf);
                        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + data.fileName + "\"" + crlf);
                        outputStream.writeBytes("Content-Type: " + contentType + crlf);
                        outputStream.writeBytes(crlf);
                        outputStream.flush();
                        // Bytes already held in memory are used first; otherwise the file named by
                        // data.url is streamed.
                        if (data.bytesToSend != null) {
                            outputStream.write(data.bytesToSend);
                        } else {
                            writeBytes(outputStream, data.url);
                        }

                        outputStream.writeBytes(crlf);
                        outputStream.flush();
                    }
                }
                // The closing boundary is written once, after the parts of every key.
                outputStream.writeBytes(crlf);
                outputStream.flush();
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                outputStream.close();
            }
        }
    }

    /**
     * Copies the file at the path of the given URI into the part in 1024-byte chunks until read
     * returns -1; errors are printed, and the part keeps whatever was written before them.
     */
    private void writeBytes(DataOutputStream dos, String url) {
        try {
            Uri uri = Uri.parse(url);
            FileInputStream fileInputStream = new FileInputStream(new File(uri.getPath())); 
            int bytesRead;
            byte [] buffer = new byte[1024];
            while ((bytesRead = fileInputStream.read(buffer)) >= 0) {
                dos.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the payload in the platform default charset; an IOException is printed and not passed
     * on.
     */
    private void writeStream(OutputStream outputStream, String payload) {
        try {
            outputStream.write(payload.getBytes(Charset.defaultCharset()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
