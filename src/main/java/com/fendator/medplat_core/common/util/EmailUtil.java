/*
 * Sends HTML mail through the injected Spring mail sender, using the medplat.mail.from property as
 * the sender address.
 */
package com.fendator.medplat_core.common.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;

@Component
public class EmailUtil {

    @Autowired
    private JavaMailSender mailSender;

    @Value("${medplat.mail.from}")
    private String from;

    public void sendEmail(String[] to, String subject, String body) {
        // The callback fills in the MIME message that the sender creates. UTF-8 keeps non-ASCII
        // subjects and text intact, and passing true marks the body as HTML rather than plain
        // text.
        this.mailSender.send(message -> {
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            helper.setFrom(this.from);
            helper.setTo(to);
            helper.setSubject(subject);
            helper.setText(body, true);
        });
    }
}
