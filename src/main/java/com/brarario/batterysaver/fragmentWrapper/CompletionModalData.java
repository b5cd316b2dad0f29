/*
 * Carries a completion modal's title, freed amount and unit in final fields that are
 * package-private.
 */
package com.brarario.batterysaver.fragmentWrapper;

public class CompletionModalData {
    final String title;
    final double size;
    final String measure;

    public CompletionModalData(String title, double size, String measure) {
        this.title = title;
        this.size = size;
        this.measure = measure;
    }
}
