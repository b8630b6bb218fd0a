/*
 * Empty marker type held by QuickActionMenu as its dismiss listener.
 */
package com.telladex.lite.pfbattle.popup;

public interface ActionDismissListener {
}
