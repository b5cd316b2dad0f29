/*
 * Holds the values for a completion screen: an icon resource, a title, and an optional large
 * title, message and comment. The three-argument constructor leaves largeTitle and comment null.
 */
package com.brarario.batterysaver.fragmentWrapper;

public class CompletionFragmentData {
    final int icon;
    final String title;
    final String largeTitle;
    final String message;
    final String comment;

    public CompletionFragmentData(int icon, String title, String message) {
        this(icon, title, null, message, null);
    }

    public CompletionFragmentData(int icon, String title, String largeTitle, String message, String comment) {
        this.icon = icon;
        this.title = title;
        this.largeTitle = largeTitle;
        this.message = message;
        this.comment = comment;
    }
}
