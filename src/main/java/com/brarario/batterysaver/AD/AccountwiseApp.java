package com.brarario.batterysaver.AD;

/** An account-wise app entry of the configuration; same fields as a cross-promotion entry. */
public class AccountwiseApp extends CrossPlatformDatum {
}
