package rendavia;

import java.io.IOException;
import java.net.Socket;

import util.InputStreamAsBytes;

/**
 *
 * An input service which reads the input of each client connection as a
 * block of bytes and passes it to a BytesBlockStreamHandler.
 */

public class SiGMLInputService extends SiGMLInputServiceBase {

    /**
     * Constructs the service for the given input and stop ports, passing
     * received byte blocks to the given handler.
     */
    public SiGMLInputService (boolean rprt, int inport, int stopport,
            BytesBlockStreamHandler bbshdlr)  throws IOException {
        super (rprt, "byte blocks", inport, stopport,
                new BytesBlockStreamOperations (bbshdlr));
    }

    //---------------------------------------------------------------------
    protected static class BytesBlockStreamOperations
            implements SiGMLInputServiceBase.ServiceOperations {

        /** The BytesBlockStreamHandler for this object */
        private BytesBlockStreamHandler B_B_STREAM_HANDLER;

        /**
         * The handler is not checked for null, so a null handler fails on the first callback.
         */
        public BytesBlockStreamOperations (BytesBlockStreamHandler bbhdlr) {
            super();
            B_B_STREAM_HANDLER = bbhdlr;
        }

        @Override
        public void beginService () {
            B_B_STREAM_HANDLER.bytesBlockStreamStarted();
        }

        @Override
        public void processNextClientConnection (Socket ccsock)
                throws IOException {
            // The whole client input is read into bytes before the socket is closed, so the
            // handler runs after the connection has ended.
            InputStreamAsBytes isab = new InputStreamAsBytes (ccsock.getInputStream());
            ccsock.close();
            ccsock = null;
            B_B_STREAM_HANDLER.acceptBytesBlock (isab.getBytes());
        }

        @Override
        public void endService () {
            B_B_STREAM_HANDLER.bytesBlockStreamStopped();
        }
    }
}
