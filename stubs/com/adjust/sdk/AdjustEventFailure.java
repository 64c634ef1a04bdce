package com.adjust.sdk;

/**
 * Stand-in for Adjust's AdjustEventFailure, which its servers' answers fill; this stand-in has no server.
 */
public class AdjustEventFailure {
}
