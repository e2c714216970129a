// Stand-in for Parse's repackaged httpmime (com.parse.entity.mime.MultipartEntity): a
// multipart/form-data request body. Parts go to an httpmime MultipartEntityBuilder; as an
// org.apache.http HttpEntity it hands every call on to the entity built from them.
package com.parse.entity.mime;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultipartEntity implements HttpEntity {

	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	private HttpEntity entity;

	public MultipartEntity(HttpMultipartMode mode) {
		builder.setMode(mode.mode);
	}

	public void addPart(String name, ContentBody body) {
		builder.addPart(name, body);
		entity = null;
	}

	/** The entity is built once, so its boundary stays the same for the header and the body. */
	private HttpEntity entity() {
		if (entity == null) entity = builder.build();
		return entity;
	}

	@Override
	public boolean isRepeatable() {
		return entity().isRepeatable();
	}

	@Override
	public boolean isChunked() {
		return entity().isChunked();
	}

	@Override
	public long getContentLength() {
		return entity().getContentLength();
	}

	@Override
	public Header getContentType() {
		return entity().getContentType();
	}

	@Override
	public Header getContentEncoding() {
		return entity().getContentEncoding();
	}

	@Override
	public InputStream getContent() throws IOException {
		return entity().getContent();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		entity().writeTo(out);
	}

	@Override
	public boolean isStreaming() {
		return entity().isStreaming();
	}

	@Override
	@Deprecated
	public void consumeContent() throws IOException {
		entity().consumeContent();
	}
}
