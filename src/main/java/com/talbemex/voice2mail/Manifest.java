/*
 * Holds the custom C2D_MESSAGE permission name as a constant that code can reference.
 */
package com.talbemex.voice2mail;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talbemex.voice2mail.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
