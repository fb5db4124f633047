/*
 * Holds the two empty enums that openInternalURL takes as its type and animation.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class ShowInternalURL {

    public enum TYPE {
    }

    public enum ANIMATION {
    }
}
