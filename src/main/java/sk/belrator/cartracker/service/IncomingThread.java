/*
 * Reads the server stream on its own thread while service.reader is non-null, collecting
 * characters until a read ends with '$', then splits the text into '$'-terminated messages. Each
 * message goes to the handler Protocol finds for it; when it parses, any immediate response is
 * sent back and an IncomingMessageTask runs the command asynchronously. A read failure or end of
 * stream broadcasts serverDisconnectedEvent and ends the loop, after which the thread drops its
 * buffers and calls service.disconnect.
 */
package sk.belrator.cartracker.service;

import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Arrays;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.a.Command;
import sk.belrator.cartracker.a.Protocol;

/**
 * Trieda zabezpečuje spracovanie prichádzajúcich správ
 */
final class IncomingThread extends Thread {

    final LocalService service;
    private char[] readBuffer = new char[512];
    private String received;
    private String parts[];
    Command handler;

    public IncomingThread(LocalService service) {
        super("Incoming thread");
        this.service = service;
    }

    @Override
    public final void run() {
        MyApp.logger.logMessage("Komunikacne vlakno je spustene", 0);
        while (service.reader != null) {
            received = "";
            try {
                // Filling with spaces removes the '$' left by the previous message, so the loop
                // test cannot stop on a stale marker.
                Arrays.fill(this.readBuffer, ' ');
                // Číta, kým posledný prijatý znak nie je koniec správy '$'
                for (int i = 1; readBuffer[i - 1] != '$'; ) {
                    // i starts at 1 so the first test reads readBuffer[0], a space; afterwards the
                    // test checks the last character of the latest read, e.g. reading the 4
                    // characters P;1$ sets i to 4 and readBuffer[3] is '$', ending the loop.
                    i = service.reader.read(this.readBuffer);
                    if (i == -1) {
                        // End of stream is thrown as a plain Exception so it takes the same exit
                        // as other failures: broadcast, then break.
                        throw new Exception("Prijmanie sprav ukoncene");
                    } else if (i > 0) {
                        this.received += String.valueOf(this.readBuffer, 0, i);
                    }
                }
            } catch (IOException ex) {
                MyApp.logger.logMessage("Komunikacne vlakno (IOException): " + ex.getMessage(), 3);
                LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(LocalService.serverDisconnectedEvent);
                break;
            } catch (Exception ex) {
                MyApp.logger.logMessage("Komunikacne vlakno (Exception): " + ex.getMessage(), 3);
                LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(LocalService.serverDisconnectedEvent);
                break;
            }
            // reader is checked again because it can become null during the read, and blank input
            // carries no message to handle.
            if (service.reader == null || this.received == null || this.received.trim().length() <= 0) {
                continue;
            }
            // The lookbehind splits after each '$' and keeps it on the message, so A$B$ becomes A$
            // and B$.
            parts = this.received.split("(?<=[$])");
            for (String m : parts) {
                MyApp.logger.logMessage(m, 1);
                handler = Protocol.findHandler(m);
                // The lock keeps a task's own parse from coming between this parse and its reply.
                synchronized (handler) {
                    if (handler.parse(m)) {
                        if (handler.getResponse() != null) {
                            service.sendMessage(handler.getResponse(), false);
                        }
                        // The task takes thread.handler and this message when it is made, so the next message cannot replace them.
                        new IncomingMessageTask(this, m).execute();
                    }
                }

            }
        }

        // Upratanie
        readBuffer = null;
        parts = null;
        handler = null;
        received = null;

        MyApp.logger.logMessage("Komunikacne vlakno je uspesne zastavene", 0);
        // disconnect receives the current LocalService.loggedIn state as its argument.
        service.disconnect(LocalService.loggedIn);
    }

}
