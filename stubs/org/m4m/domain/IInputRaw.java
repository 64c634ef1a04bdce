package org.m4m.domain;

/**
 * Stand-in for Intel Media for Mobile's raw input plug-in.
 */
public interface IInputRaw {
}
