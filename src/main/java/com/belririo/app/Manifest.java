/*
 * Declares this app's C2D_MESSAGE permission name as a constant string.
 */
package com.belririo.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belririo.app.permission.C2D_MESSAGE";
    }
}
