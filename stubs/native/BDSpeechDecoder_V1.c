/* Stand-in for libBDSpeechDecoder_V1.so, loaded (optionally) by TtsHelper's static block (see bd_etts.c). */
