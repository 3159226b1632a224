package com.baidu.speechsynthesizer.publicutility;

/**
 * Stand-in for the Baidu speech synthesizer's audio player type; the project only names it in
 * SpeechPlayerListener.
 */
public class SpeechPlayer {
}
