package org.m4m.domain;

/**
 * Stand-in for Intel Media for Mobile's pipeline commands.
 */
public enum Command {
    HasData, NeedData, NextPair, EndOfFile
}
