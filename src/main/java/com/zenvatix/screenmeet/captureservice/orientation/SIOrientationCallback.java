package com.zenvatix.screenmeet.captureservice.orientation;

//
// Orientation callback interface
//
public interface SIOrientationCallback {

    //
    // Called whenever the actual orientation changes.
    // should be called for Portrait to Landscape(Left or right)
    //@param orientation
    //            The new orientation.
    void orientationChanged(SIOrientation orientation);
}
