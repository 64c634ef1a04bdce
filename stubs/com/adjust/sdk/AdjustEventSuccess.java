package com.adjust.sdk;

/**
 * Stand-in for Adjust's AdjustEventSuccess, which its servers' answers fill; this stand-in has no server.
 */
public class AdjustEventSuccess {
}
