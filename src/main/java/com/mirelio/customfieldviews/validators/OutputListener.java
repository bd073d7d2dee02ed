package com.mirelio.customfieldviews.validators;

/**
 * {@link OutputListener} is an interface used to listen the total validity.
 */
public interface OutputListener {

    /**
     * {@link #finalValidity(boolean)} is a method declaration that returns boolean data type representing
     * the status of all fields.
     * <br>
     * <b>true</b> if all field values are valid and <br><b>false</b> if any of the field value is invalid.
     *
     * @param valid Current Validity
     */
    void finalValidity(boolean valid);
}
