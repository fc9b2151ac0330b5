package com.belnonex.webprinter.utils.v1_0_0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Mail through an SMTP server on 127.0.0.1 that asks for a user name and password.
 */
public class SendEmailTest {

    @Test
    public void theMailReachesEveryRecipientOnlyWhenTheServersLoginIsGiven() throws Exception {
        List<MimeMessage> received = new ArrayList<>();
        List<String> recipients = new ArrayList<>();
        SMTPServer server = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress()).requireAuth()
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
                    if (!"alarm".equals(user) || !"secret".equals(password)) {
                        throw new LoginFailedException();
                    }
                }))
                .simpleMessageListener(new SimpleMessageListener() {
                    @Override
                    public boolean accept(String from, String recipient) {
                        return true;
                    }

                    @Override
                    public void deliver(String from, String recipient, InputStream data) throws IOException {
                        recipients.add(recipient);
                        try {
                            received.add(new MimeMessage(Session.getInstance(new Properties()), data));
                        } catch (MessagingException e) {
                            throw new IOException(e);
                        }
                    }
                }).build();
        server.start();
        try {
            int port = server.getPortAllocated();
            new SendEmail().send("127.0.0.1", port, 0, true, "alarm", "secret", "打印机告警", "opm@example.com",
                    "a@example.com,b@example.com", "打印机告警: P1", "告警产生: 卡纸", null);
            assertEquals(Arrays.asList("a@example.com", "b@example.com"), recipients);
            MimeMessage mail = received.get(0);
            assertEquals(Arrays.asList("打印机告警", "opm@example.com", "打印机告警: P1", "告警产生: 卡纸"),
                    Arrays.asList(((InternetAddress) mail.getFrom()[0]).getPersonal(), ((InternetAddress) mail.getFrom()[0]).getAddress(),
                            mail.getSubject(), mail.getContent().toString().trim()));

            assertThrows(MessagingException.class, () -> new SendEmail().send("127.0.0.1", port, 0, false, "alarm", "secret",
                    null, "opm@example.com", "a@example.com", "s", "c", null));
            assertThrows(MessagingException.class, () -> new SendEmail().send("127.0.0.1", port, 0, true, "alarm", "wrong",
                    null, "opm@example.com", "a@example.com", "s", "c", null));
            assertEquals(2, recipients.size());
        } finally {
            server.stop();
        }
    }
}
