/*
 * Constants selecting when base screens join EventBus: never, create, resume.
 */
package com.dorvizo.casamiel.main.ui.base;

public interface RegisterMode {

    int MODE_NONE = 0;

    int MODE_CREATE = 1;

    int MODE_RESUME = 2;

}
