// Stand-in for the IM SDK's EaseMobException (com.easemob.exceptions, not rebuilt): a call to the IM
// service failed.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
