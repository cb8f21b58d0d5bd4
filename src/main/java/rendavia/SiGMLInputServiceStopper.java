package rendavia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 *
 * Stops a socket input service by connecting to its stop port on the
 * loopback address.
 */

public class SiGMLInputServiceStopper {

    public SiGMLInputServiceStopper (int stopport) {
        // Opening and at once closing the connection is the whole request; nothing is sent.
        try (Socket ssock = new Socket (InetAddress.getLoopbackAddress(), stopport)) {
            // the connection itself is the stop request
        }
        catch (IOException iox) {
            // A failure, such as no service listening, is only reported; the constructor never
            // throws.
            System.err.println ("SiGMLInputServiceStopper (" + stopport + "): "
                    + iox.getMessage());
        }
    }
}
