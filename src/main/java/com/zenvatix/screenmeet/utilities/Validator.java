/*
 * Validates form input and shows the result on the given EditText. Name and email are trimmed and
 * written back, the field's error is set or cleared, and true is returned only when the input is
 * valid. A null string or a null field returns false without touching the UI.
 */
package com.zenvatix.screenmeet.utilities;

import android.util.Patterns;
import android.widget.EditText;

import com.zenvatix.screenmeet.R;

public class Validator {

    public static boolean validateName(String name, EditText nameText) {
        boolean valid = false;
        if (nameText != null && name != null) {
            name = name.trim();
            nameText.setText(name);
            valid = true;
            // After trimming, fewer than three characters fails, so "  Al " is written back as Al
            // and the field gets an error.
            if (name.isEmpty() || name.length() < 3) {
                nameText.setError(nameText.getContext().getString(R.string.field_error_wrong_account_name));
                valid = false;
            } else {
                nameText.setError(null);
            }
        }
        return valid;
    }

    public static boolean validateEmail(String email, EditText emailText) {
        boolean valid = false;
        if (emailText != null && email != null) {
            email = email.trim();
            emailText.setText(email);
            valid = true;
            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailText.setError(emailText.getContext().getString(R.string.field_error_wrong_email));
                valid = false;
            } else {
                emailText.setError(null);
            }
        }
        return valid;
    }

    public static boolean validatePassword(String password, EditText passwordText) {
        boolean valid = false;
        if (passwordText != null && password != null) {
            valid = true;
            // The password is not trimmed: fewer than six characters or only spaces gives the
            // requirements message; otherwise any space, as in abc def, gives the separate
            // password error.
            if (password.length() < 6 || password.replace(" ", "").isEmpty()) {
                passwordText.setError(passwordText.getContext().getString(R.string.password_requirements_text));
                valid = false;
            } else if (password.charAt(0) == ' ' || password.indexOf(' ') >= 0) {
                passwordText.setError(passwordText.getContext().getString(R.string.field_error_password));
                valid = false;
            }
        }

        return valid;
    }

    public static boolean validateNewPassword(EditText newPasswordText, EditText confirmPasswordText) {
        boolean valid = false;

        if (newPasswordText != null && confirmPasswordText != null) {
            String newPassword = newPasswordText.getText().toString();
            String confirmPassword = confirmPasswordText.getText().toString();

            // The new password field shows the requirements text whenever it fails, replacing the
            // more specific space message that validatePassword may have set.
            boolean isNewPasswordCorrect = validatePassword(newPassword, newPasswordText);
            String newPasswordError = isNewPasswordCorrect ? null : newPasswordText.getContext().getString(R
                    .string.password_requirements_text);
            // The confirmation must have at least six characters before equality is checked.
            // Errors for both fields are written only when the combined result is false, and a
            // null error clears a field that passed. For example, secret1 against secret2 clears
            // the new field and marks the confirm field as mismatched.
            boolean isConfirmPasswordCorrect = confirmPassword.length() >= 6;
            String confirmPasswordError = null;

            if (!isConfirmPasswordCorrect)
                confirmPasswordError = confirmPasswordText.getContext().getString(R
                        .string.password_requirements_text);
            else {
                isConfirmPasswordCorrect = newPassword.equals(confirmPassword);
                confirmPasswordError =  isConfirmPasswordCorrect ? null : confirmPasswordText.getContext().getString(R.string
                        .field_error_confirm_password);
            }

            valid = isNewPasswordCorrect & isConfirmPasswordCorrect;

            if (!valid) {
                newPasswordText.setError(newPasswordError);
                confirmPasswordText.setError(confirmPasswordError);
            }

        }
        return valid;
    }

}
