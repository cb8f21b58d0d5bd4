package rendavia;

import java.io.IOException;

/**
 *
 * Stand-in for the native host program that embeds this library: it is not
 * part of the library and cannot be had here.  It implements the three
 * native callbacks of RendaVia by printing what arrives, and runs one input
 * service from its arguments:
 * <br>
 * java -cp rendavia.jar rendavia.HostStandIn kind [port [stopport]]
 * <br>
 * The service is stopped when standard input ends; the program exits once
 * the stopped callback has arrived.
 */

public class HostStandIn extends RendaVia {

    private static final String[] ASI_NAMES = {
        "ASI_SIGML_IN", "ASI_SIGML_GESTURAL", "ASI_SIGML_IN_ERR_COUNT",
        "ASI_SIGML_ERROR_TEXT", "HML"
    };

    private boolean stopped = false;

    public static void main (String[] args) throws IOException, InterruptedException {
        if (args.length < 1 || 3 < args.length) {
            System.out.println ("usage:  java rendavia.HostStandIn kind [port [stopport]]");
            System.exit (1);
        }
        int kind = Integer.parseInt (args[0]);
        int port = (1 < args.length) ? Integer.parseInt (args[1]) : 0;
        int stopport = (2 < args.length) ? Integer.parseInt (args[2]) : 0;
        HostStandIn host = new HostStandIn();
        String error = host.startSiGMLInputService (kind, port, stopport);
        if (! error.equals ("")) {
            System.out.println ("#### start failed: " + error);
            System.exit (1);
        }
        while (System.in.read() != -1) {
            // input is read only to see its end
        }
        host.stopSiGMLInputService();
        host.awaitStopped();
    }

    private synchronized void awaitStopped () throws InterruptedException {
        while (! stopped) {
            wait();
        }
    }

    @Override
    protected void noteSIServiceStarted () {
        System.out.println ("#### noteSIServiceStarted");
    }

    @Override
    protected void noteSIServiceStopped () {
        System.out.println ("#### noteSIServiceStopped");
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
    }

    @Override
    protected void acceptSiGML (String[] result) {
        System.out.println ("#### acceptSiGML:");
        for (int i = 0; i != result.length; i++) {
            System.out.println ("## " + ASI_NAMES[i] + ":");
            System.out.println (result[i]);
        }
    }
}
