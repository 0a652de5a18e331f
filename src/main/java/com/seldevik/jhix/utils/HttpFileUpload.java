/*
 * Uploads one file with a description as a multipart/form-data POST and keeps the reply body. The
 * constructor only parses the URL; Send_Now opens the connection, writes the two parts and the
 * closing boundary, then reads the status and the body. Each call opens its own connection and
 * overwrites responseString, so one instance can send more than once.
 */
package com.seldevik.jhix.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Envia um arquivo ao servidor num POST multipart/form-data: uma parte de texto com a descrição
 * e uma parte com o arquivo. A resposta do servidor fica em responseString.
 */
public class HttpFileUpload {

    private final static String LINE_END = "\r\n";
    private final static String TWO_HYPHENS = "--";
    /**
     * The boundary must not occur inside the description or the file bytes, because the receiver
     * splits the body on it.
     */
    private final static String BOUNDARY = "*****jhixUploadBoundary*****";

    private final URL connectURL;
    private final String fileName;
    private final String description;

    /**
     * Empty until Send_Now gets a reply. After an HTTP error it holds the error body, which also
     * appears in the thrown exception's message.
     */
    public String responseString = "";

    public HttpFileUpload(String urlString, String fileName, String description) throws IOException {
        this.connectURL = new URL(urlString);
        this.fileName = fileName;
        this.description = description;
    }

    /**
     * Sends the parts "description" (text) and "file" (filename=fileName), in that order, and
     * closes the given stream. The reply body, or the error body on an HTTP error, goes to
     * responseString; an HTTP error also throws.
     */
    public void Send_Now(FileInputStream fileInputStream) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Allows 30 s to connect and 60 s between reads of the reply. Either timeout throws,
            // and the finally block still closes the stream and the connection.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            dos.write((TWO_HYPHENS + BOUNDARY + LINE_END).getBytes(StandardCharsets.UTF_8));
            dos.write(("Content-Disposition: form-data; name=\"description\"" + LINE_END).getBytes(StandardCharsets.UTF_8));
            // The blank line separates the part's headers from its value, as multipart requires;
            // the trailing CRLF comes before the next boundary line.
            dos.write((LINE_END + description + LINE_END).getBytes(StandardCharsets.UTF_8));

            dos.write((TWO_HYPHENS + BOUNDARY + LINE_END).getBytes(StandardCharsets.UTF_8));
            dos.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END).getBytes(StandardCharsets.UTF_8));
            dos.write(("Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));

            byte[] buffer = new byte[8192];
            int bytesRead;
            // Copies the file in 8 KB chunks, and read returns -1 at the end of the file. A short
            // last read writes only bytesRead bytes: a 10000-byte file goes out as 8192 bytes and
            // then 1808.
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                dos.write(buffer, 0, bytesRead);
            }
            // The closing delimiter adds two hyphens after the boundary; without it the receiver
            // cannot find the end of the last part.
            dos.write((LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END).getBytes(StandardCharsets.UTF_8));
            dos.flush();
            dos.close();

            int responseCode = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream for status 400 and above, so the error
            // stream is read instead. That stream can be null, which leaves responseString empty.
            InputStream is = (responseCode >= 400) ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (is != null) {
                while ((bytesRead = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                is.close();
            }
            responseString = new String(bos.toByteArray(), StandardCharsets.UTF_8);

            if (responseCode >= 400) {
                throw new IOException("HTTP " + responseCode + ": " + responseString);
            }
        } finally {
            // The caller's stream is closed here on every path, so it cannot be reused after
            // Send_Now.
            fileInputStream.close();
            conn.disconnect();
        }
    }
}
