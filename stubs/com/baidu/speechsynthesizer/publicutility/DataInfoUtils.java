// Stand-in for the Baidu speech-synthesis SDK (com.baidu.speechsynthesizer), which no registry serves: members TtsHelper calls only.
package com.baidu.speechsynthesizer.publicutility;

import java.io.File;

/**
 * Stand-in for the Baidu speech synthesizer's model-file checks. The stand-in engine needs no
 * model files: a file is "verified" when it exists, and it holds no parameters.
 */
public class DataInfoUtils {
	public static boolean verifyDataFile(String path) {
		return path != null && new File(path).isFile();
	}

	public static String getDataFileParam(String path, int index) {
		return null;
	}
}
