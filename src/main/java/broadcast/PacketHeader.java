/*
 * Holds a packet's sequence number, whether the packet starts a segment, and the segment's packet
 * count, and converts between these and a one-line text header. Factory methods build headers for
 * sending. The string constructor parses a received line: it lowercases the line, extracts the
 * eight-digit number with patterns from util.RE, then reads the continuation flag and, after it,
 * the count, because the count's default depends on the flag. toString writes the same form the
 * parser reads.
 */
package broadcast;

import util.RE;

/**
 *  Class for parsing and constructing packet header lines, and setting and
 *  extracting the header property values.
 */

public class PacketHeader
{
    /**
     * Used only as a capacity hint for toString's builder; a longer header still builds.
     */
    public static final int MAX_HDR_SIZE = 80;        
    public static final int SEQ_NO_SIZE = 8;

    public static final String COUNT_NAME = "packetCount";
    public static final String CONTINUES_NAME = "packetIsContinuation";

    public static final String COUNT_LC = COUNT_NAME.toLowerCase();
    public static final String CONTINUES_LC = CONTINUES_NAME.toLowerCase();

    protected int      pktSeqNo;
    protected boolean  pktIsFirstInSeg;
    protected int      pktCountForSeg;

    public static PacketHeader newSingletonHeader(int seqno)
    {
        // A count of 1 makes toString leave out packetCount, giving the shortest header.
        return new PacketHeader( seqno, true, 1 );
    }

    public static PacketHeader newStartingHeader(int seqno, int count)
    {
        return new PacketHeader( seqno, true, count );
    }

    public static PacketHeader newContinuationHeader(int seqno)
    {
        // -1 marks the count as not carried; continuation headers never write packetCount.
        return new PacketHeader( seqno, false, -1 );
    }

    public static PacketHeader newStringHeader( String hdrtxt )
        throws PktHdrException
    {
        return new PacketHeader( hdrtxt );
    }

    public void setSeqNo(int sn)       { pktSeqNo = sn; }
    public int seqNo()                 { return pktSeqNo; }
    public boolean isFirstInSeg()      { return pktIsFirstInSeg; }
    public int packetCount()           { return pktCountForSeg; }

    /** Get the header as a string for packet transmission. */
    public String toString()
    {
        StringBuilder  sbuf = new StringBuilder( MAX_HDR_SIZE );
        String            seqno = seqNoString();
        // Example: sequence 5, first, count 3 gives ##  00000005  packetCount="3"  ##; a
        // continuation gives ##  00000005  packetIsContinuation="true"  ##; a singleton gives ##
        // 00000005  ##.
        sbuf.append("##  ").append(seqno).append("  ");
        if ( pktIsFirstInSeg )
        {
            if ( pktCountForSeg != 1 ) // skip for std case of atomic packet
            {
                String pktcount = String.valueOf( pktCountForSeg );
                sbuf.append( COUNT_NAME )
                    .append("=\"").append(pktcount).append("\"  ");
            }
        }
        else
        {
            sbuf.append( CONTINUES_NAME )
                .append("=\"true\"  ");
        }
        sbuf.append("##");
        return sbuf.toString();
    }

    /* ------------------------------------------------------- */

    protected PacketHeader(int seqno, boolean isfirst, int pcount)
    {
        pktSeqNo = seqno;
        pktIsFirstInSeg = isfirst;
        pktCountForSeg = pcount;
    }

    protected PacketHeader(String hdrtext)
        throws PktHdrException
    {
        String reSeqNo = RE.num(SEQ_NO_SIZE);
        String reAVItem = RE.SPACE + RE.reAV(RE.WORD);
        String reContent = reSeqNo + RE.seqtag(reAVItem);
        String reHeader = "##" + RE.SPACE + RE.tag(reContent) + RE.SPACE + "##";

        // The whole header is lowercased before matching, which is why attribute lookups use the
        // lowercased names COUNT_LC and CONTINUES_LC.
        String content = RE.extract(reHeader, hdrtext.toLowerCase());
        String seqNo = RE.extractHead(reSeqNo, content);
        String attrs = RE.extractTail(reSeqNo, content);

        pktSeqNo = Integer.parseInt(seqNo, 10);
        // Order matters: setPktCount reads pktIsFirstInSeg to choose its default.
        setIsFirst(attrs);
        setPktCount(attrs);
    }

    protected void setIsFirst(String attrs)
        throws PktHdrException
    {
        pktIsFirstInSeg = true;     // assume starter by default
        RE.AV avContinues = RE.findAVq( attrs, CONTINUES_LC, RE.STRING );
        if ( avContinues != null )
        {
            if ( ! avContinues.val.matches(RE.BOOL) )
            {
                String msg = avContinues.attr + ": value is not boolean.";
                throw new PktHdrException( msg );
            }

            // Only the value false marks a segment start; any other boolean value, such as true,
            // marks a continuation.
            pktIsFirstInSeg = avContinues.val.equalsIgnoreCase("false");
        }
    }

    protected void setPktCount(String attrs)
        throws PktHdrException
    {
        // A start header without packetCount means a one-packet segment, and a continuation gets
        // -1. A count on a continuation header is validated but ignored.
        pktCountForSeg = ( pktIsFirstInSeg ? 1 : -1 );
        RE.AV avPktCount = RE.findAVq( attrs, COUNT_LC, RE.STRING );
        if ( avPktCount != null )
        {
            if ( ! avPktCount.val.matches(RE.NON_NEG_INT) )
            {
                String msg = avPktCount.attr + " value is not integer.";
                throw new PktHdrException( msg );
            }

            if ( pktIsFirstInSeg )
            {
                // A digit string too large for an int makes parseInt fail, and that failure is
                // rethrown as PktHdrException.
                try { pktCountForSeg = Integer.parseInt(avPktCount.val, 10); }
                catch ( NumberFormatException nfx )
                    { throw new PktHdrException(nfx); }
            }
        }
    }

    protected String seqNoString()
    {
        String  sn = String.valueOf( pktSeqNo );
        // Left-pads with zeros to SEQ_NO_SIZE digits, so 42 becomes 00000042.
        int nzeros = SEQ_NO_SIZE - sn.length();
        StringBuilder snbuf = new StringBuilder( SEQ_NO_SIZE );
        for ( int i = 0; i != nzeros; i++ ) { snbuf.append('0'); }
        snbuf.append(sn);
        return snbuf.toString();
    }

    public class PktHdrException
        extends Exception
    {
        public PktHdrException(String msg) { super(msg); }
        public PktHdrException(Exception x) { super(x); }
    }

}
