package com.zenvatix.screenmeet.captureservice.orientation;

//
// Enum class for easily defining orientation of the phones current screen. Left
// and right landscape are implied, but only one landscape is given
//
public enum SIOrientation {
    /**
     * The receiver reports every non-landscape configuration, including undefined, as SIPortrait.
     */
    SIPortrait, SILandscape
}
