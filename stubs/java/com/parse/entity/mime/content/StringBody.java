// Stand-in for Parse's repackaged httpmime (com.parse.entity.mime.content.StringBody): a text part
// (UTF-8), the httpmime StringBody.
package com.parse.entity.mime.content;

import org.apache.http.entity.ContentType;

import java.io.UnsupportedEncodingException;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text, ContentType.create("text/plain", "UTF-8"));
	}
}
