/*
 * Stand-in for libNativePlayer.so, the ffmpeg-based decoder library loaded by
 * com.rentelix.rtspplayer.JniFFmpeg (RTSP camera on the LAN) and by the NativePlayer classes
 * (camera proxy's 12-byte protocol). It does plain work: it speaks RTSP (DESCRIBE, SETUP, PLAY,
 * interleaved RTP packets) to a camera, follows the proxy protocol, and "decodes" each video
 * packet into a frame of one colour, taken from the packet's first three bytes (R, G, B).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/time.h>

/* One slot per Java player object: its RTSP socket or its buffered proxy bytes. */
typedef struct {
	jweak obj;
	int fd;
	unsigned char *buf;
	int len, cap;
	char url[512];
} Slot;

static Slot slots[16];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Slot *slot_for(JNIEnv *env, jobject obj)
{
	Slot *s = NULL, *freeSlot = NULL;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < 16 && !s; i++) {
		if (slots[i].obj && (*env)->IsSameObject(env, slots[i].obj, obj))
			s = &slots[i];
		else if (!slots[i].obj && !freeSlot)
			freeSlot = &slots[i];
	}
	if (!s && freeSlot) {
		s = freeSlot;
		memset(s, 0, sizeof(*s));
		s->obj = (*env)->NewWeakGlobalRef(env, obj);
		s->fd = -1;
	}
	pthread_mutex_unlock(&lock);
	return s;
}

static void slot_close(Slot *s)
{
	int fd = __atomic_exchange_n(&s->fd, -1, __ATOMIC_SEQ_CST);
	if (fd >= 0) {
		shutdown(fd, SHUT_RDWR);
		close(fd);
	}
	s->len = 0;
}

static void slot_release(JNIEnv *env, jobject obj)
{
	Slot *s = slot_for(env, obj);
	if (!s)
		return;
	slot_close(s);
	pthread_mutex_lock(&lock);
	free(s->buf);
	(*env)->DeleteWeakGlobalRef(env, s->obj);
	memset(s, 0, sizeof(*s));
	s->fd = -1;
	pthread_mutex_unlock(&lock);
}

/* The "decoder": the whole frame takes the colour in the packet's first three bytes. */
static int paint(JNIEnv *env, jobject bitmap, const unsigned char *p, int n)
{
	if (!bitmap || n < 3)
		return 0;
	jclass c = (*env)->GetObjectClass(env, bitmap);
	jmethodID erase = (*env)->GetMethodID(env, c, "eraseColor", "(I)V");
	jint argb = (jint)(0xFF000000u | (unsigned)p[0] << 16 | (unsigned)p[1] << 8 | p[2]);
	(*env)->CallVoidMethod(env, bitmap, erase, argb);
	return !(*env)->ExceptionCheck(env);
}

static jobject call_bitmap(JNIEnv *env, jobject obj, const char *name, int w, int h)
{
	jclass c = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, c, name, "(II)Ljava/lang/Object;");
	return m ? (*env)->CallObjectMethod(env, obj, m, w, h) : NULL;
}

static void call_void(JNIEnv *env, jobject obj, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, c, name, "()V");
	if (m)
		(*env)->CallVoidMethod(env, obj, m);
}

/* ---------------- RTSP client (JniFFmpeg) ---------------- */

/* Host names go through java.net.InetAddress, so the JVM's hosts file applies. */
static int resolve(JNIEnv *env, const char *host, struct in_addr *out)
{
	jclass ia = (*env)->FindClass(env, "java/net/InetAddress");
	jmethodID byName = (*env)->GetStaticMethodID(env, ia, "getByName",
			"(Ljava/lang/String;)Ljava/net/InetAddress;");
	jmethodID addr = (*env)->GetMethodID(env, ia, "getHostAddress", "()Ljava/lang/String;");
	jobject a = (*env)->CallStaticObjectMethod(env, ia, byName, (*env)->NewStringUTF(env, host));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	jstring s = (*env)->CallObjectMethod(env, a, addr);
	const char *txt = (*env)->GetStringUTFChars(env, s, NULL);
	int ok = inet_pton(AF_INET, txt, out) == 1;
	(*env)->ReleaseStringUTFChars(env, s, txt);
	return ok;
}

static void base64(const char *in, char *out)
{
	static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	size_t n = strlen(in), i;
	for (i = 0; i + 2 < n; i += 3) {
		unsigned v = (unsigned char)in[i] << 16 | (unsigned char)in[i + 1] << 8 | (unsigned char)in[i + 2];
		*out++ = t[v >> 18]; *out++ = t[v >> 12 & 63]; *out++ = t[v >> 6 & 63]; *out++ = t[v & 63];
	}
	if (i < n) {
		unsigned v = (unsigned char)in[i] << 16 | (i + 1 < n ? (unsigned char)in[i + 1] << 8 : 0);
		*out++ = t[v >> 18]; *out++ = t[v >> 12 & 63];
		*out++ = i + 1 < n ? t[v >> 6 & 63] : '=';
		*out++ = '=';
	}
	*out = 0;
}

static int read_full(int fd, void *p, int n)
{
	int got = 0;
	while (got < n) {
		int r = (int)recv(fd, (char *)p + got, n - got, 0);
		if (r <= 0)
			return 0;
		got += r;
	}
	return 1;
}

/* Sends one request and reads the reply; returns the status code, the body goes into body. */
static int rtsp_request(int fd, const char *method, const char *url, int cseq, const char *extra,
		char *body, int bodyCap, char *session)
{
	char req[2048], head[2048];
	int n = snprintf(req, sizeof(req), "%s %s RTSP/1.0\r\nCSeq: %d\r\n%s\r\n", method, url, cseq, extra);
	if (send(fd, req, n, MSG_NOSIGNAL) != n)
		return -1;
	int len = 0;
	while (len < (int)sizeof(head) - 1) {
		if (!read_full(fd, head + len, 1))
			return -1;
		len++;
		if (len >= 4 && !memcmp(head + len - 4, "\r\n\r\n", 4))
			break;
	}
	head[len] = 0;
	int code = 0, clen = 0;
	if (sscanf(head, "RTSP/1.0 %d", &code) != 1)
		return -1;
	for (char *l = strstr(head, "\r\n"); l; l = strstr(l + 2, "\r\n")) {
		if (!strncasecmp(l + 2, "Content-Length:", 15))
			clen = atoi(l + 17);
		if (session && !strncasecmp(l + 2, "Session:", 8))
			sscanf(l + 10, " %63[^;\r]", session);
	}
	if (clen >= bodyCap || (clen > 0 && !read_full(fd, body, clen)))
		return -1;
	body[clen] = 0;
	return code;
}

JNIEXPORT void JNICALL Java_com_rentelix_rtspplayer_JniFFmpeg_init(JNIEnv *env, jobject obj)
{
	slot_for(env, obj);
}

/* Returns 0 when the camera can't be reached or refuses; else calls initialBitmap(w, h). */
JNIEXPORT jint JNICALL Java_com_rentelix_rtspplayer_JniFFmpeg_openFile(JNIEnv *env, jobject obj, jstring jurl)
{
	Slot *s = slot_for(env, obj);
	if (!s || !jurl)
		return 0;
	const char *u = (*env)->GetStringUTFChars(env, jurl, NULL);
	snprintf(s->url, sizeof(s->url), "%s", u);
	(*env)->ReleaseStringUTFChars(env, jurl, u);

	/* rtsp://[user:pwd@]host[:port]/path */
	char cred[256] = "", host[256] = "", auth[400] = "";
	int port = 554;
	const char *p = strstr(s->url, "://");
	if (strncasecmp(s->url, "rtsp://", 7) || !p)
		return 0;
	p += 3;
	const char *slash = strchr(p, '/'), *at = strchr(p, '@');
	if (!slash)
		slash = p + strlen(p);
	if (at && at < slash) {
		snprintf(cred, sizeof(cred), "%.*s", (int)(at - p), p);
		p = at + 1;
	}
	snprintf(host, sizeof(host), "%.*s", (int)(slash - p), p);
	char *colon = strchr(host, ':');
	if (colon) {
		*colon = 0;
		port = atoi(colon + 1);
	}
	if (cred[0]) {
		char b[360];
		base64(cred, b);
		snprintf(auth, sizeof(auth), "Authorization: Basic %s\r\n", b);
	}

	struct sockaddr_in sa = { .sin_family = AF_INET, .sin_port = htons(port) };
	if (!resolve(env, host, &sa.sin_addr))
		return 0;
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	struct timeval tv = { 5, 0 };
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	if (connect(fd, (struct sockaddr *)&sa, sizeof(sa))) {
		close(fd);
		return 0;
	}
	char body[2048], session[64] = "", extra[600];
	int w = 0, h = 0;
	snprintf(extra, sizeof(extra), "Accept: application/sdp\r\n%s", auth);
	if (rtsp_request(fd, "DESCRIBE", s->url, 1, extra, body, sizeof(body), NULL) != 200) {
		close(fd);
		return 0;
	}
	char *dim = strstr(body, "a=x-dimensions:");
	if (dim)
		sscanf(dim + 15, "%d,%d", &w, &h);
	snprintf(extra, sizeof(extra), "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n%s", auth);
	if (w <= 0 || h <= 0
			|| rtsp_request(fd, "SETUP", s->url, 2, extra, body, sizeof(body), session) != 200) {
		close(fd);
		return 0;
	}
	snprintf(extra, sizeof(extra), "Session: %s\r\n%s", session, auth);
	if (rtsp_request(fd, "PLAY", s->url, 3, extra, body, sizeof(body), NULL) != 200) {
		close(fd);
		return 0;
	}
	s->fd = fd;
	call_bitmap(env, obj, "initialBitmap", w, h);
	return 1;
}

/* 1: a frame was drawn; 0: a packet that holds no picture; -1: the stream broke. */
JNIEXPORT jint JNICALL Java_com_rentelix_rtspplayer_JniFFmpeg_drawFrame(JNIEnv *env, jobject obj,
		jobject bitmap, jint h, jint w)
{
	Slot *s = slot_for(env, obj);
	unsigned char hdr[4], pkt[65536];
	int fd = s ? s->fd : -1;
	if (fd < 0 || !read_full(fd, hdr, 4) || hdr[0] != '$')
		return -1;
	int n = hdr[2] << 8 | hdr[3];
	if (!read_full(fd, pkt, n))
		return -1;
	/* channel 0 carries RTP video: a 12-byte RTP header, then the picture */
	if (hdr[1] != 0 || n <= 12)
		return 0;
	return paint(env, bitmap, pkt + 12, n - 12) ? 1 : -1;
}

JNIEXPORT void JNICALL Java_com_rentelix_rtspplayer_JniFFmpeg_closeFile(JNIEnv *env, jobject obj)
{
	Slot *s = slot_for(env, obj);
	if (s) {
		int fd = s->fd;
		if (fd >= 0) {
			char req[600];
			int n = snprintf(req, sizeof(req), "TEARDOWN %s RTSP/1.0\r\nCSeq: 4\r\n\r\n", s->url);
			send(fd, req, n, MSG_NOSIGNAL);
		}
		slot_close(s);
	}
}

JNIEXPORT void JNICALL Java_com_rentelix_rtspplayer_JniFFmpeg_releaseAll(JNIEnv *env, jobject obj)
{
	slot_release(env, obj);
}

/* ---------------- camera proxy protocol (NativePlayer) ---------------- */

static jboolean received(JNIEnv *env, jobject obj, jbyteArray data, jint len, jobject bitmap)
{
	Slot *s = slot_for(env, obj);
	if (!s || len <= 0)
		return JNI_FALSE;
	if (s->len + len > s->cap) {
		s->cap = (s->len + len) * 2;
		s->buf = realloc(s->buf, s->cap);
	}
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)s->buf + s->len);
	s->len += len;
	jboolean drawn = JNI_FALSE;
	int off = 0;
	while (s->len - off >= 12) {
		unsigned char *f = s->buf + off;
		int n = f[8] << 8 | f[9];
		if (s->len - off < 12 + n)
			break;
		unsigned tag = (unsigned)f[4] << 24 | f[5] << 16 | f[6] << 8 | f[7];
		off += 12 + n;
		if (tag == 0x1C5EF7C6) {            /* auth reply */
			call_void(env, obj, "sendGetVideoArgsData");
		} else if (tag == 0x1D37F067 && n >= 12) { /* video info: width, height at 20..23 */
			int w = f[20] << 8 | f[21], h = f[22] << 8 | f[23];
			if (w > 0 && h > 0) {
				bitmap = call_bitmap(env, obj, "initBitmap", w, h);
				call_void(env, obj, "sendStartVideoData");
			}
		} else if (tag == 0xEEE73511) {     /* video packet */
			if (paint(env, bitmap, f + 12, n))
				drawn = JNI_TRUE;
		}                                   /* audio and anything else: skipped */
		if ((*env)->ExceptionCheck(env))
			break;
	}
	memmove(s->buf, s->buf + off, s->len - off);
	s->len -= off;
	return drawn;
}

/* Both NativePlayer copies (com.valtatec and com.rentelix) declare the same natives. */
#define NATIVE_PLAYER(P) \
JNIEXPORT void JNICALL Java_com_##P##_nativeplayer_NativePlayer_init(JNIEnv *env, jobject obj) \
	{ slot_for(env, obj); } \
JNIEXPORT void JNICALL Java_com_##P##_nativeplayer_NativePlayer_setBitmap(JNIEnv *env, jobject obj, jobject b) \
	{ } \
JNIEXPORT void JNICALL Java_com_##P##_nativeplayer_NativePlayer_printJNI(JNIEnv *env, jobject obj) \
	{ printf("NativePlayer stand-in\n"); } \
JNIEXPORT jboolean JNICALL Java_com_##P##_nativeplayer_NativePlayer_receivedData(JNIEnv *env, jobject obj, \
		jbyteArray data, jint len, jobject bitmap, jint w, jint h) \
	{ return received(env, obj, data, len, bitmap); } \
JNIEXPORT void JNICALL Java_com_##P##_nativeplayer_NativePlayer_close(JNIEnv *env, jobject obj) \
	{ Slot *s = slot_for(env, obj); if (s) s->len = 0; } \
JNIEXPORT void JNICALL Java_com_##P##_nativeplayer_NativePlayer_releaseAll(JNIEnv *env, jobject obj) \
	{ slot_release(env, obj); }

NATIVE_PLAYER(valtatec)
NATIVE_PLAYER(rentelix)
