/*
 * Asks native code whether the device supports NEON, loading its library on first use of the
 * class.
 */
package com.garritix.rnbs.jni;

class NativeTester{
    native boolean isNeon();
    static{
        System.loadLibrary( "nativetester-jni" );
    }
}
