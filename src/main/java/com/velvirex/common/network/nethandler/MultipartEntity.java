/*
 * Builds a multipart/form-data body in memory: each add call appends one part headed by a boundary
 * line, and toByteArray appends the closing boundary to a copy. The same boundary has to be used
 * in the Content-Type header, through getContentType, and in the body.
 */
package com.velvirex.common.network.nethandler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * multipart/form-data 请求体
 */
public class MultipartEntity {
	/**
	 * Fixed for each instance, so the header and the body agree as long as one entity is used for
	 * both.
	 */
	private final String boundary = "----TuoTian" + System.currentTimeMillis();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	public void addStringPart(String name, String value) {
		writePart("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n",
				value.getBytes(StandardCharsets.UTF_8));
	}

	public void addImageBytesPart(String name, String fileName, byte[] data) {
		// Every file part is labeled image/jpeg, whatever bytes are passed.
		writePart("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\n", data);
	}

	private void writePart(String head, byte[] data) {
		byte[] headBytes = ("--" + boundary + "\r\n" + head).getBytes(StandardCharsets.UTF_8);
		body.write(headBytes, 0, headBytes.length);
		body.write(data, 0, data.length);
		// CRLF ends the part data so that the next boundary line starts on its own line.
		body.write('\r');
		body.write('\n');
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public byte[] toByteArray() {
		// body itself is left untouched, so this method can be called more than once and more
		// parts can still be added; each call returns the parts so far plus the end marker.
		byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(body.toByteArray(), 0, body.size());
		out.write(end, 0, end.length);
		return out.toByteArray();
	}
}
