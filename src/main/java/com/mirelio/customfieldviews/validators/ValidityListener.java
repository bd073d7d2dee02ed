package com.mirelio.customfieldviews.validators;

import android.view.View;

/**
 * {@link ValidityListener} is an interface. Class which extends this interface plays a key role
 * to validate and check individual field as well as total fields.
 */
public interface ValidityListener {

    /**
     * bind is a method declaration to bind outputListener's activity for communication with fragment or activity.
     *
     * @param outputListener interface defined in library.
     */
    void bind(OutputListener outputListener);

    /**
     * bind is a method declaration to bind outputListener with view for callback registration.
     *
     * @param outputListener interface defined in library.
     * @param textInputLayout passing view for callbacks.
     */
    void bind(OutputListener outputListener,View textInputLayout);

    /**
     * validateAll is a method declaration to validate all fields added or bound in validator.
     *
     * @return validity.
     */
    boolean validateAll();

    /**
     * checkValidity is a method declaration to check validity of a single field modified by user.
     */
    void checkValidity();

    /**
     * addValidators is a method declaration to add dynamic fields for validation.
     *
     * @param outputListener interface listener for OK and failed validation.
     * @param fieldsBase     an array consisting of one or multiple fields.
     */
    void addValidators(OutputListener outputListener, ValidityBase... fieldsBase);
}
