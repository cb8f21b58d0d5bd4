/*
 * Binds a datagram socket on the local host and connects it to one sender address and port. A
 * background thread then loops: it receives each datagram, decodes it as ISO-8859-1 text and
 * passes it to a PacketAcceptor, sending receive failures to the acceptor's error-report method.
 * The thread starts inside the constructor, so packets can reach the acceptor before the
 * constructor returns. kill() sets the shared volatile flag and closes the socket, which makes the
 * blocked receive fail and ends the loop.
 */
package broadcast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.LoggerConfig;

/**
 *  Receive packets from a remote sender socket on a locally specified
 *  receiver socket, and deliver them to a specified PacketAcceptor.
 */

public class BPSReceiver
{
    private static final Logger logger = LogManager.getLogger();

    public static final int PACKET_MAX = 4096;

    protected int             receiverPort;
    protected DatagramSocket  receiverSocket;
    protected int             senderPort;
    protected InetAddress     senderHost;
    protected PacketAcceptor  target;
    protected Thread          receiverThread;
    /**
     * Volatile because kill() writes it on the caller's thread while the receiver thread reads it
     * on each loop pass and in the error handler.
     */
    protected volatile boolean killed;

    public BPSReceiver(int rcvrport,
                       int sndrport,
                       InetAddress sndrhost,
                       PacketAcceptor pa)
        throws UnknownHostException, SocketException
    {
        receiverPort = rcvrport;
        senderPort = sndrport;
        senderHost = sndrhost;
        target = pa;
        killed = false;

        receiverSocket =
            new DatagramSocket( receiverPort, InetAddress.getLocalHost() );
        // Connecting makes the socket deliver only datagrams from senderHost:senderPort; datagrams
        // from anywhere else are not delivered.
        receiverSocket.connect( senderHost, senderPort );

            receiverThread = new Thread()
                {
                    public void run()
                    {
                        logger.log( LoggerConfig.INFOLevel, LoggerConfig.THREADMarker, "Run: BPSReceiver" );
                        runReceiver();
                        logger.log( LoggerConfig.STATSLevel, LoggerConfig.THREADMarker, "End: BPSReceiver" );
                        }
                };
            receiverThread.start();
    }

    public BPSReceiver(int rcvrport, int sndrport, PacketAcceptor pa)
        throws UnknownHostException, SocketException
    {
        this( rcvrport, sndrport, InetAddress.getLocalHost(), pa );
    }

    /** Stop the BPSReceiver -- closes its DatagramSocket. */
    public void kill()
    {
        killed = true;
        receiverSocket.close();
    }

    /* --------------------------------------------------------------- */

    protected void runReceiver()
    {
        // One buffer and one packet are reused for every receive. Each text is copied out by the
        // String constructor before the next receive overwrites the buffer. Datagrams longer than
        // PACKET_MAX bytes are cut to that length.
        byte[]      rcvbuf = new byte[ PACKET_MAX ];
        DatagramPacket  rcvpkt = new DatagramPacket( rcvbuf, PACKET_MAX );
        while ( ! killed )
        {
            try
            {
                receiverSocket.receive( rcvpkt );
                int N = rcvpkt.getLength();
                  // ISO-8859-1 maps each byte to exactly one char, so the string has N chars,
                  // matching the transmitter's one-byte-per-char encoding.
                  String pkt = new String( rcvbuf, 0, N, "ISO-8859-1" );
                target.acceptPacket( pkt );
            }
            catch ( UnsupportedEncodingException uex )
            {
                String msg = "BPSReceiver: " + uex.getMessage();
                target.acceptErrorReport( msg );
            }
            catch ( IOException iox )
            {
                String msg = "BPSReceiver: " + iox.getMessage();
                // The failed receive that kill() causes is the normal end, not an error.
                if ( ! killed )
                    target.acceptErrorReport( msg );
            }
        }
    }

}
