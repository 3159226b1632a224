/*
 * Reads the five required keys of a JSON text into public fields, while the inherited JSONObject
 * itself stays empty. A missing key throws JSONException, and a non-string data value throws
 * ClassCastException.
 */
package com.renririo.server;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJSONMessage extends JSONObject {
	public boolean result;
	
	public String type;
	
	public String action;

	public String msg;

	public String data;
	
	
	public BaseJSONMessage(String content) throws JSONException {
		super();
		System.out.println("BaseJSONMessage:" + content);
		JSONObject jo = new JSONObject(content);
		result = jo.getBoolean("result");
		type = jo.getString("type");
		action = jo.getString("action");
		msg = jo.getString("msg");
		data = (String) jo.get("data");
		
	}
	
}
