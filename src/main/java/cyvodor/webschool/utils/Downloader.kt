/*
 * Contract for downloading a URL under an optional file name, returning a Long id.
 */
package cyvodor.webschool.utils

interface Downloader {
    fun downloadFile(url: String, fileName: String?):Long
}
