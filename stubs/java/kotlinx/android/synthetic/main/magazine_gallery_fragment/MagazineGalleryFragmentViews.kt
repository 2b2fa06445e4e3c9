// Stand-in for the Kotlin Android Extensions synthetic accessors of layout magazine_gallery_fragment
// (no such compiler plugin exists for this build): each looks its view up in the fragment's view.
@file:JvmName("MagazineGalleryFragmentViews")
package kotlinx.android.synthetic.main.magazine_gallery_fragment

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galvarex.refam.R

val Fragment.galleryRecyclerView: RecyclerView
    get() = requireView().findViewById(R.id.galleryRecyclerView)

val Fragment.closeBtnGalleryCardView: CardView
    get() = requireView().findViewById(R.id.closeBtnGalleryCardView)
