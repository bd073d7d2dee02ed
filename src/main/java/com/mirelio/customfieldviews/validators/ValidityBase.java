package com.mirelio.customfieldviews.validators;

/**
 * {@link ValidityBase} is an interface. Classes which extends this interface, model the field
 * entities which are added for validation.
 */
public interface ValidityBase {

    /**
     * {@link #getValidity()} is a method declaration that returns boolean data type representing the
     * status of each field.
     *
     * @return whether valid or not.
     */
    boolean getValidity();

    /**
     * {@link #getId()} is a method declaration that returns int data type representing the unique
     * id of each field.
     *
     * @return unique id of field.
     */
    int getId();
}
