/*
 * Stand-in for the platform host's message box service (the host is not part of this product): the
 * desktop tray hands its errors and warnings to it while it is available. The kernel stand-in
 * registers stubs.platform.MessageWindow as this service.
 */
package com.belnonex.webprinter.desktop.api.v1_0_0;

public interface MessageBox {

	enum LEVEL {
		WARN, ERROR
	}

	class Message {

		private String content;

		private LEVEL level;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public LEVEL getLevel() {
			return level;
		}

		public void setLevel(LEVEL level) {
			this.level = level;
		}
	}

	/**
	 * Whether a message added now is shown.
	 */
	boolean available();

	void addMessage(Message message);
}
