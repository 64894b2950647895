/*
 * Carries one boolean success flag, set once by its only constructor.
 */
package com.dorvizo.casamiel.main.modle.event;

import java.io.Serializable;

public class PublishSignInEvent implements Serializable {
    private boolean success;

    public PublishSignInEvent(boolean success) {
        this.success = success;
    }
}
