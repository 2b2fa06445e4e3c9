/*
 * Streams the body of an HTTP GET into a local file and reports progress as an Observable of whole
 * percentages. The constructor takes a client and derives a copy with 30-second connect and read
 * timeouts, and download uses only that copy. Nothing runs until subscription, and each subscriber
 * makes its own blocking request on the thread it subscribes on. It then writes the body in 8 KiB
 * chunks, emits a percentage after each chunk when the length is known, and completes. A non-2xx
 * status, a missing body or an I/O failure is thrown inside create, so it reaches the subscriber
 * as an error.
 */
package com.galvarex.refam.pdfreader

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit

class FileDownloader(okHttpClient: OkHttpClient) {
    /**
     * Assigned once in init from the constructor parameter of the same name, so it always carries
     * the adjusted timeouts.
     */
    private var okHttpClient: OkHttpClient

    fun download(url: String, file: File): Observable<Int>{
        return Observable.create { emitter  ->
            val request: Request = Request.Builder().url(url).build()
            // execute blocks until headers arrive or the 30-second timeout passes, so subscribers
            // must not subscribe on Android's main thread.
            val response: Response = okHttpClient.newCall(request).execute()
            // use closes the response, and with it its connection, on every outcome.
            response.use {
                val body: ResponseBody? = response.body
                val statusCode: Int = response.code
                // Only 2xx responses with a body are written, e.g. 200 or 206; a 404 or 500 takes
                // the error branch.
                if (statusCode >= 200  && statusCode < 300  && body != null) {
                    val contentLength: Long = body.contentLength()
                    val byteStream: InputStream = body.byteStream()
                    // outputStream creates or truncates the target, so a partial earlier download
                    // is overwritten rather than appended to.
                    file.outputStream().use { output ->

                        val buffer = ByteArray(BUFFER_LENGTH_BYTES)

                        var read = byteStream.read(buffer)
                        var progressBytes = 0
                        // read returns -1 only at the end of the stream, which ends the loop.
                        while (read >= 0) {
                            output.write(buffer, 0, read)
                            progressBytes += read
                            read = byteStream.read(buffer)
                            // Percent of bytes written so far, e.g. 8192 of 16384 bytes gives 50. It
                            // is computed after the next read, so it reflects the chunk just written.
                            // An unknown (-1) or zero length gives no percentage.
                            if (contentLength > 0) {
                                emitter.onNext((progressBytes * 100L / contentLength).toInt())
                            }

                        }
                    }

                    // Completes only after the output stream is closed, so the file is fully
                    // flushed when subscribers see completion.
                    emitter.onComplete()
                } else {
                    // In this case the target file is never opened.
                    throw IllegalArgumentException("Error occurred when do http get $url")
                }
            }
        }

    }

    init {
        this.okHttpClient =
            okHttpClient.newBuilder().connectTimeout(
                HTTP_TIMEOUT.toLong(),
                TimeUnit.SECONDS
            ).readTimeout(HTTP_TIMEOUT.toLong(), TimeUnit.SECONDS).build()
    }

    companion object {
        private const val BUFFER_LENGTH_BYTES = 8 * 1024
        private const val HTTP_TIMEOUT = 30
    }
}
