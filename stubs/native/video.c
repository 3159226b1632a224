/*
 * Stand-in for libvideo.so, the decoder loaded by com.rentelix.net.communication.GetVideoAccess.
 * drawFrameAt "decodes" one video packet into a frame of one colour, taken from the packet's
 * first three bytes (R, G, B).
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_rentelix_net_communication_GetVideoAccess_drawFrameAt(JNIEnv *env,
		jclass cls, jobject bitmap, jbyteArray data, jint h, jint w)
{
	jbyte p[3];
	if (!bitmap || !data || (*env)->GetArrayLength(env, data) < 3)
		return;
	(*env)->GetByteArrayRegion(env, data, 0, 3, p);
	jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
	(*env)->CallVoidMethod(env, bitmap, erase,
			(jint)(0xFF000000u | (unsigned char)p[0] << 16 | (unsigned char)p[1] << 8 | (unsigned char)p[2]));
}
