/*
 * Shared protocol helpers: fixed date, time and decimal formatters, builders for the
 * semicolon-separated outgoing messages, and parsing of incoming ones. findHandler reads the first
 * field of a message as the command name and returns the matching registered Command, ignoring
 * case, or UnknownCommand for any other name. Each registered command is a single instance,
 * created in the static block and reused for every message with that name. extractEndToken reads
 * the final field of a message that ends with '$'.
 */
package sk.belrator.cartracker.a;

import android.location.Location;
import org.apache.commons.lang3.time.FastDateFormat;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

import sk.belrator.cartracker.AppUtils;

public final class Protocol
{
    public static final FastDateFormat timeFormat;
    public static final FastDateFormat dateFormat;
    public static final FastDateFormat shortDateTimeFormat;
    public static final FastDateFormat dateTimeFormat;
    public static final FastDateFormat isoDateTimeFormat;
    public static DecimalFormat decimalFormat;
    public static DecimalFormat preciseDecimalFormat;
    /**
     * findHandler compares keys without regard to case, so "LOGIN" and "login" reach the same
     * handler.
     */
    private static HashMap<String, Command> handlers;
    private static Command defaultHandler;

    static
    {
        timeFormat = FastDateFormat.getInstance("HH:mm");
        dateFormat = FastDateFormat.getInstance("dd.MM.yyyy");
        shortDateTimeFormat = FastDateFormat.getInstance("dd.MM HH:mm");
        dateTimeFormat = FastDateFormat.getInstance("dd.MM.yyyy HH:mm:ss");
        isoDateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
        // decimalFormat keeps at most two fraction digits (3.456 gives "3.46") and
        // preciseDecimalFormat at most six; both use the default locale's decimal separator.
        decimalFormat = new DecimalFormat("#.##");
        preciseDecimalFormat = new DecimalFormat("#.######");

        handlers = new HashMap<>();
        Protocol.handlers.put("not", new NotCommand());
        Protocol.handlers.put(LoginCommand.name, new LoginCommand());
        Protocol.handlers.put(PingCommand.name, new PingCommand());

        defaultHandler = new UnknownCommand();
    }

    public static String loginMessage() {
        // Null user, car and driver ids become empty fields; the language is the default locale's
        // three-letter ISO code, such as "eng".
        return "login;" + AppUtils.getDeviceId() + ";" + AppUtils.getEmail() + ";" + (
                AppUtils.getUserId() == null ? "" : AppUtils.getUserId()) + ";" + (
                AppUtils.getCarId() == null ? "" : AppUtils.getCarId()) + ";" + (
                AppUtils.getDriverId() == null ? "" : AppUtils.getDriverId()) + ";" + Locale.getDefault().getISO3Language() +
                ";-1";
    }

    public static String fuelingMessage(long fuelTypeId, float litres, float price, float priceWithoutVat, float vatAmount, float vatPercent, boolean creditCard) {
        // Floats are concatenated with Float.toString, so the decimal point is always a dot (40.5
        // gives "40.5"), and the card flag becomes "true" or "false".
        return "fueling;" + fuelTypeId + ";" + litres + ";" + price + ";" + priceWithoutVat + ";" + vatAmount + ";" + vatPercent + ";" + creditCard;
    }

    public static String positionMessage(Location location)
    {
        // Speed converted from m/s to km/h
        int speed = Math.round(location.getSpeed() * 3600.0F / 1000.0F);

        // A locale comma in the coordinates is replaced with a dot, so 48.1234567 is sent as
        // "48.123457", and a speed of 10 m/s is sent as 36; the ids are concatenated as they are,
        // so a null id appears as "null".
        return "pos;" + AppUtils.getDriverId() + ";" + AppUtils.getCarId() + ";" + AppUtils.getNow() + ";" + preciseDecimalFormat.format(location.getLatitude()).replace(",", ".") + ";" + preciseDecimalFormat.format(location.getLongitude()).replace(",", ".") + ";" + speed + ";" + location.getBearing();
    }

    public static Command findHandler(String message)
    {
        String commandName = parseCommandName(message);
        if (commandName != null)
        {
            // Scans every key because both sides are lowercased before comparing, instead of
            // looking the name up directly.
            for (String name : handlers.keySet()) {
                if (commandName.toLowerCase().compareTo(name.toLowerCase()) == 0)
                {
                    return handlers.get(name);
                }
            }
            // Unrecognized commands fall back to the default handler
            return defaultHandler;
        }
        // null only when parseCommandName finds no name, as for an empty message or "$;$", while
        // ";x" yields an empty name and gets the default handler.
        return null;
    }

    public static String logoutMessage()
    {
        return "logout";
    }

    public static String parseCommandName(String message) {
        String str = null;
        // Every '$' is removed before splitting, and a string made only of ';' splits into an
        // empty array, which leaves str null.
        message = message.replace("$", "").trim();
        if (message.length() != 0)
        {
            String[] fields = message.split(";");
            if (fields.length != 0) {
                str = fields[0].trim();
            }
        }
        return str;
    }

    public static String rideParamsMessage(String params)
    {
        return "ride_params;" + params;
    }

    public static String startMessage(Location location) {
        // Same speed conversion and field layout as positionMessage, with "start" as the command.
        int speed = Math.round(location.getSpeed() * 3600.0F / 1000.0F);

        return "start;" + AppUtils.getDriverId() + ";" + AppUtils.getCarId() + ";" + AppUtils.getNow() + ";" + preciseDecimalFormat.format(location.getLatitude()).replace(",", ".") + ";" + preciseDecimalFormat.format(location.getLongitude()).replace(",", ".") + ";" + speed + ";" + location.getBearing();
    }

    public static String stopMessage(Location location)
    {
        int speed = Math.round(location.getSpeed() * 3600.0F / 1000.0F);

        // Same layout as positionMessage, with one more field at the end for the ride purpose.
        return "stop;" + AppUtils.getDriverId() + ";" + AppUtils.getCarId() + ";" + AppUtils.getNow() + ";" + preciseDecimalFormat.format(location.getLatitude()).replace(",", ".") + ";" + preciseDecimalFormat.format(location.getLongitude()).replace(",", ".") + ";" + speed + ";" + location.getBearing() + ";" + AppUtils.getRidePurpose();
    }

    public static String notMessage(String token)
    {
        return "not;" + token;
    }

    // Returns the last field of a '$'-terminated message, or null
    public static String extractEndToken(String message)
    {
        String str = null;
        // "not;42$" gives "42", "abc$" gives "abc", and a message that does not end in '$' after
        // trimming gives null.
        message = message.trim();
        if (message.length() != 0)
            if (message.endsWith("$"))
            {
                String[] fields = message.split(";");
                if (fields.length != 0)
                {
                    message = fields[(fields.length - 1)].replace("$", "");
                    str = message;
                }
            }
        return str;
    }
}
