// Stand-in for the Play billing helper's exception.
package com.zenvatix.screenmeet.session.store.billing;

public class IabException extends Exception {

    public IabException(String message) {
        super(message);
    }
}
