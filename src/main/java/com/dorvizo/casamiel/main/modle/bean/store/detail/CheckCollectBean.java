/*
 * Single collected flag, false unless written reflectively, since no setter exists.
 */
package com.dorvizo.casamiel.main.modle.bean.store.detail;

import java.io.Serializable;

public class CheckCollectBean implements Serializable {
    private boolean collected;

    public boolean isCollected() {
        return collected;
    }
}
