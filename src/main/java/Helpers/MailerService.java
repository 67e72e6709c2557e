/*
 * Builds one multipart mail from the stored SMTP settings and sends it, giving the outcome back as
 * text instead of throwing. The settings come from the config service that Main.start creates, so
 * the call only works after startup; before that the config lookup fails inside the try and that
 * failure's text is returned.
 */
package Helpers;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import sample.Main;

public class MailerService {

    /**
     * Sends the text and the files over SMTP with the server, port and account of the config
     * file (authentication only when a user is set). Returns "successful" or the error message.
     */
    public static String sendFromGMail(String to, String subject, String body, List<String> attachmentPaths) {
        try {
            ConfigPropertiesService config = Main.getConfigPropertiesService();
            Properties properties = new Properties();
            properties.put("mail.smtp.host", config.getSmtpHost());
            properties.put("mail.smtp.port", config.getSmtpPort());
            // Both values are in milliseconds: 10 s to connect and 30 s to read, so an unreachable
            // server ends in a returned error instead of keeping the caller waiting.
            properties.put("mail.smtp.connectiontimeout", "10000");
            properties.put("mail.smtp.timeout", "30000");
            Authenticator authenticator = null;
            // With an empty user name neither auth nor STARTTLS is switched on, and the session
            // gets a null authenticator.
            if (!config.getSmtpUser().isEmpty()) {
                properties.put("mail.smtp.auth", "true");
                properties.put("mail.smtp.starttls.enable", "true");
                authenticator = new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // The config is read when the session asks for credentials during sending,
                        // so the current user and password are used.
                        return new PasswordAuthentication(config.getSmtpUser(), config.getSmtpPassword());
                    }
                };
            }
            MimeMessage message = new MimeMessage(Session.getInstance(properties, authenticator));
            message.setFrom(new InternetAddress(config.getMailFrom()));
            // InternetAddress.parse accepts a comma-separated list, so to may hold several
            // recipients; a malformed address throws and its message is returned.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(subject, StandardCharsets.UTF_8.name());
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            // The body is the first part, as UTF-8 text; attachments follow in list order.
            textPart.setText(body, StandardCharsets.UTF_8.name());
            multipart.addBodyPart(textPart);
            for (String path : attachmentPaths) {
                // Null or empty entries are skipped, so callers can pass unused slots.
                if (path == null || path.isEmpty()) {
                    continue;
                }
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.attachFile(new File(path));
                multipart.addBodyPart(filePart);
            }
            message.setContent(multipart);
            Transport.send(message);
            return "successful";
        } catch (Exception exception) {
            System.out.println("Send mail exception: " + exception);
            // Some exceptions carry no message; toString keeps the result non-null. Callers tell
            // success only by comparing with "successful".
            return exception.getMessage() == null ? exception.toString() : exception.getMessage();
        }
    }
}
