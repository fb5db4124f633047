/*
 * Holds the empty PictureItem type used in showImageViewer's list of picture items.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class ShowPictureCall {

    public static class PictureItem {
    }
}
