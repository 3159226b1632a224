/* Stand-in for libffmpeg-neon.so, the NEON build of libffmpeg.so (see ffmpeg.c). */
#include "ffmpeg.c"
