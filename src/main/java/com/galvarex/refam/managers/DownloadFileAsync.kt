package com.galvarex.refam.managers

import android.os.AsyncTask
import android.util.Log
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL

/**
 * Downloads each URL in order into the app files directory. Index i of the result holds the local
 * path for paths[i].
 */
class DownloadFileAsync (
        private var paths: Array<String?>,
        size: Int
): AsyncTask<String, String?,
        Array<String?>>() {

    /**
     * Sized by `size`. An entry stays null when its download fails.
     */
    private val downPaths: Array<String?> = arrayOfNulls<String>(size = size)
    private lateinit var fpath: String
    private var current = 0
    public var show = false


    override fun onPreExecute() {
        super.onPreExecute()


    }

    override fun doInBackground(vararg aurl: String?): Array<String?> {

        var count: Int
        // The bound is the count of arguments given to execute, but URLs come from `paths`, so
        // `paths` needs at least that many entries.
        while (current < aurl.size) {
            try {
                // A null entry throws here, is caught below, and that index is skipped.
                fpath = getFileName(paths[current]!!)
                val url = URL(paths[current])
                val conection = url.openConnection()
                conection.connect()
                // getting file length
                conection.contentLength
                // input stream to read file - with 512 byte buffer
                val input = url.openStream()

                val inputStream: InputStream = BufferedInputStream(input, 512)


                // put the data in the app files directory
                Timber.d("path==== %s","/data/user/0/com.example.refam/files/" + fpath)

                val outFile = File("/data/user/0/com.example.refam/files/" + fpath)


                if(!outFile.exists()){
                    outFile.createNewFile()
                }

                // Output stream to write file
                val output = FileOutputStream(outFile)

                val data = ByteArray(512)
                Timber.d("data =%s",data)
                // read returns -1 at end of stream. Only `count` bytes are written, since the last
                // chunk may fill less than 512. use closes both streams, also when the copy fails.
                output.use {
                    inputStream.use {
                        while (run { Timber.d("data =%s",data); count = inputStream.read(data); count } != -1) {
                            output.write(data, 0, count)
                        }
                        output.flush()
                    }
                }
                // Recorded once the whole file is written, so a failed download leaves it null.
                downPaths[current] = outFile.absolutePath


                show = true
                current++
            } catch (e: Exception) {
                // Advancing here as well as after success keeps one failure from repeating the
                // same index forever.
                Log.d("Exception", "" + e)
                // skip the file that failed so the loop can finish
                current++
            }
        }
        onPostExecute(downPaths)
        return downPaths
    }

    private fun getFileName(wholePath: String): String {
        val i = wholePath.lastIndexOf('/')
        return wholePath.substring(i + 1)
    }

    override fun onPostExecute(result: Array<String?>){

    }

    override fun onProgressUpdate(vararg progress: String?) {

    }
}
