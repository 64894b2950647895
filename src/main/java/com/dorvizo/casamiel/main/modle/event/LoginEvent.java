package com.dorvizo.casamiel.main.modle.event;

import java.io.Serializable;

/**
 * An empty serializable class whose type alone carries meaning.
 */
public class LoginEvent implements Serializable {

}
