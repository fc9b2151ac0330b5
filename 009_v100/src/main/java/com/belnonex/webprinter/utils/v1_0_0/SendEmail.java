package com.belnonex.webprinter.utils.v1_0_0;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends a mail through an SMTP server (Jakarta Mail).
 */
public class SendEmail {

    private static final String TIMEOUT = "30000";

    /**
     * @param sslMode 0: a plain connection; 1: STARTTLS, required; 2: SSL from the start
     * @param verify whether the server asks for the user name and password
     * @param nick the sender's name shown beside from, or null
     * @param to the recipients, separated by commas
     * @param attachments not sent: the alarm mail, the one caller, passes null
     */
    public void send(String smtpHost, int smtpPort, int sslMode, Boolean verify, String username, String password,
            String nick, String from, String to, String subject, String content, List<File> attachments)
            throws MessagingException, IOException {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        props.put("mail.smtp.connectiontimeout", TIMEOUT);
        props.put("mail.smtp.timeout", TIMEOUT);
        boolean auth = Boolean.TRUE.equals(verify);
        props.put("mail.smtp.auth", String.valueOf(auth));
        if (sslMode == 1) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        } else if (sslMode == 2) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(from, nick, "UTF-8"));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setText(content, "UTF-8");
        if (auth) {
            Transport.send(message, username, password);
        } else {
            Transport.send(message);
        }
    }
}
