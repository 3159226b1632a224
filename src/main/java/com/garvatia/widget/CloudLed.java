/*
 * Switches the device flash on and off as a torch through android.hardware.Camera. turnOn opens
 * the camera and sets torch mode, and turnOff sets flash off and releases the camera. m_isOn
 * guards both methods, so each successful open is paired with a single release.
 */
package com.garvatia.widget;

import android.hardware.Camera;
import android.util.Log;

public class CloudLed {
	boolean m_isOn = false;

	Camera m_Camera;

	public boolean getIsOn() {
		return m_isOn;
	}

	public void turnOn() {
		// The flag is set before opening, so repeated calls do nothing until turnOff or a failed open.
		if (!m_isOn) {
			m_isOn = true;
			try {

				m_Camera = Camera.open();
				Camera.Parameters mParameters;
				mParameters = m_Camera.getParameters();
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				m_Camera.setParameters(mParameters);

			} catch (Exception ex) {
				Log.e("CloudLed", "Could not turn on torch", ex);
				// Clears the flag so that a later turnOn tries again, and frees a camera that was
				// opened before parameters failed.
				m_isOn = false;
				if (m_Camera != null) {
					m_Camera.release();
					m_Camera = null;
				}
			}

		}

	}

	public void turnOff() {
		if (m_isOn) {
			m_isOn = false;
			try {

				Camera.Parameters mParameters;
				mParameters = m_Camera.getParameters();
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				m_Camera.setParameters(mParameters);
			} catch (Exception ex) {
				Log.e("CloudLed", "Could not turn off torch", ex);
			} finally {
				// The release happens in finally, so the camera is freed even when setting
				// flash-off throws.
				m_Camera.release();
				m_Camera = null;
			}

		}

	}

}
