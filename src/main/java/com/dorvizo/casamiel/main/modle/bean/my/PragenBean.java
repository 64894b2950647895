/*
 * Serializable class with no fields or methods; it carries only its type.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class PragenBean implements Serializable {
}
