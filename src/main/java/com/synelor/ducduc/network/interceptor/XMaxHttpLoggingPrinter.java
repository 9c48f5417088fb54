/*
 * Writes a readable log of one HTTP exchange through XMaxLog: the request line, headers and body,
 * then the response URL, elapsed time, status, headers and body. A body is shown only when
 * bodyEncoded finds no content encoding and isPlaintext finds that a sample of its bytes looks
 * like text. A static flag shared by every caller switches all output on or off. Any exception
 * during printing is caught and its stack trace printed.
 */
package com.synelor.ducduc.network.interceptor;

import com.synelor.ducduc.utils.XMaxLog;

import java.io.EOFException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class XMaxHttpLoggingPrinter {
    public static final String TAG = "XMaxHttpClient";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Static and unsynchronized, so it is shared by every caller and thread; when false,
     * printHttpRequest returns without logging anything.
     */
    private static boolean isEnable = true;


    public static void setEnable(boolean enable) {
        isEnable = enable;
    }

    public static void printHttpRequest(Request request,
                                        Response response,
                                        Interceptor.Chain chain,
                                        long startNs) {
        if (isEnable) {
            try {
                // Measured after the response has arrived, so it covers the network call plus
                // anything that ran before printing; a startNs taken 1,500,000 ns earlier logs as
                // 1 ms.
                long innerTookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
                ResponseBody responseBody = response.body();
                // Read before the body is buffered; -1 means unknown, and only a value of exactly
                // 0 later suppresses the body text.
                long contentLength = responseBody.contentLength();
                XMaxLog.i(TAG, "");
                XMaxLog.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 网络请求 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                RequestBody requestBody = request.body();
                boolean hasRequestBody = requestBody != null;
                Connection connection = chain.connection();
                // Without a connection, HTTP/1.1 is assumed for the printed request line.
                Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
                XMaxLog.d(TAG, "Request");
                String requestStartMessage = request.method() + ' ' + request.url() + ' ' + protocol;
                if (hasRequestBody) {
                    requestStartMessage = requestStartMessage + " (" + requestBody.contentLength() + "-byte body)";
                }
                XMaxLog.i(TAG, requestStartMessage);
                if (hasRequestBody) {
                    if (requestBody.contentType() != null) {
                        XMaxLog.i(TAG, "Content-Type: " + requestBody.contentType());
                    }
                    if (requestBody.contentLength() != -1L) {
                        XMaxLog.i(TAG, "Content-Length: " + requestBody.contentLength());
                    }
                }
                Headers headers = request.headers();
                int i = 0;
                for (int count = headers.size(); i < count; ++i) {
                    String name = headers.name(i);
                    // Content-Type and Content-Length, in any letter case, are left out here
                    // because the body's own values were printed above.
                    if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                        XMaxLog.i(TAG, name + ": " + headers.value(i));
                    }
                }
                if (hasRequestBody) {
                    if (bodyEncoded(request.headers())) {
                        XMaxLog.i(TAG, request.method() + " (encoded body omitted)");
                    } else {
                        // The request body is written again into a fresh in-memory buffer so it
                        // can be read as text; the charset stays UTF-8 unless the content type
                        // names another.
                        Buffer buffer = new Buffer();
                        requestBody.writeTo(buffer);
                        Charset charset = UTF8;
                        MediaType contentType = requestBody.contentType();
                        if (contentType != null) {
                            charset = contentType.charset(UTF8);
                        }
                        XMaxLog.i(TAG, "");
                        if (isPlaintext(buffer)) {
                            XMaxLog.i(TAG, buffer.readString(charset));
                            XMaxLog.i(TAG, request.method() + " (" + requestBody.contentLength() + "-byte body)");
                        } else {
                            XMaxLog.i(TAG, request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                        }
                    }
                }
                XMaxLog.i(TAG, "");
                XMaxLog.d(TAG, "Response");
                XMaxLog.i(TAG, response.request().url() + " (" + innerTookMs + "ms)");
                XMaxLog.i(TAG, "Status Code: " + response.code());
                headers = response.headers();
                int count = headers.size();
                for (i = 0; i < count; ++i) {
                    XMaxLog.i(TAG, headers.name(i) + ": " + headers.value(i));
                }
                // HttpHeaders.hasBody decides from the method and status whether a body is
                // expected; for example, a HEAD request or a 204 status logs no body section.
                if (HttpHeaders.hasBody(response)) {
                    if (bodyEncoded(response.headers())) {
                        XMaxLog.i(TAG, "END HTTP (encoded body omitted)");
                    } else {
                        BufferedSource source = responseBody.source();
                        // Asking for Long.MAX_VALUE bytes makes the source load the whole body
                        // into its buffer, stopping at end of stream, so it can be inspected while
                        // leaving it unread for the caller.
                        source.request(Long.MAX_VALUE);
                        Buffer buffer = source.buffer();
                        Charset charset = UTF8;
                        MediaType contentType = responseBody.contentType();
                        if (contentType != null) {
                            try {
                                charset = contentType.charset(UTF8);
                            } catch (UnsupportedCharsetException e) {
                                XMaxLog.i(TAG, "");
                                XMaxLog.i(TAG, "Couldn't decode the response body; charset is likely malformed.");
                                // An unknown charset ends the whole printout here, after the
                                // headers but before the body text and the END line.
                                return;
                            }
                        }
                        if (!isPlaintext(buffer)) {
                            XMaxLog.i(TAG, "");
                            XMaxLog.i(TAG, "(binary " + buffer.size() + "-byte body omitted)");
                        } else {
                            // A declared length of 0 skips the text, but an unknown length of -1
                            // still prints it.
                            if (contentLength != 0L) {
                                XMaxLog.i(TAG, "");
                                // clone() reads a copy, so the buffered body stays available to
                                // the caller; every run of whitespace is removed, so { "a": 1 }
                                // logs as {"a":1}, including spaces inside string values.
                                XMaxLog.printLongLog(TAG, buffer.clone().readString(charset).replaceAll("\\s+", ""));
                            }
                            XMaxLog.i(TAG, "END HTTP (" + buffer.size() + "-byte body)");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies at most the first 64 bytes into a separate buffer, leaving the original unread, and
     * decodes up to 16 UTF-8 code points from it. Any control character that is not whitespace
     * marks the data as binary, and an empty buffer counts as text.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // A 10-byte body is sampled whole; a 1,000-byte body is sampled to 64 bytes.
            long byteCount = buffer.size() < 64L ? buffer.size() : 64L;
            buffer.copyTo(prefix, 0L, byteCount);

            for(int i = 0; i < 16 && !prefix.exhausted(); ++i) {
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * A missing Content-Encoding header, or the value identity in any letter case, means the body
     * is plain; any other value, such as gzip, counts as encoded and the body is not printed.
     */
    private static boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
