/*
 * Checks that Validator trims and checks email, name and password input and reports on an
 * EditText, which gets the trimmed text on success or an error string from the app's resources on
 * failure.
 */
package com.zenvatix.screenmeet.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.zenvatix.screenmeet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidatorTest {

    /**
     * A new EditText on the test application, holding the given starting text.
     */
    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void emailAndNameAreTrimmedAndCheckedWithTheirErrors() {
        EditText email = field("");
        // The padded address passes, and the trimmed form is written back into the field.
        assertTrue(Validator.validateEmail("  someone@example.com ", email));
        assertEquals("someone@example.com", email.getText().toString());
        assertFalse(Validator.validateEmail("someone@", email));
        // The error shown is the resource string itself, so the test follows any change to its
        // wording.
        assertEquals(string(R.string.field_error_wrong_email), email.getError().toString());

        EditText name = field("");
        // The padded two-letter name is refused with the account-name error.
        assertFalse(Validator.validateName(" ab ", name));
        assertEquals(string(R.string.field_error_wrong_account_name), name.getError().toString());
    }

    @Test
    public void passwordRulesAndTheConfirmation() {
        EditText password = field("");
        // Blank input gets the requirements text, while input containing a space gets a different
        // error.
        assertFalse(Validator.validatePassword("     ", password));
        assertEquals(string(R.string.password_requirements_text), password.getError().toString());
        assertFalse(Validator.validatePassword("secret word", password));
        assertEquals(string(R.string.field_error_password), password.getError().toString());
        assertTrue(Validator.validatePassword("secret", password));

        EditText newPassword = field("secret1");
        EditText confirm = field("secret2");
        // On a mismatch, only the confirmation field gets an error; the new-password field is left
        // without one.
        assertFalse(Validator.validateNewPassword(newPassword, confirm));
        assertNull(newPassword.getError());
        assertEquals(string(R.string.field_error_confirm_password), confirm.getError().toString());
        confirm.setText("secret1");
        assertTrue(Validator.validateNewPassword(newPassword, confirm));
    }
}
