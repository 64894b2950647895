/*
 * Marker annotation with no members, placed on getEventBusMode methods.
 */
package com.dorvizo.casamiel.main.ui.base;

@interface EventBusLife {

}
