package com.garlaren.apksdrop.constant;

// Field names and values of the store's JSON replies, and preference keys
public class Key {

	public static final String Valid = "code"; //status field
	public static final String Sucess = "ok"; //status value on success
	public static final String Response = "response"; //payload field
	public static final String Error = "error"; //error message field
	public static final String Title = "title";

	//Preference keys
	public static final String only_wify = "only_wify";
	public static final String delete_on_exit = "delete_on_exit";
}
