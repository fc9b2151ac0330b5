package com.belnonex.webprinter.wdr.model.v1_0_0.ex;

public class NoAckException extends RuntimeException {
	private static final long serialVersionUID = -5658963790306720217L;

	public static final String NO_ACK_MESSAGE = "NO ACK -";

	private String messageId;

	public NoAckException() {
	}

	/**
	 * @param messageId
	 */
	public NoAckException(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * @return the messageId
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * @param messageId
	 *            the messageId to set
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String getMessage() {
		// Without a messageId the message is exactly NO_ACK_MESSAGE. With one it becomes, for
		// example, "NO ACK -:42".
		if (messageId == null)
			return NO_ACK_MESSAGE;

		return NO_ACK_MESSAGE + ":" + messageId;
	}

	/**
	 * Matches on the message text (exactly NO_ACK_MESSAGE, or followed by a colon and the
	 * messageId) rather than on the type. e must not be null.
	 */
	public static final boolean isInstance(Throwable e) {
		String message = e.getMessage();
		return NO_ACK_MESSAGE.equals(message)
				|| (message != null && message.startsWith(NO_ACK_MESSAGE + ":"));
	}
}
