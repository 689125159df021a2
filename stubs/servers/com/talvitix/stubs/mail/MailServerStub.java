/*
 * Stand-in for the feedback mail server, written for this project (it is not that server). GreenMail runs
 * SMTPS on 127.0.0.1:465 with the account support@feedback.example / feedback123 and the key pair of
 * stubs/mail/keystore.p12 (CN smtp.zoho.com). The app's JVM reaches it through the hosts file stubs/hosts
 * and trusts it through stubs/mail/truststore.p12. Each mail that arrives is printed to stdout.
 */
package com.talvitix.stubs.mail;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Address;
import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.List;

public class MailServerStub {

    public static final int DEFAULT_PORT = 465;
    public static final String USER = "support@feedback.example";
    public static final String PASSWORD = "feedback123";

    private final int port;
    private GreenMail greenMail;

    public MailServerStub() {
        this(DEFAULT_PORT);
    }

    public MailServerStub(int port) {
        this.port = port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new MailServerStub(port).start();
        System.out.println("[mail] SMTPS listening on 127.0.0.1:" + port);
    }

    public synchronized void start() {
        // Read once, when GreenMail first makes an SSL server socket in this JVM.
        if (System.getProperty("greenmail.tls.keystore.file") == null) {
            System.setProperty("greenmail.tls.keystore.file", "stubs/mail/keystore.p12");
            System.setProperty("greenmail.tls.keystore.password", "changeit");
        }
        ServerSetup setup = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
        setup.setServerStartupTimeout(10000);
        greenMail = new GreenMail(setup);
        greenMail.withConfiguration(GreenMailConfiguration.aConfig().withUser(USER, USER, PASSWORD));
        greenMail.start();
        UserManager users = greenMail.getUserManager();
        final MessageDeliveryHandler deliver = users.getMessageDeliveryHandler();
        users.setMessageDeliveryHandler((msg, to) -> {
            GreenMailUser user = deliver.handle(msg, to);
            print(msg.getMessage(), to.getEmail());
            return user;
        });
    }

    public synchronized void stop() {
        if (greenMail != null) {
            greenMail.stop();
            greenMail = null;
        }
    }

    /** Every message received so far (one per recipient). */
    public List<MimeMessage> receivedMessages() {
        return Arrays.asList(greenMail.getReceivedMessages());
    }

    /** Waits up to timeoutMillis until count messages have arrived. */
    public boolean waitForMessages(int count, long timeoutMillis) {
        return greenMail.waitForIncomingEmail(timeoutMillis, count);
    }

    private static void print(MimeMessage m, String to) {
        try {
            Address[] from = m.getFrom();
            System.out.println("[mail] from=" + (from == null ? "" : Arrays.toString(from)) + " to=" + to
                    + " subject=" + m.getSubject() + " body=" + GreenMailUtil.getBody(m).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
