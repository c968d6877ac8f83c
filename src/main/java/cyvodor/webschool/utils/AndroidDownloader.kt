/*
 * Starts downloads through the system DownloadManager: downloadFile picks a file name, guesses a
 * MIME type from the URL's extension and enqueues a request that saves into the public Downloads
 * folder and shows a notification.
 */
package cyvodor.webschool.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap

import java.io.File

class AndroidDownloader (
    private val context: Context
):Downloader{
    private val downloadManager = context.getSystemService(DownloadManager::class.java)

    override fun downloadFile(url: String, fileName: String?): Long {
        var fileNameP =fileName
        if (fileName==null) {
            fileNameP = getFileNameFromUri(url)
        }

        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(parseMimeType(url))
            .setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI
            )
            .setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE
            )
            .setTitle(fileNameP)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                fileNameP
            )

        // The returned id identifies this download in later DownloadManager queries.
        return downloadManager.enqueue(request)
    }

    private fun parseMimeType(url: String): String {
        val file = File(url)
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.name)

        // Unknown or missing extensions fall back to the wildcard type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }

    private fun getFileNameFromUri(url: String): String {
        val fileName = url.substring(url.lastIndexOf('/') + 1, url.length)
        return fileName
    }
}
