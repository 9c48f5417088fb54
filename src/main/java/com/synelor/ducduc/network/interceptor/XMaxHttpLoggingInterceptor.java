/*
 * Times each OkHttp call from before it is sent, hands the request and the finished response to
 * XMaxHttpLoggingPrinter, and returns the response as received. A failure while printing is logged
 * as an error with the URL and message instead of being thrown.
 */
package com.synelor.ducduc.network.interceptor;

import com.synelor.ducduc.utils.XMaxLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class XMaxHttpLoggingInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    long startNs = System.nanoTime();
    Request request = chain.request();
    Response response = chain.proceed(request);
    // Only the printing step is guarded; an IOException from proceed still reaches the caller.
    try {
      XMaxHttpLoggingPrinter.printHttpRequest(request, response, chain, startNs);
    } catch (Exception e) {
      XMaxLog.e(XMaxHttpLoggingPrinter.TAG, "********************************** Http 请求异常 **********************************");
      XMaxLog.e(XMaxHttpLoggingPrinter.TAG, "url: " + request.url());
      XMaxLog.e(XMaxHttpLoggingPrinter.TAG, "exception: ");
      XMaxLog.e(XMaxHttpLoggingPrinter.TAG, e.getMessage());
    }
    return response;
  }
}
