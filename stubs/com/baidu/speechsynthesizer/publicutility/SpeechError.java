package com.baidu.speechsynthesizer.publicutility;

/**
 * Stand-in for the Baidu speech synthesizer's error type; the project only passes it on.
 */
public class SpeechError {
}
