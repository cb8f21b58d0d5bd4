/*
 * Drives RendaVia's SiGML input service through a Recorder subclass that turns its callbacks into
 * queue entries, so each test can wait up to T seconds for started, stopped and result events.
 * start and stopAndAwait keep running in step with the service, and stopService stops whatever a
 * test left running. Tests send SiGML, SiGMLPlus and both HNS text kinds over TCP. They also check
 * refused and repeated starts, stopping through the port above the input port, a start that fails
 * on a busy stop port, and a two-packet broadcast segment rebuilt by the service.
 */
package rendavia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import broadcast.BPSTransmitter;
import broadcast.SegmentSendDescriptor;
import broadcast.SeqNumberGenerator;
import lannetro.HSDocParameters;
import util.HamNameMap;

/**
 * The input services end to end on the loopback address: bytes sent to the input port (or
 * broadcast packets) come back through the callbacks.  The services run one at a time
 * (inputIsActive is static); every test leaves its service stopped.
 */
class InputServiceTest {

    /**
     * In the tests below, SIGML_PORT + 1 serves as the stop port of the service listening on
     * SIGML_PORT.
     */
    static final int SIGML_PORT = 18052, HNS_PORT = 18056, BASE_PORT = 18060;
    static final long T = 10;   // seconds to wait for a callback
    /**
     * Message returned by startSiGMLInputService while a service is already running.
     */
    static final String ACTIVE = "SiGML input is already active.";
    /**
     * The HELLO sign as a full SiGML document; its exact text is expected back as the input entry
     * of the result.
     */
    static final String SIGML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sigml>"
        + "<hns_sign gloss=\"HELLO\"><hamnosys_nonmanual><hnm_head tag=\"NO\"/></hamnosys_nonmanual>"
        + "<hamnosys_manual><hamflathand/><hamextfingeru/><hampalml/><hamforehead/><hammoveo/>"
        + "</hamnosys_manual></hns_sign></sigml>\n";

    /** Records the callbacks: "started" and "stopped" events, and the acceptSiGML results. */
    static class Recorder extends RendaVia {
        /**
         * Blocking queues let the test thread wait, with a timeout, for callbacks made by the
         * service.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final BlockingQueue<String[]> results = new LinkedBlockingQueue<>();
        @Override protected void noteSIServiceStarted () { events.add ("started"); }
        @Override protected void noteSIServiceStopped () { events.add ("stopped"); }
        @Override protected void acceptSiGML (String[] result) { results.add (result); }
    }

    final Recorder rv = new Recorder();
    /**
     * True between a successful start and the stopped callback, so the after-each method stops
     * only a service still running.
     */
    boolean running = false;

    void start (int kind, int port) throws InterruptedException {
        // An empty string means the service accepted the start, and the started callback must then
        // follow within T seconds.
        assertEquals ("", rv.startSiGMLInputService (kind, port, 0));
        running = true;
        assertEquals ("started", rv.events.poll (T, SECONDS));
    }

    void stopAndAwait () throws InterruptedException {
        rv.stopSiGMLInputService();
        // running is cleared only after the stopped callback, so if this wait fails the after-each
        // method tries the stop again.
        assertEquals ("stopped", rv.events.poll (T, SECONDS));
        running = false;
    }

    @AfterEach
    void stopService () throws InterruptedException {
        if (running) stopAndAwait();
    }

    static void send (int port, byte[] bytes) throws IOException {
        // One connection per document: the bytes are written and the socket closed at once.
        try (Socket s = new Socket (InetAddress.getLoopbackAddress(), port);
             OutputStream out = s.getOutputStream()) {
            out.write (bytes);
        }
    }

    String[] nextResult () throws InterruptedException {
        String[] r = rv.results.poll (T, SECONDS);
        // A missing callback fails here with a message, instead of a null result failing further
        // on.
        assertNotNull (r, "no acceptSiGML callback");
        return r;
    }

    static String man (String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append ((char) HamNameMap.getStdHamNameMap().octet (n));
        return sb.toString();
    }

    @Test
    void sigmlBecomesGesturalAndSiGMLPlusPassesUnchanged () throws Exception {
        start (SIDefs.SIGML, SIGML_PORT);
        // The input server socket is bound to the loopback address.
        assertTrue (rv.inputServer.inServiceSocket.getInetAddress().isLoopbackAddress());
        send (SIGML_PORT, SIGML.getBytes (UTF_8));
        String[] r = nextResult();
        // SiGML input gives four entries: the input, the gestural SiGML, the error count and the
        // error text.
        assertEquals (4, r.length);
        assertEquals (SIGML, r[RendaVia.ASI_SIGML_IN]);
        String g = r[RendaVia.ASI_SIGML_GESTURAL];
        assertTrue (g.contains ("<hamgestural_sign gloss=\"HELLO\">"), g);
        assertTrue (g.contains ("<handconfig extfidir=\"u\" handshape=\"flat\" palmor=\"l\"/>"), g);
        assertEquals ("0", r[RendaVia.ASI_SIGML_IN_ERR_COUNT]);
        assertEquals ("", r[RendaVia.ASI_SIGML_ERROR_TEXT]);

        // SiGMLPlus input is expected to pass through, with the same text filling both the input
        // and gestural entries.
        String plus = "<?xml version=\"1.0\"?>\n<SiGMLPlus>" + SIGML.substring (SIGML.indexOf ("<sigml>"))
            + "</SiGMLPlus>";
        send (SIGML_PORT, plus.getBytes (UTF_8));
        assertArrayEquals (new String[] { plus, plus, "0", "" }, nextResult());
    }

    /** The same sign as HNS-T text (kind 0) and as standard HNS text (kind 1, octets UTF-8 encoded). */
    @ParameterizedTest
    @ValueSource (ints = { SIDefs.HNST, SIDefs.HNS })
    void hnsTextBecomesHamNoSysAndGesturalSiGML (int kind) throws Exception {
        // HNS-T text writes the manual as symbol names, while standard HNS text gives the raw
        // octets after a tab, with a comment line first.
        String text = (kind == SIDefs.HNST)
            ? "[ [ [HELLO] [hNO] [hamflathand, hamextfingeru, hampalml, hamforehead, hammoveo] ] ]\n"
            : "# one sign\nHELLO\t"
                + man ("hamflathand", "hamextfingeru", "hampalml", "hamforehead", "hammoveo") + " [hNO]\n";
        start (kind, HNS_PORT);
        send (HNS_PORT, text.getBytes (UTF_8));
        String[] r = nextResult();
        // HNS text gives a fifth entry, the HML document, and the input index holds the converted
        // HamNoSys SiGML.
        assertEquals (5, r.length);
        String h = r[RendaVia.ASI_SIGML_IN], g = r[RendaVia.ASI_SIGML_GESTURAL];
        assertTrue (h.contains ("<hns_sign gloss=\"HELLO\">") && h.contains ("<hnm_head tag=\"NO\"/>")
                && h.contains ("<hammoveo/>"), h);
        assertTrue (g.contains ("<hamgestural_sign gloss=\"HELLO\">")
                && g.contains ("<directedmotion direction=\"o\"/>"), g);
        assertEquals ("0", r[RendaVia.ASI_SIGML_IN_ERR_COUNT]);
        assertEquals ("", r[RendaVia.ASI_SIGML_ERROR_TEXT]);
        assertTrue (r[4].contains ("<hamnosys_sign gloss=\"HELLO\">"), r[4]);
    }

    @Test
    void secondStartIsRefusedAndAStartAfterTheStopCallbackSucceeds () throws Exception {
        start (SIDefs.SIGML, SIGML_PORT);
        // While a service runs, further starts are refused with ACTIVE, from this object and from
        // a new one, whatever the kind and port.
        assertEquals (ACTIVE, rv.startSiGMLInputService (SIDefs.HNST, HNS_PORT, 0));
        assertEquals (ACTIVE, new Recorder().startSiGMLInputService (SIDefs.BROADCAST_SIGML, BASE_PORT, 0));
        // the refused starts left the first service running
        send (SIGML_PORT, SIGML.getBytes (UTF_8));
        assertEquals ("0", nextResult()[RendaVia.ASI_SIGML_IN_ERR_COUNT]);
        // the same object starts again as soon as it has heard of the stop
        for (int i = 0; i != 5; i++) {
            stopAndAwait();
            start (SIDefs.SIGML, SIGML_PORT);
        }
    }

    @Test
    void connectionToTheStopPortStopsTheService () throws Exception {
        start (SIDefs.SIGML, SIGML_PORT);
        // Connecting to the input port plus one and closing at once is enough to stop the service.
        new Socket ("127.0.0.1", SIGML_PORT + 1).close();
        assertEquals ("stopped", rv.events.poll (T, SECONDS));
        running = false;
        // A restart on the same port succeeds once the stopped callback has come.
        assertEquals ("", rv.startSiGMLInputService (SIDefs.SIGML, SIGML_PORT, 0));   // ports free again
        running = true;
        assertEquals ("started", rv.events.poll (T, SECONDS));
    }

    @Test
    void busyStopPortFailsTheStartAndLeavesTheInputPortFree () throws Exception {
        // The stop port is held by another socket, so the start fails with a setup error; leaving
        // the try closes that socket and frees the port for the start that follows.
        try (ServerSocket busy = new ServerSocket (SIGML_PORT + 1)) {
            assertTrue (rv.startSiGMLInputService (SIDefs.SIGML, SIGML_PORT, 0)
                    .startsWith ("input setup error"));
        }
        // This start succeeding shows the failed start released the input port.
        start (SIDefs.SIGML, SIGML_PORT);
        stopAndAwait();
        // start and stopAndAwait took their own events off the queue, so anything left came from
        // the failed start.
        assertTrue (rv.events.isEmpty(), "callbacks from the failed start: " + rv.events);
    }

    @Test
    void broadcastSegmentOfTwoPacketsArrivesWhole () throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add ("<sigmlsection>");
        // Forty signs make a segment too large for one packet, and the descriptor is expected to
        // need two.
        for (int i = 0; i != 40; i++) {
            lines.add ("<hamgestural_sign gloss=\"S" + i + "\"><sign_manual>"
                + "<handconfig extfidir=\"u\" handshape=\"flat\" palmor=\"l\"/></sign_manual></hamgestural_sign>");
        }
        lines.add ("</sigmlsection>");
        SegmentSendDescriptor sd = new SegmentSendDescriptor (lines.toArray (new String[0]), 0);
        assertEquals (2, sd.pktCount());
        // Sequence numbers are inserted before the packets are sent, beginning with the value
        // given to the generator.
        sd.insertSeqNos (new SeqNumberGenerator (100000000));

        start (SIDefs.BROADCAST_SIGML, BASE_PORT);
        // The transmitter sends to BASE_PORT and is killed in finally even if sending throws.
        BPSTransmitter tx = new BPSTransmitter (BASE_PORT);
        try {
            for (int i = 0; i != sd.pktCount(); i++) tx.sendPacket (sd.packet (i));
        }
        finally {
            tx.kill();
        }
        String[] r = nextResult();
        String hdr = HSDocParameters.getSiGMLHeader ("sigmlsection");
        // For broadcast input the input entry is only an empty sigmlsection, while the gestural
        // entry holds the SiGML header followed by every line sent, each ended by CR LF.
        assertEquals ("<sigmlsection/>", r[RendaVia.ASI_SIGML_IN]);
        assertTrue (r[RendaVia.ASI_SIGML_GESTURAL].startsWith (hdr));
        assertEquals (hdr + String.join ("\r\n", lines) + "\r\n", r[RendaVia.ASI_SIGML_GESTURAL]);
        assertEquals ("0", r[RendaVia.ASI_SIGML_IN_ERR_COUNT]);
        assertEquals ("", r[RendaVia.ASI_SIGML_ERROR_TEXT]);
    }
}
