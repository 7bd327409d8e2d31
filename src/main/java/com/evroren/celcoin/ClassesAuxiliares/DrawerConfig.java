package com.evroren.celcoin.ClassesAuxiliares;

/**
 * Settings of the swipe that closes a screen.
 */
public class DrawerConfig {

    /** The edge the swipe starts from. */
    public enum Side {
        LEFT, RIGHT
    }
}
