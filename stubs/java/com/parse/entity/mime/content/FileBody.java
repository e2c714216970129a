// Stand-in for Parse's repackaged httpmime (com.parse.entity.mime.content.FileBody): a file part,
// the httpmime FileBody.
package com.parse.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
