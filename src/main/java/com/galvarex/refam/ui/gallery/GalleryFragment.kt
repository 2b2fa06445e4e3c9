/*
 * Shows a gallery screen whose title text comes from GalleryViewModel's LiveData and whose close
 * card sends the host back home. onCreateView inflates the layout and binds the title,
 * onViewCreated then wires the click listener, and onClick matches the close card and calls the
 * host listener's gotoHome.
 */
package com.galvarex.refam.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.galvarex.refam.R
import com.galvarex.refam.magazine.MagazineActivityListener

class GalleryFragment : Fragment(), View.OnClickListener {

    private lateinit var galleryViewModel: GalleryViewModel
    /**
     * Must be assigned by the host before the close card is tapped; otherwise reading this
     * lateinit field throws.
     */
    lateinit var magazineActivityListener: MagazineActivityListener

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        galleryViewModel =
                ViewModelProviders.of(this).get(GalleryViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_gallery, container, false)
        val textView: TextView = root.findViewById(R.id.titleSignUpTV)
        // Observing with viewLifecycleOwner ties updates to the view's lifetime, so the title is
        // refreshed only while the view exists.
        galleryViewModel.text.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                textView.text = t
            }
        })
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()

    }

    private fun setListeners() {
        view!!.findViewById<CardView>(R.id.closeBtnCardView).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Compares by identity against the close card looked up again from the current view; no
        // other click does anything.
        if (v == this.view!!.findViewById<CardView>(R.id.closeBtnCardView)) {
            closeFragment()
        }
    }

    private fun closeFragment() {
        this.magazineActivityListener.gotoHome()
    }
}
