// Stand-in for the Facebook SDK 3.x (com.facebook.model.GraphUser): the signed-in account's
// details.
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getName();

	Object getProperty(String propertyName);
}
