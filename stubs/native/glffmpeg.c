/*
 * Stand-in for libglffmpeg.so (and, through glffmpeg-neon.c, libglffmpeg-neon.so), the native
 * side of com.garritix.rnbs.jni.JNI. Only linear2ulaw is called (talkback): it converts 16-bit
 * linear PCM samples to G.711 mu-law bytes for real.
 */
#include <jni.h>

static unsigned char ulaw(int pcm)
{
	int sign = 0, exp = 7;
	if (pcm < 0) {
		pcm = -pcm;
		sign = 0x80;
	}
	if (pcm > 32635)
		pcm = 32635;
	pcm += 0x84;
	while (exp > 0 && !(pcm & (0x4000 >> (7 - exp))))
		exp--;
	return (unsigned char)~(sign | exp << 4 | ((pcm >> (exp + 3)) & 0x0F));
}

JNIEXPORT jstring JNICALL Java_com_garritix_rnbs_jni_JNI_linear2ulaw(JNIEnv *env, jclass cls,
		jshortArray samples, jint n, jbyteArray out, jint outSize)
{
	jshort *in = (*env)->GetShortArrayElements(env, samples, NULL);
	jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
	int max = (*env)->GetArrayLength(env, samples);
	for (int i = 0; i < n && i < outSize && i < max; i++)
		o[i] = (jbyte)ulaw(in[i]);
	(*env)->ReleaseByteArrayElements(env, out, o, 0);
	(*env)->ReleaseShortArrayElements(env, samples, in, JNI_ABORT);
	return NULL;
}
