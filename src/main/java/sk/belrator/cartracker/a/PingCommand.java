/*
 * Answers a ping: every message parses, the reply is always "pong", and execute only reports
 * success.
 */
package sk.belrator.cartracker.a;

import sk.belrator.cartracker.service.LocalService;

public final class PingCommand implements Command {
    public static String name = "ping";

    @Override
    public final String getResponse() {
        return "pong";
    }

    @Override
    public final boolean parse(String message) {
        return true;
    }

    @Override
    public final boolean execute(LocalService service) {
        return true;
    }
}
