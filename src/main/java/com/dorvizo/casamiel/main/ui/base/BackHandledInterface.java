/*
 * Implemented by host activities so fragments can register as the back-press target.
 */
package com.dorvizo.casamiel.main.ui.base;

public interface BackHandledInterface {

    void setSelectedFragment(BaseFragment selectedFragment);

}
