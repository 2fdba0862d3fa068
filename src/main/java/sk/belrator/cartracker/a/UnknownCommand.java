/*
 * Fallback for unrecognized command names: it accepts any message, gives a null reply and returns
 * false from execute.
 */
package sk.belrator.cartracker.a;

import sk.belrator.cartracker.service.LocalService;

public final class UnknownCommand
        implements Command
{
    @Override
    public final String getResponse()
    {
        return null;
    }

    @Override
    public final boolean parse(String message)
    {
        return true;
    }

    @Override
    public final boolean execute(LocalService service)
    {
        return false;
    }
}
