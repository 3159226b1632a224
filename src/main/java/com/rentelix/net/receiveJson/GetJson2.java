/*
 * Holds a gateway reply that carries a token. act, the Boolean ret and token are plain values,
 * while num and data stay raw Gson JsonElement trees, so whoever reads this object decides what
 * shape to read them as.
 */
package com.rentelix.net.receiveJson;

import com.google.gson.JsonElement;

/**
 * 获取token的返回
 */
public class GetJson2 {
	private int act;
	private Boolean ret;
	/**
	 * Kept as a JsonElement, so a number, string, array or object in the reply all deserialize
	 * without error.
	 */
	private JsonElement num;
	private String token;
	private JsonElement data;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public Boolean getRet() {
		return ret;
	}

	public void setRet(Boolean ret) {
		this.ret = ret;
	}

	public JsonElement getNum() {
		return num;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public JsonElement getData() {
		return data;
	}

	public void setData(JsonElement data) {
		this.data = data;
	}
}
