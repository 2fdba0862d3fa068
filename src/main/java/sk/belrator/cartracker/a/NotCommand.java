/*
 * Handles the server's not messages. parse keeps the last field of a '$'-terminated message as the
 * token, and execute either announces a successful login or deletes the buffered message whose id
 * is that token.
 */
package sk.belrator.cartracker.a;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.service.LocalService;

public final class NotCommand
        implements Command
{
    private String token;

    @Override
    public final synchronized String getResponse()
    {
        return null;
    }

    @Override
    public final synchronized boolean parse(String message)
    {
        // For "not;42$" the token is "42"; a message without a trailing '$' gives null, and parse
        // returns false.
        token = Protocol.extractEndToken(message);
        return token != null;
    }

    @Override
    public final synchronized boolean execute(LocalService service)
    {
        // "-1" confirms the login, any other value is the id of a delivered buffered message
        if (token.equals("-1")) {
            if (LocalService.isCommunicationStarted())
            {
                MyApp.logger.logMessage("Server prihlasil zariadenie", 0);
                Intent intent = new Intent("tdcs.cartracker.messages.LoginSuccesfulEvent");
                LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(intent);
            }
        } else {
            // execute needs the non-null token from a successful parse; a token that is not a
            // whole number makes parseLong throw NumberFormatException.
            long messageId = Long.parseLong(this.token);

            service.getBufferManager().removeMessage(messageId);
        }
        // Returns false on both paths.
        return false;
    }
}
