/*
 * Sends text packets as single UDP datagrams from a socket bound to a local port on the local host
 * and connected to one receiver address. Each string is checked against PACKET_MAX, encoded as
 * ISO-8859-1 and sent. Oversize text and I/O failures both surface as PacketSendException.
 * sendPacket and kill are synchronized on the instance, so a send never overlaps the closing of
 * the socket.
 */
package broadcast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 *  Send packets to a remote receiver socket on a local sender socket.
 */

public class BPSTransmitter
    implements PacketSender
{
    public static final int PACKET_MAX = 4096;

    protected int            senderPort;
    protected DatagramSocket senderSocket;
    protected int            receiverPort;
    protected InetAddress    receiverHost;
    protected SocketAddress  receiverAddress;
    protected boolean        killed;

    public BPSTransmitter(int sndrport, int rcvrport, InetAddress rcvrhost)
        throws UnknownHostException, SocketException
    {
        senderPort = sndrport;
        receiverPort = rcvrport;
        receiverHost = rcvrhost;
        // Built once and used both to connect the socket and to address every outgoing datagram.
        receiverAddress = new InetSocketAddress( receiverHost, receiverPort );
        killed = false;

        senderSocket =
            new DatagramSocket( senderPort, InetAddress.getLocalHost() );
        senderSocket.connect( receiverAddress );
    }

    public BPSTransmitter(int sndrport, int rcvrport)
        throws UnknownHostException, SocketException
    {
        this( sndrport, rcvrport, InetAddress.getLocalHost() );
    }

    /**
     * Derives both ports from one base number through BroadcastSiGMLDefs, with the receiver on the
     * local host.
     */
    public BPSTransmitter(int bsportbase)
        throws UnknownHostException, SocketException
    {
        this( BroadcastSiGMLDefs.B_SIGML_SEND_PORT( bsportbase ),
              BroadcastSiGMLDefs.B_SIGML_RCV_PORT( bsportbase ) );
    }

    public BPSTransmitter()
        throws UnknownHostException, SocketException
    {
        this( -1 );
    }

    /** Stop the BPSTransmitter -- closes its DatagramSocket. */
    public synchronized void kill()
    {
        killed = true;
        senderSocket.disconnect();
        senderSocket.close();
    }

    /* --------------------------------------------------------------- */

    /** Impl of PacketSender interface -- sends packet to remote socket. */
    public synchronized void sendPacket(String pkt)
        throws PacketSendException
    {
        int N = pkt.length();
        // Checked in chars before encoding. ISO-8859-1 gives one byte per char, so N is also the
        // datagram length; a 4097-char string, for example, is refused here.
        if ( PACKET_MAX < N )
        {
            String msg = "BPSTransmitter packet too long: " + N;
            throw new PacketSendException( msg );
        }

        try
            {
                  byte[] sndbuf = pkt.getBytes( "ISO-8859-1" );
            DatagramPacket dpkt =
                new DatagramPacket( sndbuf, N, receiverAddress );

            // The datagram's address is the one the socket is connected to, which a connected
            // DatagramSocket requires.
            senderSocket.send( dpkt );
        }
        catch ( IOException iox )
        {
            String prefix = "BPSTransmitter send error: ";
            throw new PacketSendException( prefix + iox.getMessage() );
        }
    }

}
