/*
 * Checks the broadcast packet layer in two ways: headers written with toString parse back through
 * newStringHeader with the same sequence number, first-in-segment flag and packet count, and a
 * segment split into packets by SegmentSendDescriptor is rebuilt by SiGMLSegmentReceiver. The
 * receiver test records every acceptor callback in one list, so an empty list after the first
 * packet shows nothing is delivered before the segment is complete.
 */
package broadcast;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class PacketTest {

    @Test
    void headerTextParsesBack() throws Exception {
        PacketHeader start = PacketHeader.newStringHeader(PacketHeader.newStartingHeader(42, 3).toString());
        assertEquals(42, start.seqNo());
        assertTrue(start.isFirstInSeg());
        assertEquals(3, start.packetCount());
        PacketHeader cont = PacketHeader.newStringHeader(PacketHeader.newContinuationHeader(7).toString());
        assertEquals(7, cont.seqNo());
        assertFalse(cont.isFirstInSeg());
        // A continuation header carries no count, which parses back as -1.
        assertEquals(-1, cont.packetCount());
        assertEquals(1, PacketHeader.newStringHeader(PacketHeader.newSingletonHeader(0).toString()).packetCount());
        // A non-numeric packetCount value must be rejected as a header error, not read as some
        // count.
        assertThrows(PacketHeader.PktHdrException.class,
            () -> PacketHeader.newStringHeader("##  00000001  packetCount=\"x\"  ##"));
    }

    @Test
    void receiverRebuildsATwoPacketSegment() {
        String[] lines = new String[100];
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i != lines.length; i++) {
            lines[i] = "<hamgestural_sign gloss=\"SIGN" + i + "\"><sign_manual/></hamgestural_sign>";
            // The rebuilt segment is expected to end every line with CR LF, the last line
            // included.
            expected.append(lines[i]).append("\r\n");
        }
        SegmentSendDescriptor ssd = new SegmentSendDescriptor(lines, 1000);
        ssd.insertSeqNos(new SeqNumberGenerator(100000000));
        // The 100 lines must split into exactly two packets for the test to show reassembly across
        // packets.
        assertEquals(2, ssd.pktCount());

        ArrayList<String> got = new ArrayList<>();
        SiGMLSegmentReceiver rcvr = new SiGMLSegmentReceiver(new SegmentAcceptor() {
            public void acceptStarter() { got.add("START"); }
            public void acceptTerminator(long clock) { got.add("END " + clock); }
            public void acceptSegment(String sgmt) { got.add(sgmt); }
            public void acceptErrorReport(String msg) { got.add("ERROR " + msg); }
        });
        rcvr.acceptPacket(ssd.packet(0));
        assertTrue(got.isEmpty());
        rcvr.acceptPacket(ssd.packet(1));
        assertEquals(1, got.size());
        assertEquals(expected.toString(), got.get(0));
    }
}
