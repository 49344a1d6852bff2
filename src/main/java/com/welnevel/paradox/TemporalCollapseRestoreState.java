/*
 * Has no fields or methods, and its private constructor stops it from being instantiated.
 */
package com.welnevel.paradox;

@Deprecated
public final class TemporalCollapseRestoreState {
    private TemporalCollapseRestoreState() {
    }
}
