/*
 * Runs the application against an in-memory H2 database and a GreenMail SMTP server, and drives
 * the patient portal through MockMvc: registration, encrypted sign-in, profile and password
 * change, lockout, forgot-password, two-factor sign-in, the OTP service rules and the API docs.
 * All requests in a test share one mock session, so the sign-in key, authentication and OTP
 * verification carry over between calls as they would with a browser's session cookie. The helpers
 * write JSON with single quotes and encrypt passwords the same way a client must.
 */
package com.fendator;

import static org.hamcrest.Matchers.endsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fendator.medplat_patient_portal.model.PatientLoginOtp;
import com.fendator.medplat_patient_portal.model.PatientPortalUser;
import com.fendator.medplat_patient_portal.repository.PatientLoginOtpRepository;
import com.fendator.medplat_patient_portal.repository.PatientPortalUserRepository;
import com.fendator.medplat_patient_portal.service.PatientLoginOtpService;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jayway.jsonpath.JsonPath;

import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Points the datasource at an in-memory H2 database. Each test uses its own user names because the
 * tests share this data within a run.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:test")
@AutoConfigureMockMvc
class PatientPortalApplicationTests {

    /**
     * Captures every mail the application sends so that mailedCode can read codes back.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private PatientPortalUserRepository patientPortalUserRepository;

    @Autowired
    private PatientLoginOtpRepository patientLoginOtpRepository;

    @Autowired
    private PatientLoginOtpService patientLoginOtpService;

    /**
     * JUnit creates a new test instance per test method by default, so each test starts with an
     * empty session.
     */
    private final MockHttpSession session = new MockHttpSession();

    private ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        // Single quotes in the JSON text become double quotes so the tests can write JSON inline,
        // which means values must not contain apostrophes.
        return this.mockMvc.perform(request.session(this.session).contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"')));
    }

    private ResultActions register(String userName, String emailId, boolean twoFactor) throws Exception {
        return send(post("/api/patient-portal/register"), "{'userName':'" + userName + "','password':'Secret1','fullName':'Asha',"
            + "'emailId':'" + emailId + "','twoFactorEmailEnabled':" + twoFactor + "}");
    }

    private ResultActions login(String userName, String password, String otp) throws Exception {
        // A fresh key is fetched for every sign-in, because a successful sign-in clears the
        // previous one.
        String key = this.mockMvc.perform(get("/api/login/key").session(this.session)).andReturn().getResponse().getContentAsString();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Mirrors the server's AES/CBC/PKCS5Padding decryption using the returned key and IV, then
        // Base64-encodes the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode((String) JsonPath.read(key, "$.key")), "AES"),
            new IvParameterSpec(Base64.getDecoder().decode((String) JsonPath.read(key, "$.iv"))));
        // A null otp is concatenated as the literal null, giving the JSON otp:null so the server
        // sees no code.
        return send(post("/api/login?client_id=patient-portal"), "{'username':'" + userName + "','password':'"
            + Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes())) + "','otp':" + (otp == null ? null : "'" + otp + "'") + "}");
    }

    private String mailedCode(int index) {
        String body = GreenMailUtil.getBody(greenMail.getReceivedMessages()[index]);
        // Takes the text between the first opening and closing bold tags; the +3 skips the three
        // characters of the opening tag.
        return body.substring(body.indexOf("<b>") + 3, body.indexOf("</b>"));
    }

    @Test
    void registration() throws Exception {
        // The first registration returns 201. The same name again gives 409, and a blank name or a
        // malformed email fails validation with 400.
        register("reg", "reg@example.com", false).andExpect(status().isCreated()).andExpect(jsonPath("$.userName").value("reg"));
        assertEquals("ACTIVE", this.patientPortalUserRepository.findByUserName("reg").get().getState());
        register("reg", "reg@example.com", false).andExpect(status().isConflict());
        register(" ", "blank@example.com", false).andExpect(status().isBadRequest());
        register("bad", "not-an-address", false).andExpect(status().isBadRequest());
    }

    @Test
    void signInProfileAndChangePassword() throws Exception {
        register("jobs", "jobs@example.com", false);
        login("jobs", "Secret1", null).andExpect(status().isOk());
        // The profile endpoint answers for the user signed in on this session.
        send(get("/api/patient-portal/principle"), "").andExpect(jsonPath("$.username").value("jobs"));
        send(put("/api/patient-portal/change-password"), "{'oldPassword':'Secret1','newPassword':'New2'}").andExpect(status().isOk());
        // Signing in with the new password shows that the change stored a new hash.
        login("jobs", "New2", null).andExpect(status().isOk());
    }

    @Test
    void signInErrors() throws Exception {
        register("errors", "errors@example.com", false);
        // An unknown client id is refused before the user or password is looked at.
        send(post("/api/login?client_id=other"), "{'username':'errors'}").andExpect(status().isUnauthorized());
        // One wrong password out of three leaves 2 attempts.
        login("errors", "Wrong", null).andExpect(status().isUnauthorized()).andExpect(status().reason(endsWith("attempts: 2")));
        // A failed sign-in leaves the session unauthenticated.
        send(get("/api/patient-portal/principle"), "").andExpect(status().isUnauthorized());
        // This correct sign-in resets the counter and clears the session's key.
        login("errors", "Secret1", null);
        // With the key gone, decrypt returns null and the request gets 401 whatever the password
        // field holds.
        send(post("/api/login?client_id=patient-portal"), "{'username':'errors','password':'x'}").andExpect(status().isUnauthorized());
        // The session is still signed in, so the wrong old password reaches the service and yields
        // 400.
        send(put("/api/patient-portal/change-password"), "{'oldPassword':'Wrong','newPassword':'New2'}").andExpect(status().isBadRequest());
    }

    @Test
    void lockout() throws Exception {
        register("locked", "locked@example.com", false);
        // The counter goes to 1, back to 0 after the correct password, then to 1, 2 and 3; the
        // third consecutive failure locks the account.
        login("locked", "Wrong", null);
        login("locked", "Secret1", null);
        login("locked", "Wrong", null).andExpect(status().reason(endsWith("attempts: 2")));
        login("locked", "Wrong", null);
        login("locked", "Wrong", null);
        // The right password is refused with 423 while the lock is in force.
        login("locked", "Secret1", null).andExpect(status().isLocked());
        PatientPortalUser patient = this.patientPortalUserRepository.findByUserName("locked").get();
        // Backdating the lock to the epoch makes it lapse, so the next correct sign-in succeeds
        // and the account returns to ACTIVE.
        patient.setLockedOn(new Date(0));
        this.patientPortalUserRepository.save(patient);
        login("locked", "Secret1", null).andExpect(status().isOk());
        assertEquals("ACTIVE", this.patientPortalUserRepository.findByUserName("locked").get().getState());
    }

    @Test
    void forgotPassword() throws Exception {
        register("forgot", "forgot@example.com", false);
        // The answer for an existing user is kept for comparison with an unknown one.
        String answer = send(post("/api/patient-portal/forgot-password/generate-otp"), "{'username':'forgot'}")
            .andReturn().getResponse().getContentAsString();
        // An unknown user gets the identical response, and the mail count shows no second message
        // was sent.
        send(post("/api/patient-portal/forgot-password/generate-otp"), "{'username':'nobody'}").andExpect(jsonPath("$").value(answer));
        assertEquals(1, greenMail.getReceivedMessages().length);
        String reset = "{'username':'forgot','password':'Reset3'}";
        // A reset before the code is verified is refused.
        send(post("/api/patient-portal/forgot-password/reset-password"), reset).andExpect(status().isBadRequest());
        send(post("/api/patient-portal/forgot-password/verify-otp"), "{'username':'forgot','otp':'x'}")
            .andExpect(status().reason("Invalid or expired OTP"));
        send(post("/api/patient-portal/forgot-password/verify-otp"), "{'username':'forgot','otp':'" + mailedCode(0) + "'}")
            .andExpect(status().isOk());
        // A different session has no verification, so the reset is refused; verification is tied
        // to the session.
        send(post("/api/patient-portal/forgot-password/reset-password").with(r -> { r.setSession(new MockHttpSession()); return r; }),
            reset).andExpect(status().isBadRequest());
        // Same session as the verification, so the reset succeeds.
        send(post("/api/patient-portal/forgot-password/reset-password"), reset).andExpect(status().isOk());
        login("forgot", "Reset3", null).andExpect(status().isOk());
    }

    @Test
    void twoFactorSignIn() throws Exception {
        register("twofactor", "twofactor@example.com", true);
        // A correct password alone yields 202 and mails a code, and the session is not yet signed
        // in.
        login("twofactor", "Secret1", null).andExpect(status().isAccepted());
        send(get("/api/patient-portal/principle"), "").andExpect(status().isUnauthorized());
        String code = mailedCode(0);
        login("twofactor", "Secret1", code).andExpect(status().isOk());
        // The same code is rejected when used a second time.
        login("twofactor", "Secret1", code).andExpect(status().isUnauthorized());
    }

    @Test
    void otpRules() {
        // A second request for the same patient id sends no further mail, as the count of 1 shows.
        this.patientLoginOtpService.generateAndSend(9001, "rules@example.com");
        this.patientLoginOtpService.generateAndSend(9001, "rules@example.com");
        assertEquals(1, greenMail.getReceivedMessages().length);
        // Three wrong codes use up the tries, so even the mailed code fails afterwards.
        for (int i = 0; i < 3; i++) {
            this.patientLoginOtpService.verify(9001, "x");
        }
        assertFalse(this.patientLoginOtpService.verify(9001, mailedCode(0)));
        this.patientLoginOtpService.generateAndSend(9002, "rules@example.com");
        PatientLoginOtp otp = this.patientLoginOtpRepository.findById(9002).get();
        // Backdating the expiry makes the correct code for patient id 9002 fail. mailedCode(1) is
        // that code because the second request for 9001 sent nothing.
        otp.setExpiresOn(new Date(0));
        this.patientLoginOtpRepository.save(otp);
        assertFalse(this.patientLoginOtpService.verify(9002, mailedCode(1)));
    }

    @Test
    void apiDocs() throws Exception {
        // The generated OpenAPI document must list both the registration and the profile paths.
        send(get("/v3/api-docs"), "").andExpect(jsonPath("$.paths['/api/patient-portal/register']").exists())
            .andExpect(jsonPath("$.paths['/api/patient-portal/principle']").exists());
    }
}
