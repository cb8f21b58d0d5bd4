/*
 * Takes raw packet text, splits off and parses the header line, and tracks sequence numbers to
 * rebuild multi-packet segments in order. Each complete segment goes to a SegmentAcceptor as a
 * starter, terminator or ordinary segment. Every packet passes through checkPacketHeader, which
 * sets three per-packet flags and reports problems, and then through handlePacket, which acts on
 * those flags. The expected number comes from a generator exposed by getSeqNumberGenerator, so any
 * caller that advances it changes what counts as stale or premature.
 */
package broadcast;

/**
 *  Class implements the client (receiver side) protocol for reading and
 *  parsing broadcast packets for SiGML segments, and delivering complete
 *  segments as text to a SegmentAcceptor.
 */

public class SiGMLSegmentReceiver
    implements PacketAcceptor
{
    /**
     * Equals 10^8, the number of values an eight-digit PacketHeader sequence field can hold.
     */
    private static final int SEQ_NO_LIMIT = 100000000;

    protected final  SegmentAcceptor    target;
    protected final  SeqNumberGenerator seqNoGen;

    /**
     * Non-null exactly while segmentIsInProgress is true; startNewSegment creates it and
     * disposeCurrentSegment clears both.
     */
    protected StringBuilder  segmentBuf;
    protected boolean        segmentIsInProgress;
    protected int            countPktsInSeg;
    protected int            countPktsAccepted;
    protected int            seqNoExpected;
    protected int            idlePktCount;

    /**
     * Set by checkPacketHeader for the current packet and read by handlePacket straight after;
     * they carry no meaning from one packet to the next.
     */
    protected transient boolean  pktIsStale;
    protected transient boolean  pktIsPremature;
    protected transient boolean  pktCausesSegDrop;

    public SiGMLSegmentReceiver(SegmentAcceptor sa)
    {
        target = sa;
        seqNoGen = new SeqNumberGenerator( SEQ_NO_LIMIT );
        seqNoExpected = seqNoGen.next();
        segmentIsInProgress = false;
        idlePktCount = 0;
    }

    public SeqNumberGenerator getSeqNumberGenerator() { return seqNoGen; }

    /* PacketAcceptor interface impl */

    public void acceptPacket(String pkt)
    {
        // The header ends at the first CRLF. Everything after it, possibly empty, is the body, and
        // an empty body marks an idle packet.
        int n = pkt.indexOf("\r\n");
        if ( n < 0 )
        {
            String msg = "Bad packet: missing header line.";
            reportErrorToTarget( msg );
        }
        else
        {
            String hdrtext = pkt.substring(0, n);
            String pkttext = pkt.substring(n + 2);
            PacketHeader pkthdr = null;
            try
            {
                pkthdr = PacketHeader.newStringHeader( hdrtext );
            }
            catch( PacketHeader.PktHdrException phx )
            {
                String msg = "Bad packet header: " + phx.getMessage();
                reportErrorToTarget( msg );
            }

            // A header that fails to parse has already been reported, and the packet is discarded.
            if ( null != pkthdr ) handlePacket( pkthdr, pkttext );
        }
    }

    public void acceptErrorReport(String msg) { reportErrorToTarget(msg); }

    protected void handlePacket( PacketHeader hdr, String pkttext )
    {
        boolean isIdlePkt = ( pkttext.length() == 0 );
        checkPacketHeader( hdr, isIdlePkt );

        // Stale packets are ignored. A premature packet passes its number to the generator's
        // resetCurrent before next() supplies the new expected number. A premature continuation is
        // then skipped, because the start of its segment was lost.
        if ( ! pktIsStale )
        {
            if ( pktCausesSegDrop ) disposeCurrentSegment();
            if ( pktIsPremature ) seqNoGen.resetCurrent( hdr.seqNo() );

            if ( isIdlePkt )
            {
                idlePktCount++;
                seqNoExpected = seqNoGen.next();
            }
            else if ( hdr.isFirstInSeg() )
            {
                startNewSegment( hdr, pkttext );
            }
            else  if ( ! pktIsPremature && segmentIsInProgress )
            {
                addPacket( pkttext );
            }
        }
    }

    protected void checkPacketHeader( PacketHeader hdr, boolean isIdlePkt  )
    {
        int     snactual = hdr.seqNo();
        boolean  isfirst = hdr.isFirstInSeg();

        // Example: with 10 expected, 9 is stale, 12 is premature, and 10 goes on to the
        // segment-state checks.
        pktIsStale = ( snactual < seqNoExpected );
        pktIsPremature = ( seqNoExpected < snactual );
        pktCausesSegDrop = false;

        // Only reported: a malformed idle packet is still handled as idle afterwards.
        if ( ( isIdlePkt ) && ( ! isfirst || hdr.packetCount() != 1 ) )
        {
            String msg = "Bad idle packet -- seq-no="+ snactual;
            reportErrorToTarget( msg );
        }

        if ( pktIsStale )
        {
            String msghdr = "Packet sequence no. is stale:";
            reportPktSeqError( msghdr, snactual );
        }
        else if ( pktIsPremature )
        {
            String msghdr = "Packet sequence no. is premature:";
            reportPktSeqError( msghdr, snactual );
            if ( segmentIsInProgress )
            {
                pktCausesSegDrop = true;
                reportErrorToTarget( "Segment dropped." );
            }
        }
        else if ( ! isIdlePkt && isfirst == segmentIsInProgress )
        {

            // The sequence number is right but the segment state disagrees. A start while a
            // segment is open replaces that segment; a continuation with no open segment is
            // reported, and handlePacket leaves it unused.
            if ( isfirst )
            {
                pktCausesSegDrop = true;
                String msg =
                    "Unexpected segment start: old segment dropped.";
                reportErrorToTarget( msg );
            }
            else
            {
                String msg = "Packet dropped: seq-no="+ snactual;
                reportErrorToTarget( msg );
            }
        }
    }

    protected void disposeCurrentSegment()
    {
        segmentBuf.setLength( 0 );
        segmentBuf = null;
        segmentIsInProgress = false;
    }

    protected void startNewSegment( PacketHeader  hdr, String pkttext)
    {
        segmentIsInProgress = true;
        countPktsInSeg = hdr.packetCount();
        countPktsAccepted = 0;
        segmentBuf = new StringBuilder( BPSReceiver.PACKET_MAX );
        addPacket( pkttext );
    }

    protected void addPacket(String pkttext)
    {
        segmentBuf.append( pkttext );
        seqNoExpected = seqNoGen.next();
        countPktsAccepted++;
        // Completes once the count from the start header is reached; with packetCount 3, the third
        // accepted packet triggers delivery, and a singleton start completes at once.
        if ( countPktsAccepted == countPktsInSeg)
        {
           // A finished segment resets the idle count, so idlePktCount counts idle packets since
           // the last delivered segment.
           idlePktCount = 0;
           String sgmttext = segmentBuf.toString();
           if ( isStarter(sgmttext) )
           {
               target.acceptStarter();
           }
           else if ( isTerminator(sgmttext) )
           {
               target.acceptTerminator( terminatorClock(sgmttext) );
           }
           else
           {
               target.acceptSegment( sgmttext );
           }
           disposeCurrentSegment();
        }
    }

    protected void reportPktSeqError(String msghdr, int sn)
    {
        StringBuilder msgbuf = new StringBuilder( 128 );
        msgbuf.append(msghdr);
        msgbuf.append(" expected=").append(seqNoExpected);
        msgbuf.append(" actual=").append(sn).append('.');
        reportErrorToTarget( msgbuf.toString() );
    }

    protected void reportErrorToTarget(String msg)
    {
        target.acceptErrorReport( msg );
    }

    /* STATIC SUPPORT METHODS */

    /** Detect whether the given segment text is the 1st segment of a signing
     *  sequence. */
    protected static boolean isStarter(String sgmt)
    {
        int i = sgmt.indexOf("\r\n");
        String sstr = BroadcastSiGMLDefs.STARTER_SEGMENT[0];
        // Exact match on the trimmed first line; text without a CRLF is never a starter.
        return ( i < 0 ? false : sgmt.substring(0, i).trim().equals(sstr) );
    }
    /** Detect whether the given segment text is the last segment of a signing
     *  sequence. */
    protected static boolean isTerminator(String sgmt)
    {
        int i = sgmt.indexOf("\r\n");
        String tstr = BroadcastSiGMLDefs.TERMINATOR_SEGMENT[0];
        // Prefix match rather than equality, so a first line with more text after the marker still
        // counts.
        return ( i < 0 ? false : sgmt.substring(0, i).trim().startsWith(tstr) );
    }
    /** Get the transmission clock from the given terminator segment --
     *  its second whitespace-separated token, or 0 if there is none. */
    protected static long terminatorClock(String tsgmt)
    {
        long  tclk = 0;
        // Splits the whole text on whitespace, so the second token may come from a later line.
        // Tokens [marker, 1500] give 1500, and a non-numeric second token gives 0.
        String[] toks = tsgmt.trim().split("\\s+");
        if ( 2 <= toks.length )
        {
            try { tclk = Long.parseLong( toks[1] ); }
            catch ( NumberFormatException nfx ) { }
        }
        return tclk;
    }

}
