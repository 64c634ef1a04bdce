package com.adjust.sdk;

/**
 * Stand-in for Adjust's AdjustSessionFailure, which its servers' answers fill; this stand-in has no server.
 */
public class AdjustSessionFailure {
}
