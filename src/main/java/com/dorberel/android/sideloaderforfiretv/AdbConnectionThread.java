/*
 * Runs one ADB session on its own thread: run() opens an AdbTransportThread and passes itself as
 * the ConnectionListener, whose onData and onState receive raw bytes and link state. onData splits
 * the bytes into Packets through packetBuffer, and handlePacket answers AUTH, WRTE and CLSE
 * messages and sets volatile flags. Other threads send with writePacket and then poll those flags
 * with the await methods, which sleep in steps until a flag is set or a time cap passes. Call
 * configure before start, because run reads host and port. run ends once the transport dies or a
 * CLSE arrives, and it closes the transport on each exit path.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;

import java.util.ArrayList;

/**
 * Drives one ADB-style session on top of AdbTransportThread: it parses incoming messages,
 * answers the handshake, and raises flags that callers poll.
 */
public class AdbConnectionThread extends Thread implements ConnectionListener {
    private String host;
    private int port;
    /**
     * Chooses the transport in run: 0 builds it from host and port, any other value builds it from
     * context.
     */
    private int mode = 0;
    private Context context;
    /**
     * Set only through onState; volatile so that threads polling in the await methods see writes
     * made on other threads.
     */
    private volatile boolean connected = false;
    /**
     * Accumulates raw bytes from onData until whole messages can be read out of it.
     */
    private volatile PacketBuffer packetBuffer = new PacketBuffer();
    /**
     * Passed into the CLSE and OKAY replies built in handlePacket.
     */
    private volatile int sequence = 0;

    public int getSequence() {
        return sequence;
    }

    /**
     * Zero until the first OKAY arrives; handlePacket then adopts that message's arg0 and reuses
     * it in every later reply.
     */
    private volatile int sessionId = 0;
    /**
     * LIST makes WRTE handling look for the end-of-listing marker; configure sets it.
     */
    private volatile ConnectionState state = ConnectionState.UNKNOWN;
    /**
     * Counts AUTH messages to pick the reply; resetFlags does not clear it, so it counts across
     * the object's whole life.
     */
    private volatile int stepCount = 0;

    /**
     * Synchronized so messages are handled one at a time, in the order onData drains them; each
     * case sets a flag for the await methods, and some also send a reply over connection.
     */
    private synchronized void handlePacket(Packet message) {


        boolean isData;
        boolean isEnd;
        int recordSpan;
        switch (message.getCommand()) {
            case 1129208147:  //SYNC
                sawAuth = true;
                break;
            case 1163086915: //CLSE
                // Setting gotClose makes the loop in run stop and close the transport; the CLSE is
                // echoed back with the current sequence and session id.
                this.gotClose = true;
                connection.send(new Packet(
                        1163086915,
                        this.sequence, this.sessionId, null, 0
                ), 24);
                break;
            case 1163154007: //WRTE
                // Only a LIST session checks for the end marker, and recordSpan is then 20: with
                // at least 24 data bytes, the int at getSize() - 20 is compared, so for a size of
                // 124 the read is at offset 104.
                if (this.state == ConnectionState.LIST) {

                    recordSpan = this.state == ConnectionState.LIST ? 20 : 8;
                    if (this.state == ConnectionState.LIST) {
                        isData = message.getDataLength() >= 24;
                    } else {
                        isData = message.getDataLength() >= 12;
                    }
                    if (isData) {
                        // DONE marker closes the listing
                        isEnd = message.readIntAt(message.getSize() - recordSpan) == 1162760004;
                        if (isEnd) {
                            this.gotListEnd = true;
                        }
                    }

                }
                // The listener sees every WRTE message, listing or not, before the acknowledgement
                // is sent.
                if (this.listener != null) {
                    this.listener.onResult(message);
                }
                this.gotRead = true;

                // Each WRTE is acknowledged with 1497451343, the command value matched by the OKAY
                // case below.
                connection.send(new Packet(
                        1497451343,
                        this.sequence, this.sessionId, null, 0
                ), 24);
                break;
            case 1213486401:  //AUTH
                // The first and third AUTH are answered from readChunk over the message data from
                // offset 24, with 2 as the second Packet argument; the second is answered from
                // nextChunk with 3; a fourth or later AUTH gets no reply, and nothing is sent when
                // currentSource() or the chunk is null.
                this.stepCount++;
                if ((this.stepCount == 1 || this.stepCount == 3)) {
                    KeyManager km = KeyManager.currentSource();
                    if (km != null) {
                        byte[] packetChunk = km.readChunk(message.getData(), 24, message.getDataLength());
                        if (packetChunk != null) {
                            // The size passed adds 24 to the payload length, matching the 24 used
                            // for packets without payload.
                            connection.send(new Packet(
                                    1213486401,
                                    2, this.sessionId, packetChunk, packetChunk.length
                            ), packetChunk.length + 24);
                        }
                    }
                } else if (this.stepCount == 2) {
                    KeyManager km = KeyManager.currentSource();
                    if (km != null) {
                        byte[] packetChunk = km.nextChunk();
                        if (packetChunk != null) {
                            connection.send(new Packet(
                                    1213486401,
                                    3, this.sessionId, packetChunk, packetChunk.length
                            ), packetChunk.length + 24);
                        }
                    }
                }
                break;
            case 1314410051: //CNXN

                // awaitAckFor polls this flag.
                this.sawAck = true;
                break;
            case 1497451343: //OKAY
                // Only the first OKAY sets the session id; later ones leave it, so replies keep
                // the same id.
                if (this.sessionId == 0) {
                    this.sessionId = message.getArg0();
                }
                this.gotOpen = true;
                break;

        }
    }

    /**
     * Receives every WRTE message; when null, none are forwarded.
     */
    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Must come before start(), because run builds the transport from host and port.
     */
    public void configure(String host, int port, ConnectionState state) {
        this.host = host;
        this.port = port;
        this.state = state;
    }

    /**
     * When true, onData keeps each parsed message in receivedPackets before handling it.
     */
    public void setCollectPackets(boolean collectPackets) {
        this.collectPackets = collectPackets;
    }

    @Override
    public void onData(byte[] buffer, int bytes) {

        // The loop then drains messages for as long as hasCompleteHeader reports one; a null from
        // readMessage is skipped.
        int writeCount = this.packetBuffer.read(buffer, 0, bytes);
        if (writeCount != bytes) {
        }
        while (this.packetBuffer.hasCompleteHeader()) {
            Packet outgoing = this.packetBuffer.readMessage();
            if (outgoing != null) {
                if (this.collectPackets) {
                    this.receivedPackets.add(outgoing);
                }
                this.handlePacket(outgoing);
            }
        }
    }

    /**
     * Polls every millis ms until onState has reported a link and run has created the transport;
     * it gives up once the summed sleep reaches 5000 ms, so 500 ms allows at most 10 waits, and it
     * returns only the connected flag.
     */
    public boolean awaitConnectedFor(int millis) {
        int elapsed = 0;
        while ((!this.connected || this.connection == null) && elapsed < 5000) {
            Util.sleepQuietly(millis);
            elapsed += millis;
        }
        return this.connected;
    }

    /**
     * Here the caller sets the cap: step 100 with no 3000 allows at most 30 sleeps. Returns
     * whether the listing's end marker was seen.
     */
    public boolean awaitListEndFor(int step, int no) {
        int elapsed = 0;
        while (!this.gotListEnd && elapsed < no) {
            Util.sleepQuietly(step);
            elapsed += step;
        }
        return this.gotListEnd;
    }

    /**
     * Clears sawAuth, gotOpen and gotRead first, so later awaits wait for replies to this packet
     * and not to earlier ones; any exception from sending is caught here and not passed on.
     */
    public void writePacket(Packet message) {
        try {
            this.resetReadState();
            connection.send(message, message.getSize());
        } catch (Exception e) {

        }
    }

    public int getSessionId() {
        return this.sessionId;
    }


    /**
     * awaitConnected and awaitConnectedFor read the value stored here.
     */
    @Override
    public void onState(boolean on) {
        this.connected = on;
    }

    private volatile boolean sawAck = false;
    private volatile boolean sawAuth = false;
    private volatile boolean gotOpen = false;
    private volatile boolean gotRead = false;
    private volatile boolean gotListEnd = false;
    private volatile boolean gotClose = false;
    private volatile boolean collectPackets = false;

    /**
     * Filled by onData only while collectPackets is true; nothing in this class clears it.
     */
    public volatile ArrayList<Packet> receivedPackets = new ArrayList<Packet>();

    /**
     * Same 5000 ms cap as awaitConnectedFor; returns true once a CNXN message has been handled.
     */
    public boolean awaitAckFor(int millis) {
        int elapsed = 0;
        while (!this.sawAck && elapsed < 5000) {
            Util.sleepQuietly(millis);
            elapsed += millis;
        }
        return this.sawAck;
    }

    /**
     * Created in run and null before that, which the connected waits check for.
     */
    private volatile AdbTransportThread connection;

    /**
     * Clears the six message flags but not connected, stepCount, sessionId or receivedPackets; run
     * calls it before opening the transport.
     */
    public void resetFlags() {
        this.sawAck = false;
        this.sawAuth = false;
        this.gotOpen = false;
        this.gotRead = false;
        this.gotListEnd = false;
        this.gotClose = false;
    }

    /**
     * Waits for an OKAY, capped like awaitAckFor at 5000 ms of summed sleep.
     */
    public boolean awaitOpenFor(int millis) {
        int elapsed = 0;
        while (!this.gotOpen && elapsed < 5000) {
            Util.sleepQuietly(millis);
            elapsed += millis;
        }
        return this.gotOpen;
    }

    /**
     * Leaves sawAck, gotListEnd and gotClose set, so a session's ack, listing-end and close state
     * outlive single writes.
     */
    public void resetReadState() {
        this.sawAuth = false;
        this.gotOpen = false;
        this.gotRead = false;
    }

    /**
     * Fixed form of awaitConnectedFor: at most five sleeps of 1000 ms.
     */
    public boolean awaitConnected() {
        int i = 0;
        while ((!this.connected || this.connection == null) && i < 5) {
            Util.sleepQuietly(1000);
            i++;
        }

        return this.connected;
    }

    /**
     * Counts sleeps, not milliseconds: at most five 1000 ms waits for a WRTE to be handled.
     */
    public boolean awaitRead() {
        int elapsed = 0;
        while (!this.gotRead && elapsed < 5) {
            Util.sleepQuietly(1000);
            elapsed++;
        }
        return this.gotRead;
    }

    public void run() {
        try {

            this.resetFlags();
            this.connected = false;
            if (mode == 0) {
                connection = new AdbTransportThread(this.host, this.port, 10000, this);
            } else {
                connection = new AdbTransportThread(this.context, this);
            }

            // Polls every 100 ms and leaves as soon as a CLSE has been handled or the transport
            // thread ends.
            while (connection.isAlive()) {
                if (!this.gotClose) {
                    Util.sleepQuietly(100);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // An Exception closes the transport and ends run quietly; any other Throwable closes
            // it and is then rethrown.
            try {
                if (connection != null) {
                    connection.close(this.context);
                }
            } catch (Exception e2) {
            }
            return;
        } catch (Throwable th) {
            try {
                if (connection != null) {
                    connection.close(this.context);
                }


            } catch (Exception e3) {

            }
            throw th;
        }
        // A normal exit also closes the transport, passing context.
        try {
            if (connection != null) {
                connection.close(this.context);
            }
        } catch (Exception e4) {
        }
    }

    public AdbConnectionThread() {
        super();
        // sequence starts at 0 as an instance field, so every new instance begins with sequence 1.
        this.sequence++;
    }
}
