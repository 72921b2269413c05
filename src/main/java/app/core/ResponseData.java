/*
 * A bare holder for a MIME type and raw bytes, with no checks on either.
 */
package app.core;

public final class ResponseData {
	public String mimeType;
	public byte[] data;
}
