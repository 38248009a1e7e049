/*
 * Part of the server stand-in (see Server.java): a refused call, answered as the envelope
 * {"statusCode": <code>, "msg": <message>, "object": null}.
 */
package server;

public class ApiError extends RuntimeException {

	public final int statusCode;

	public ApiError(int statusCode, String msg) {
		super(msg);
		this.statusCode = statusCode;
	}
}
