// Stand-in for the Firebase client's exception, thrown when a value can't be mapped.
package com.firebase.client;

public class FirebaseException extends RuntimeException {

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
