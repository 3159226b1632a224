/*
 * Stand-in for libffmpeg.so, the codec library com.garritix.rnbs.jni.JNI loads before
 * libglffmpeg.so. Nothing of it is called from Java, so it holds nothing.
 */
