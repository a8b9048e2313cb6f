// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// HttpCallback is what HttpRequest reports to: the start of a request, its answer, an HTTP error
// status, or a failure to reach the server. HttpRequest calls every method on the main thread.
package com.lyuzhuo.net.http;

public interface HttpCallback {

    /** A request that shows loading has started. Called before any other method of that request. */
    void onLoadStart();

    /** The server answered with a 2xx status. type is the caller's request type; data is the body. */
    void onSuccess(byte type, String data);

    /** The server answered with a non-2xx HTTP status, for example 401, 404 or 501. */
    void onHttpError(int errorCode);

    /** The server could not be reached or the answer could not be read. content is a readable text. */
    void onFailure(String content);
}
