/*
 * Read-only holder for one consumecode string, null unless written reflectively.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;

public class CheckConsumeCodeBean implements Serializable {
    private String consumecode;

    public String getConsumecode() {
        return consumecode;
    }
}
