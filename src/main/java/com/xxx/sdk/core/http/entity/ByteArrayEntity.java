package com.xxx.sdk.core.http.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HTTP请求实体
 * 
 */
public class ByteArrayEntity implements IHttpEntity {

	/**
	 * The array is kept by reference, not copied, so later changes to it change what is sent.
	 */
	private byte[] data;
	private int offset;
	private int length;
	private String contentType;

	/**
	 * 以默认的格式创建一个字节数组
	 * 
	 * @param data
	 *            (不能为null)
	 */
	public ByteArrayEntity(final byte[] data) {
		// Defaults the content type to form-urlencoded.
		this(data, "application/x-www-form-urlencoded");
	}

	/**
	 * 以指定的格式创建一个字节数组
	 * 
	 * @param data
	 *            (不能为null)
	 * @param offset
	 *            (数组中的偏移量 0开始)
	 * @param length
	 *            (数组的长度)
	 * @param contentType
	 *            内容类型
	 */
	public ByteArrayEntity(final byte[] data, int offset, int length,
			final String contentType) {
		super();
		if (data == null) {
			throw new IllegalArgumentException("data may be not null");
		}
		// The (offset + length) < 0 test catches int overflow: offset 1 with length
		// Integer.MAX_VALUE wraps to a negative sum. Length 0 is allowed and gives an empty body.
		if (offset < 0 || offset > data.length || length < 0
				|| (offset + length) < 0 || (offset + length) > data.length) {
			throw new IndexOutOfBoundsException("offset: " + offset + " len: "
					+ length + " data.length: " + data.length);
		}
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.contentType = contentType;
	}

	/**
	 * 以指定的格式创建一个字节数组
	 * 
	 * @param data
	 *            (不能为null)
	 * @param contentType
	 *            内容类型
	 */
	public ByteArrayEntity(final byte[] data, final String contentType) {
		// A null array throws NullPointerException here from data.length, before the null check in
		// the other constructor runs.
		this(data, 0, data.length, contentType);
	}

	@Override
	public InputStream getContent() {
		// Returns a new stream on every call, so the content can be read more than once.
		return new ByteArrayInputStream(this.data, this.offset, this.length);
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		outstream.write(this.data, this.offset, this.length);
		// Flushes but does not close the stream, which stays with the caller.
		outstream.flush();
	}
}
