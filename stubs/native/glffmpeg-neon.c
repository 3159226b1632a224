/* Stand-in for libglffmpeg-neon.so: the same code as glffmpeg.c, loaded on NEON CPUs. */
#include "glffmpeg.c"
