/*
 * Stand-in for libnativetester-jni.so, loaded by com.garritix.rnbs.jni.NativeTester: isNeon tells
 * whether this CPU has NEON, which picks the -neon builds of the JNI libraries.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_garritix_rnbs_jni_NativeTester_isNeon(JNIEnv *env, jobject obj)
{
#if defined(__ARM_NEON) || defined(__ARM_NEON__)
	return JNI_TRUE;
#else
	return JNI_FALSE;
#endif
}
