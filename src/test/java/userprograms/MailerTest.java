/*
 * Starts a GreenMail SMTP server on the host and port read from the program's config, so the
 * program's mailer delivers to it. The test seeds two complexes, selects both cards in My programs
 * and fills and sends the e-mail dialog. It then checks the recipient, the subject and the names
 * of the attached files. The server is stopped in a finally block.
 */
package userprograms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;
import sample.Main;

/** Selected complexes go by e-mail, as files, to the SMTP server named in config.property. */
class MailerTest extends UserProgramsTestBase {

    @Test
    void selectedComplexesArriveAsAttachments() throws Exception {
        // The configured port is a string. A value that isn't a number makes Integer.parseInt
        // throw before the server starts.
        GreenMail greenMail = new GreenMail(new ServerSetup(Integer.parseInt(Main.getConfigPropertiesService().getSmtpPort()),
                Main.getConfigPropertiesService().getSmtpHost(), "smtp"));
        greenMail.start();
        try {
            seedUserComplex("Mail 1");
            seedUserComplex("Mail 2");
            onFx(() -> mainController().setStartScreen());
            clickOn("#user_programs_button");
            // Clicking a card's information label is what selects the card here. Both cards are
            // selected before sending.
            clickOn(from(card("Mail 1")).lookup(".item_information_label").queryLabeled());
            clickOn(from(card("Mail 2")).lookup(".item_information_label").queryLabeled());

            clickOn("#send_by_email_button");
            clickOn("#recipient_text_field").write("doctor@example.org");
            clickOn("#subject_text_field").write("Programs");
            clickOn("#body_text_area").write("Two complexes");
            clickOn("#send_button");

            // Waits up to 20,000 ms for one message, and returns false on timeout, which fails the
            // assert.
            assertTrue(greenMail.waitForIncomingEmail(20000, 1));
            MimeMessage message = greenMail.getReceivedMessages()[0];
            assertEquals("doctor@example.org", message.getAllRecipients()[0].toString());
            assertEquals("Programs", message.getSubject());
            Multipart parts = (Multipart) message.getContent();
            List<String> files = new ArrayList<>();
            // Starts at 1 because part 0 is the message body. The remaining parts are the
            // attachments, so 3 parts give two file names.
            for (int i = 1; i < parts.getCount(); i++) {
                files.add(parts.getBodyPart(i).getFileName());
            }
            // Each attachment is named after its complex plus ".bin", in the order the cards were
            // selected.
            assertEquals(List.of("Mail 1.bin", "Mail 2.bin"), files);
            // the dialog closes once the send has ended
            WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> lookup("#send_button").tryQuery().isEmpty());
        } finally {
            // Stopping in finally frees the SMTP port even when an assert fails.
            greenMail.stop();
        }
    }
}
