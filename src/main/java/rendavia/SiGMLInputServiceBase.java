package rendavia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.LoggerConfig;

/**
 *  Abstract base class for SiGML stream service implementations.
 *  It includes:
 *  <ul><li>Complete services infrastructure and control mechanisms.</li>
 *      <li>Provision for on-demand reporting.</li>
 *      <li>Generic subclass-defined processing or operational context,
 *          passed as a ServiceOperations interface implementation.</li>
 *  </ul>
 *
 *  This class embodies the common structural and operational elements
 *  of <em>input-only</em> service behavior--including a main service thread
 *  that handles individual client connections, and a shutdown thread
 *  listening on a separate port that stops the input service when
 *  a local process connects to it.
**/

public abstract class SiGMLInputServiceBase
{

    private static final Logger logger = LogManager.getLogger();
    
    /**
        Flag set true to enable feedback messages.
    **/
    protected boolean  doReport         = true;

    /**
        Constant prefix String on feedback messages
        used for identifying message source.
    **/
    protected String   reportPrefix;

    /**
        TCP/IP port used by the localhost interface
        for accepting SiGML information.
     **/
    protected int      inServicePort;

    /**
        Interface socket used for accepting SiGML clients.
    **/
    protected ServerSocket inServiceSocket;

    /**
        Active thread servicing client connections.
    **/
    protected ServiceThread      inServiceThread;

    /**
        Flag set when input services are terminated.
    **/
    protected boolean inServiceDone;

    /**
        Operations actually implementing the expected functions
        of the  service. These include:
        <ol>
         <li>Capturing the client-source input data stream.</li>
         <li>Processing the input data to obtain the service product;
             processing may be synchronized with incoming data or
             done as a post-process at end of input.</li>
         <li>Formating and transmitting results to the client.</li>
        </ol>
    **/
    protected ServiceOperations  operations;

    /**
        TCP/IP port used by the localhost interface
        for accepting service shutdown commands.
    **/
    protected int      stopRequestPort;

    /**
        Interface socket used for accepting shutdown commands.
    **/
    protected ServerSocket stopRequestSocket;

    /**
        Thread handling execution of shutdown command.
    **/
    protected ShutdownThread     stopRequestThread;


    /**
        Constructor
        @param  rprt     Flag setting selecting whether or not to include
                         request-processing feedback messages.
        @param  rprttag  Simple textual tag used to distinguishing this
                         service instance when reporting.
        @param  inport   TCP/IP input-service port
        @param  stopport TCP/IP stop-service port
        @param  sops     Specialized implementation defining the custom
                         operations of the main processing thread.
        @throws IOException If IO errors occur when attempting to
                            initialize the auxiliary service threads.
    **/

    public SiGMLInputServiceBase
           (
            boolean rprt, String rprttag,
            int inport, int stopport,
            ServiceOperations sops
           )
        throws IOException
    {
        doReport      = rprt;
        // For a tag of "A" the prefix is "SiGMLInputService (A): ".
        reportPrefix  = "SiGMLInputService (" + rprttag + "): ";

        inServicePort     = inport;
        stopRequestPort   = stopport;
        operations        = sops;

        inServiceDone = false;
        // A backlog of 1 queues at most one waiting client while another is being processed. The
        // socket is bound to the loopback interface only, so no remote host can feed input. The
        // constructor fails with IOException if the port cannot be bound.
        inServiceSocket = new ServerSocket(inServicePort, 1, InetAddress.getLoopbackAddress( ));
        // Both sockets are opened before any thread starts: a stop port that cannot be bound must
        // leave nothing running (and the input port free) behind the failed start.
        try { stopRequestSocket  = new ServerSocket (stopRequestPort, 1); }
        catch (IOException iox) { inServiceSocket.close( ); throw iox; }
        // The input socket must exist before this call, because the new thread goes straight to
        // accept() on it.
        launchInputServiceThread( );

        // The ShutdownThread constructor starts the thread itself, so it is listening as soon as
        // this returns.
        stopRequestThread  = new ShutdownThread (stopRequestPort, stopRequestSocket);
    }

    /**
        Controlled startup method that initiates the main operation service thread.  Usually called from the constructor.
    **/

    protected void launchInputServiceThread( )
    {
        inServiceThread = new ServiceThread( inServicePort, inServiceSocket, operations );
        inServiceThread.start( );
    }

    /**
        Shuts down the service.
        @param wait If 'true', this method will wait until
               the shutdown is actually complete before returning.
    **/
    public void shutDown(boolean wait)
           throws IOException
    {
        // Closing the stop socket makes a ShutdownThread blocked in accept() throw, which it
        // reports before ending. Nulling the field keeps a second shutDown call from closing it
        // again.
        if (stopRequestSocket != null)
           {stopRequestSocket.close( );
            stopRequestSocket = null;
            stopRequestThread = null;
           }
         // This clears the service-thread field and closes the input socket. That sequence lets
         // the service loop leave accept() and exit.
         terminateInputService( );
         // Returns only after run() has called endService and set the termination flag.
         if (wait) waitForTermination( );
         report( "service shut-down completed.");
    }

    /**
        Requests termination of the client service thread and closes its server socket.
    **/

    protected synchronized void terminateInputService( )
    {
        // Cleared before the socket is closed, and under the same lock threadDone reads. The
        // accept() failure caused by the close is therefore followed by a loop check that sees the
        // service as done.
        inServiceThread = null;
        try
           { inServiceSocket.close( ); }
        catch (IOException iox)
           { report( "shut-down - " + iox.getMessage( ) ); }
    }

    /**
        Synchronized method that waits for service completion.
    **/

    protected synchronized void waitForTermination( )
    {
        // Spurious wakeups and interrupts are absorbed. The method returns only once inServiceDone
        // is true.
        while (!inServiceDone)
           { try  { wait( ); }
             catch (InterruptedException ix)  { }
           }
    }

    /**
        Internal synchronized method that notifies a waiting thread of completion.
    **/

    protected synchronized void setInServiceTerminated( )
    {
        inServiceDone = true;
        // notifyAll() wakes every thread waiting on this object in waitForTermination.
        notifyAll( );
    }

    /**
        Displays feedback reports with appropriate label.
        @param msg   Comment to add to the textual report.
    **/
    protected void report(String msg)
    {  if (doReport)
       {
        // Nothing is logged when doReport is false.
        logger.log(LoggerConfig.LOGLevel, LoggerConfig.SESSIONMarker, reportPrefix+msg);
       }
    }


    /**
        Defines the request processing operations expected to be supplied
        in the implementation of a specific subclass.
        It defines the operations called at distinguished
        times during lifetime of the service.

    **/
    public interface ServiceOperations
    {
        /**
            Called from the client connection service thread
            to process the latest client input stream.
            Implementing this method involves these steps:

            <ol><li>Capturing the XML transmitted by the client on the
                    Socket interface.</li>
                <li>Extracting the body/content of the corresponding <component>
                    element from the XML.</li>
                <li>Processing that content to its desired product.
                    (What exactly that means depends on the service.)</li>
                <li>Transmitting the product back to the client.</li>
            </ol>
            @param ccsock    The *connected* server-side Socket interface to the
                             client for which the service is being performed.
                             This Socket remains available after it returns
                             for potential retransmission of responses to the
                             client, e.g., generation/transmission of streamed
                             product elements.
        **/

        public void processNextClientConnection(Socket ccsock)
                    throws IOException;

        /**
            Called from the service thread before it starts
            accepting client connections.
            This method can be used to perform specialized
            initialization or setup tasks--including elements
            of the service product--prior to commencing the
            requested service.
        **/

        public void beginService();

        /**
            Called from the service thread immediately following
            the termination of the service to either supply a
            final product (in streamed services) or to deallocate
            product resources.
        **/

        public void endService();

    }


    /**
        Main client-monitoring service thread: accepts client
        connections one at a time and passes each to the
        ServiceOperations implementation for processing,
        until the service is terminated.
    **/

    protected class ServiceThread extends Thread
    {

        /**
            Specialized implementation defining the custom operations of the main processing thread (see 'run').
        **/
         protected ServiceOperations serviceOps;

        /**
            TCP/IP port on which input streams are read from clients
            by the active service thread.
        **/
         protected int srvcPort;

        /**
            The server socket on which input streams from clients
            are acquired by the active service thread.
        **/
         protected ServerSocket srvcSocket;

        /**
            Textual label that distinguishes the service thread
            in any resulting feedback reports.
        **/
         protected String srvcTag;

        /**
            Creates and returns a new, unstarted instance of
            a service processing thread.
            @param port   The client input port.
            @param ssckt  The client input port socket to be serviced.
            @param sops   Specialized implementation defining the custom
                          operations of the main processing thread.
        **/

        public ServiceThread( int port, ServerSocket ssckt, ServiceOperations sops )
        {
            serviceOps   = sops;
            srvcPort     = port;
            srvcSocket   = ssckt;
            srvcTag      = "(service-thread) ";
        }

        /**
         * Reads the field under the outer instance's lock so that the null set by
         * terminateInputService is seen here.
         */
        protected boolean threadDone( )
        {
            boolean done = false;
            synchronized (SiGMLInputServiceBase.this)
                { done = (inServiceThread == null); }
            return done;
        }

        /**
            Internal :report method that simply prepends reporting
            thread identifier to the report message
            before passing it to the service's report method.
        **/

        protected void threadReport( String str )
        {
            SiGMLInputServiceBase.this.report( srvcTag + str );
        }

        /**
            Executes the thread.  The logic of the standard service
            monitoring thread which:
            <ol>
                <li>Calls "beginService" from the client transaction
                    implementation.</li>
                <li>Iterates over accepting a client connection on the
                    server socket and calling its client-transaction method.
                    This iteration continues until the service is
                    terminated.</li>
                <li>Following shutdown, calls the client-transaction method
                    "endService".</li>
            </ol>
        **/

        public void run( )
        {
            logger.log(LoggerConfig.INFOLevel, LoggerConfig.THREADMarker, "Run: SiGMLInputServiceBase");
             // Runs on this thread, once, before the first client is accepted.
             serviceOps.beginService( );
             while (!threadDone( ))
              {
                // An IOException from accept or from client processing is reported and the loop
                // goes on. The one caused by closing the socket at shutdown ends the loop at the
                // next threadDone check.
                try
                  {
                   // Clients are served strictly one at a time: the next accept waits until
                   // processing of this one returns.
                   Socket ccsock = srvcSocket.accept( );
                   threadReport( "client accepted;" );
                   serviceOps.processNextClientConnection( ccsock);
                   // The socket is not closed here; it stays with the operations implementation,
                   // which may keep writing to it.
                   ccsock = null;
                   threadReport("client input done;");
                  }
                catch (IOException iox)
                   { threadReport( iox.getMessage( ) + ';'); }
              }
             // endService completes before the termination flag is set, so a waiting shutDown sees
             // the final product or cleanup finished.
             serviceOps.endService( );
             threadReport( "shutting down." );
             setInServiceTerminated( );
            logger.log(LoggerConfig.STATSLevel, LoggerConfig.THREADMarker, "End: SiGMLInputServiceBase");
        }

    }

    /**
        This thread enables the containing service to be stopped externally.
        This action is triggered by **any** attempted call from a LOCAL process
        to the shutdown service port.
    **/

    protected class ShutdownThread extends Thread implements Runnable
    {
        /**
            The TCP/IP port on which an instance of this shutdown
            thread is listening for the stop-request event.
        **/
        protected int srPort;

        /**
            The actual ServerSocket on which
            the shutdown mechanism is listening for commands.
        **/
        protected ServerSocket srSocket;

        /**
            Creates a new instance of ShutdownThread and starts it.
            @param   srport   TCP/IP port on which the shutdown
                              request is expected to be received.
            @param   srsckt   The actual ServerSocket
                              on which the shutdown mechanism
                              is listening for requests.
        **/

        public ShutdownThread(int srport, ServerSocket srsckt)
        {
            srPort      = srport;
            srSocket    = srsckt;

            // Fields are assigned before start() so run() sees them.
            start( );
        }

        /**
            Internal :report method that simply prepends
            reporting thread identifier to the
            report message before passing it to :report.
            @param    str    Text of the report to be displayed,
                             appropriately tagged by this method to
                             identify its origin as coming from the
                             shutdown thread.
        **/

        protected void threadReport(String str)
        {
            SiGMLInputServiceBase.this.report( "(shutdown-thread) " + str );
        }

        /**
            Executes the thread, which listens for an incoming local
            connection and then shuts down the service; connections
            from remote hosts are ignored.
        **/
        public void run( )
        {
            logger.log(LoggerConfig.INFOLevel, LoggerConfig.THREADMarker, "Run: SiGMLInputServiceBase shutdown");
            // If shutDown closes the stop socket from another thread, accept() throws and the
            // report in the catch is the thread's last action.
            try
            {
             boolean  gotShutPacket   = false;
             threadReport( "starting on " + srPort );
             while (!gotShutPacket)
                  { Socket sndrsock = srSocket.accept( );
                    InetAddress sndraddr = sndrsock.getInetAddress( );
                    sndrsock.close( );
                    if (sndraddr.equals(InetAddress.getLocalHost( )) ||
                        sndraddr.isLoopbackAddress( ))
                       gotShutPacket = true;
                    else
                    { String msg = "ignoring remote call from ";
                      msg += sndraddr.toString( ) + ';';
                      threadReport( msg );
                    }
                  }
             threadReport( "stop-request received." );
             // Runs on this thread: it closes the stop socket just used, then blocks until the
             // service thread has ended.
             SiGMLInputServiceBase.this.shutDown(true);
            }

             catch (IOException iox)
             { threadReport( iox.getMessage( ) + ';'); }
            logger.log(LoggerConfig.STATSLevel, LoggerConfig.THREADMarker, "End: SiGMLInputServiceBase shutdown");
        }
    }
}
