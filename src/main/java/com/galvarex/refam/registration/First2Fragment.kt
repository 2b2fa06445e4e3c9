/*
 * Bare Fragment subclass that adds no layout, state or behaviour.
 */
package com.galvarex.refam.registration

import androidx.fragment.app.Fragment

class First2Fragment : Fragment() {
}
