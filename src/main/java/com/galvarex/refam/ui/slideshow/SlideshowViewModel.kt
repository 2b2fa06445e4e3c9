/*
 * Holds the slideshow screen text behind read-only LiveData; only this class holds the mutable
 * source, which starts with a fixed message.
 */
package com.galvarex.refam.ui.slideshow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SlideshowViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is slideshow Fragment"
    }
    val text: LiveData<String> = _text
}
