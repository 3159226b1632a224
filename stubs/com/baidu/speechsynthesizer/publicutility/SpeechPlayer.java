// Stand-in for the Baidu speech-synthesis SDK (com.baidu.speechsynthesizer), which no registry serves: members TtsHelper calls only.
package com.baidu.speechsynthesizer.publicutility;

/**
 * Stand-in for the Baidu speech synthesizer's audio player type; the project only names it in
 * SpeechPlayerListener.
 */
public class SpeechPlayer {
}
