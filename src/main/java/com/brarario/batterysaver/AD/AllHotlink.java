package com.brarario.batterysaver.AD;

/** A hotlink entry of the configuration; same fields as a cross-promotion entry. */
public class AllHotlink extends CrossPlatformDatum {
}
