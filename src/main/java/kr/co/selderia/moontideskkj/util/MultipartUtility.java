package kr.co.selderia.moontideskkj.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MultipartUtility {

    private final String boundary;
    private HttpURLConnection connection;
    private OutputStream outputStream;
    private PrintWriter writer;
    private String charset;

    /**
     * This constructor initializes a new HTTP POST request with content type is set to multipart/form-data
     *
     * @param url
     * @param charset
     * @throws IOException
     */
    public MultipartUtility(String url, String charset) throws IOException {
        this.charset = charset;

        // The boundary separates the parts in the body and has to match the one sent in the
        // Content-Type header below.
        boundary = "===" + System.currentTimeMillis() + "===";

        URL serverUrl = new URL(url);
        connection = (HttpURLConnection) serverUrl.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // Request properties have to be set before getOutputStream() connects. Once the connection
        // is open, HttpURLConnection rejects further header changes.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Opening the output stream connects. Because doOutput is true, the request goes out as
        // POST.
        outputStream = connection.getOutputStream();
        // Autoflush only fires on println/printf/format, not append. That is why each add method
        // calls flush() itself.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();

        // Part layout: delimiter line, headers, blank line, raw file bytes, CRLF.
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("Content-Type: " + contentType).append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        // Headers go through the writer and the file goes straight to outputStream. Flushing here
        // keeps the headers ahead of the file bytes on the wire.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[1024 << 2];
        int bytesRead = -1;
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // This CRLF ends the file content before the next delimiter.
        writer.append("\r\n");
        writer.flush();
    }

    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
        writer.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
        writer.append("\r\n");
        writer.append(value).append("\r\n");
        writer.flush();
    }

    /**
     * Sets a request header, not body text. The constructor has already connected, so
     * HttpURLConnection refuses it with an IllegalStateException.
     */
    public void addHeaderField(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return a list of Strings as response in case the server returned
     * status OK, otherwise an exception is thrown.
     * @throws IOException
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();

        // The closing delimiter "--boundary--" tells the server no parts follow. close() sends it
        // and must happen before the response is read. Each part already ends with the CRLF that
        // opens this delimiter.
        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();

        // checks server's status code first
        int status = connection.getResponseCode();
        // Only 200 counts as success. Every other status, 201 included, disconnects and then
        // throws.
        if (status == HttpURLConnection.HTTP_OK) {
            // Response lines are decoded with the request charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
            connection.disconnect();
        } else {
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }

        return response;
    }
}
