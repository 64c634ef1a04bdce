package org.m4m.domain;

/**
 * Stand-in for Intel Media for Mobile's command handler.
 */
public interface ICommandHandler {
    void handle();
}
