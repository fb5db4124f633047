/*
 * Empty type passed to createOrUpdateSubTapp; it carries no data.
 */
package com.Renrivo.android.chayns.calls.data;

public class Tapp {
}
