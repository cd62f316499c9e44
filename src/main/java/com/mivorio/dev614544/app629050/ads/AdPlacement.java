/*
 * Ad positions on a screen; only the in-content placement exists.
 */
package com.mivorio.dev614544.app629050.ads;

/**
 * Where on a screen an ad is shown.
 */
public enum AdPlacement {
    CONTENT
}
