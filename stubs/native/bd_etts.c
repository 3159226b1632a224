/*
 * Stand-in for libbd_etts.so, the Baidu offline speech engine that
 * com.rentelix.garvatia.tts.TtsHelper loads in its static block. The speech engine's Java
 * stand-in (stubs/com/baidu/speechsynthesizer) calls nothing native, so it holds nothing.
 */
