package com.mirelio.customfieldviews.validators;

/**
 * {@link ServerListener} is an interface used to listen the server action performed.
 */
public interface ServerListener {

     /**
      * Called when the server action finishes, with its validity result.
      */
     void serverTaskComplete(boolean valid);

}
