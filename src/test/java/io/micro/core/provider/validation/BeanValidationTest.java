/*
 * Checks bean validation in two ways. On the shared server, whose bean-validation-messages setting
 * names test-validation, an invalid Thing gets 400 and a message from that bundle. A validator
 * built directly with SimpleMessageInterpolator shows which placeholders the bundle fills and
 * which are left to the standard interpolation.
 */
package io.micro.core.provider.validation;

import static io.micro.TestServer.json;
import static org.junit.Assert.assertEquals;

import io.micro.TestServer;

import java.util.Locale;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.constraints.Max;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.ws.rs.core.Response;

import org.apache.bval.jsr.ApacheValidationProvider;
import org.junit.Test;

public class BeanValidationTest {

    /**
     * With its default values each field breaks one constraint: id is null, name has one character
     * and count is above 3.
     */
    static class Bean {
        @NotNull
        String id;
        @Size(min = 2, message = "{thing.name.size}")
        String name = "x";
        @Max(value = 3, message = "{unknown.key} of {value}")
        int count = 4;
    }

    @Test
    public void rejectsInvalidBeanWithBundleMessage() {
        TestServer server = TestServer.defaults();
        Response invalid = server.call("/v1/things", "{name: 'x'}");
        assertEquals(400, invalid.getStatus());
        // On the server the bundle text gets the property name in place of {0}, unlike the direct
        // validator below.
        assertEquals("name is shorter than 2", json(invalid).get("message").asText());
        // Two characters are enough to pass the size rule, and the missing code is not checked.
        assertEquals(200, server.call("/v1/things", "{name: 'xy'}").getStatus());
        // A constraint with no custom message gives the standard text; the valid name leaves the
        // code pattern as the only violation.
        assertEquals("must match the following regular expression: [a-z]{0,3}", json(server.call("/v1/things", "{name: 'xy', code: 'abcd'}")).get("message").asText());
    }

    @Test
    public void leavesWhatTheBundleLacksToBeanValidation() {
        Validator validator = Validation.byProvider(ApacheValidationProvider.class).configure()
                .messageInterpolator(new SimpleMessageInterpolator("test-validation", Locale.ENGLISH))
                .buildValidatorFactory().getValidator();
        // The TreeSet sorts the messages, so the comparison does not depend on the order the
        // violations come back in.
        TreeSet<String> messages = new TreeSet<>();
        for (ConstraintViolation<Bean> violation : validator.validate(new Bean())) {
            messages.add(violation.getMessage());
        }
        // The expected set holds the standard NotNull text, the bundle text with {0} left as is
        // because no property name is filled in here, and an unknown key left as written while
        // {value} becomes 3.
        assertEquals("[may not be null, {0} is shorter than 2, {unknown.key} of 3]", messages.toString());
    }
}
