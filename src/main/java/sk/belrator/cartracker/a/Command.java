/*
 * Contract for server commands: parse a raw message, supply an optional reply, and act on the
 * service.
 */
package sk.belrator.cartracker.a;

import sk.belrator.cartracker.service.LocalService;

public abstract interface Command
{
    public abstract boolean parse(String message);

    public abstract String getResponse();

    public abstract boolean execute(LocalService service);
}
