package org.m4m.domain;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for Intel Media for Mobile's command queue; the track ids are not kept.
 */
public class CommandQueue {
    private final LinkedBlockingQueue<Command> mCommands = new LinkedBlockingQueue<>();

    public void queue(Command command, Integer trackId) {
        mCommands.add(command);
    }

    public Command take() throws InterruptedException {
        return mCommands.take();
    }

    public void clear() {
        mCommands.clear();
    }
}
