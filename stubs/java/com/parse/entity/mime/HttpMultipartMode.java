// Stand-in for Parse's repackaged httpmime (com.parse.entity.mime.HttpMultipartMode): the
// multipart mode, handed on to org.apache.http.entity.mime.HttpMultipartMode.
package com.parse.entity.mime;

public enum HttpMultipartMode {
	BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

	final org.apache.http.entity.mime.HttpMultipartMode mode;

	HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
		this.mode = mode;
	}
}
