/* Stand-in for libbds.so, loaded by TtsHelper's static block after libbd_etts.so (see bd_etts.c). */
