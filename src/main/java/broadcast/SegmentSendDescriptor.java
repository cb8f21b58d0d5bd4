package broadcast;

import java.util.ArrayList;

/** Instances for transporting data about a SiGML segment to a transmitter. */

public class SegmentSendDescriptor
{
    /** Largest size allowed for a broadcast packet. */
    private static final int PACKET_MAX = 4096;
    /** Assumed data-transmission capacity, in packet contents bytes
     *  per millisecond. */
    private static final int MAX_BYTES_PER_MS = 12;
    /** Clock ticks per frame; three frames' worth is added to the
     *  transmission lead time. */
    private static final long TICKS_PER_FRAME = 4;
    /**
     *  Create a new send descriptor for a signed sentence at the given
     *  clock, from the given transmission segment array. */
    public SegmentSendDescriptor( String[] sgmt, long pclock )
    {
        // The packet descriptors must exist before the lead time below is computed, because
        // xmitLength reads them.
        presentClock = pclock;
        pktDescs = makePktDescriptors( sgmt );
        // Example: 600 estimated bytes gives 1 + 600/12 = 51, plus 3 * 4 = 12 extra, so xmitClock
        // = presentClock - 63. The leading 1 keeps the lead positive for tiny segments.
        long xmittime = 1 + xmitLength() / MAX_BYTES_PER_MS;
        long xmitxtra = TICKS_PER_FRAME * 3;
        xmitClock = presentClock - xmittime - xmitxtra;
    }
    
    /** Set the sequence numbers of this descriptor's packets. */
    public void insertSeqNos(SeqNumberGenerator sngen)
    {
        int N = pktDescs.length;
        for ( int i = 0; i != N; i++ )
        {
            // One number per packet, in packet order. This replaces the placeholder 0 set when the
            // headers were created.
            int sn = sngen.next();
            pktDescs[i].setPacketSeqNo(sn);
        }
    }
    /** Get the clock at which preliminary packet transmission should begin. */
    public long transmitStartClock() { return xmitClock; }
    /** Get the number of packets for this segment. */
    public int pktCount() { return pktDescs.length; }
    /** Get the i'th packet of this segment's packets. */
    public String packet(int i) { return pktDescs[i].packetText(); }
    
    protected long presentClock;
    protected long xmitClock;
    protected PacketDescriptor[] pktDescs;
    protected PacketDescriptor[] makePktDescriptors(String[] slines)
    {
        int    N = slines.length;
        int  pfx = PacketHeader.MAX_HDR_SIZE;
        // Lines are packed greedily into packets. sgmt must hold at least one line, since
        // pdescs[0] below needs a first packet.
        ArrayList<PacketDescriptor> pdal = new ArrayList<>( 1 + N / 160 );
        int i = 0, ibase = 0, sz = 0;
        while ( i != N )
        {
            // The + 2 counts the CRLF that packetText appends after each line.
            int inc = slines[i].length() + 2;
            if ( i == ibase ) inc += pfx; // potential hdr-size overhead
            // Strict <, so a packet's estimated size stays below PACKET_MAX, keeping slack under
            // the transmitter's hard limit.
            if ( ( sz + inc ) < PACKET_MAX )
            {
                sz += inc;
                i++;
            }
            else 
            {
                // NOTE: sz > 0 because max line length is << PACKET_MAX.
                addPktDescriptor( pdal, slines, ibase, i, sz );
                ibase = i;
                sz = 0;
            }
        }
        if ( ibase != N )
        {
            // NOTE: pkt can't be too small -- non-start hdr is short.
            addPktDescriptor( pdal, slines, ibase, N, sz );
        }

        PacketDescriptor[] pdescs =
            pdal.toArray( new PacketDescriptor[0] );
        // The starting header is set only after every packet is built, because it must carry the
        // total packet count. With one packet the count is 1, so the header omits packetCount.
        pdescs[0].setInitialHeader( 0, pdescs.length );

        return pdescs;
    }

    protected void addPktDescriptor(ArrayList<PacketDescriptor> pdal,
                                    String[]                      slines,
                                    int                              lo,
                                    int                              hi,
                                    int                              sz)
    {
        PacketDescriptor pdesc =
            new PacketDescriptor( slines, lo, hi, sz );
        // Every packet but the first gets a continuation header here. The first gets its starting
        // header after the loop.
        if ( 0 < lo ) pdesc.setContinuationHeader( 0 );
        pdal.add( pdesc );
    }
    
    protected int xmitLength()
    {
        int N = pktDescs.length;
        int len = 0;
        for ( int i = 0; i != N; i++ )
        {
            len += pktDescs[i].packetLength();
        }
        return len;
    }
    /**
     * Covers lines [start, limit) of the shared segment array; the lines themselves are not
     * copied.
     */
    protected static class PacketDescriptor
    {
        protected PacketHeader header;
        protected String     [] segment;
        protected int start;
        protected int limit;
        protected int size;
        
        public PacketDescriptor( String[] sgmt, int strt, int lmt, int sz )
        {
            segment = sgmt;
            start = strt;
            limit = lmt;
            size = sz;
        }
        public void setInitialHeader( int seqno, int cntpkts )
        {
            header = PacketHeader.newStartingHeader( seqno, cntpkts );
        }
        public void setContinuationHeader( int seqno )
        {
            header = PacketHeader.newContinuationHeader( seqno );
        }
        public void setPacketSeqNo( int sn ) { header.setSeqNo( sn ); }
        public PacketHeader packetHeader() { return header; }
        public String packetText()
        {
            StringBuilder pktbuf = new StringBuilder( PACKET_MAX );
            pktbuf.append( header.toString() ).append( "\r\n" );
            for ( int i = start; i != limit; i++ )
            {
                pktbuf.append( segment[i] ).append( "\r\n" );
            }
            return pktbuf.toString();
        }
        /** Return the heuristically estimated number of transmitted
         *  octets for this packet. */
        public int packetLength ()
        {
            // Mirrors packetText exactly: header plus CRLF, then each line plus CRLF. Zero-padding
            // keeps the header length the same when seqnos are set later.
            int n = header.toString().length() + 2;
            for ( int i = start; i != limit; i++ )
            {
                n += segment[i].length() + 2;
            }
            return n;
        }
    }
}
