/*
 * Declares an empty callback type that TimedDialog takes as a constructor argument.
 */
package com.renbenix.plugin.substitute.dialog2;

public interface DialogCallback {
}
