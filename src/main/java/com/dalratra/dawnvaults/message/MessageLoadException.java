package com.dalratra.dawnvaults.message;

/// Signals invalid bundled message resources.
public final class MessageLoadException extends RuntimeException {

	/// Creates a message-loading failure.
	///
	/// @param message failure message
	public MessageLoadException(String message) {
		// Unchecked, so loading and parsing callers need not declare it.
		super(message);
	}

	/// Creates a message-loading failure with a cause.
	///
	/// @param message failure message
	/// @param cause underlying cause
	public MessageLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
