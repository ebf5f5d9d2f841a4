/*
 * Permission name constants: this package's C2D_MESSAGE permission and the external-storage write
 * permission.
 */
package com.zalvovan.momag;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalvovan.momag.permission.C2D_MESSAGE";
        public static final String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
