/*
 * Host callbacks for magazine screens: navigation, progress, title bar, PDF viewer and URL launch.
 */
package com.galvarex.refam.magazine

interface MagazineActivityListener {
    fun goBack()
    fun gotoHome()
    fun goToPdfVisualizer(uriPdf: String, mesF: String)
    fun showProgress()
    fun hideProgress()
    fun showTitleBar()
    fun hideTitleBar()
    fun launchUrl(url: String)
}
