/*
 * Declares four constant states with no fields or behaviour of their own.
 */
package com.zenvatix.screenmeet.activities.fragments;

public enum SIProjectionFragmentState {
    SIInitial,
    SIChooseApp,
    SIViewersOn,
    SIViewersOff
}
