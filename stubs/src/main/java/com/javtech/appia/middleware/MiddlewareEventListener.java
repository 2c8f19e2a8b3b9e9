package com.javtech.appia.middleware;

/*
 * Stand-in for the commercial FIX engine's middleware API (not served by any registry here): what
 * the engine hands its events to. Only the members the project uses.
 */
public abstract class MiddlewareEventListener {

    public abstract void onMiddlewareEvent(MiddlewareEvent me);
}
