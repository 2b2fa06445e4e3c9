/*
 * Fragment subclass with no layout, state or behaviour of its own.
 */
package com.galvarex.refam.registration

import androidx.fragment.app.Fragment

class SecondFragment : Fragment() {
}
