// Stand-in for the auto image slider library (com.smarteist:autoimageslider), not served here:
// the transition between slides (this stand-in swaps slides without animating).
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
