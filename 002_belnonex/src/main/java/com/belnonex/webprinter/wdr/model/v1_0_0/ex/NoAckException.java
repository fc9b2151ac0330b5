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
	 * Matches on the exact message text rather than on the type. e must not be null.
	 */
	public static final boolean isInstance(Throwable e) {
		return NO_ACK_MESSAGE.equals(e.getMessage());
	}
}
