/*
 * Serializable name–value pair holding a cached JSON string under its name; the exchange fragment
 * looks one up by name and shows its jsonStr.
 */
package com.elnera.model;

import java.io.Serializable;

public class JsonEntry implements Serializable {
	
	private String name;// 键
	private String jsonStr;//值
	
	public JsonEntry(String name, String jsonStr) {
		this.name = name;
		this.jsonStr = jsonStr;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "JsonStr [name=" + name + ", jsonstr=" + jsonStr + "]";
	}
}
