// Stand-in for the Baidu speech-synthesis SDK (com.baidu.speechsynthesizer), which no registry serves: members TtsHelper calls only.
package com.baidu.speechsynthesizer.publicutility;

/**
 * Stand-in for the Baidu speech synthesizer's error type; the project only passes it on.
 */
public class SpeechError {
}
