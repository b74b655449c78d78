/*
 * FireTv: a stand-in for an Amazon Fire TV, for runs and tests on this machine (loopback
 * addresses only). It does the real work of the parts the phone app talks to:
 *  - adbd on TCP <address>:5555: CNXN/AUTH handshake with RSA keys, the "shell:<command>"
 *    service (runs /bin/sh) and the "sync:" service (LIST, SEND, RECV, QUIT);
 *  - SSDP/DIAL answers on UDP <address>:1900, pointing at an HTTP device description served
 *    on TCP <address>:8009/dd.xml;
 *  - a UDP receiver of remote-control commands on <address>:8899.
 * The TV's file system is the storage folder (/sdcard is storage/sdcard, /data/local/tmp is
 * storage/data/local/tmp). Its own tools (pm, settings, monkey, am, input) are small sh scripts
 * in storage/.tv/bin; their state lives under storage/.tv/.
 * Run alone: java -cp <classes> firetv.FireTv <address> <storage-folder> [friendlyName [modelName [udn]]]
 */
package firetv;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class FireTv {
    public static final int ADB_PORT = 5555;
    public static final int SSDP_PORT = 1900;
    public static final int HTTP_PORT = 8009;
    public static final int REMOTE_PORT = 8899;
    /** Largest payload of an ADB message the stand-in sends (the app's CNXN max data). */
    public static final int MAX_DATA = 4096;
    public static final String DIAL_ST = "urn:dial-multiscreen-org:service:dial:1";

    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f,
            OKAY = 0x59414b4f, CLSE = 0x45534c43, WRTE = 0x45545257;
    /** WRTEs sent on a stream without the app's OKAY before the stand-in waits (1 s at most each). */
    static final int WINDOW = 32;
    private static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
            0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
    private static final Pattern TV_PATHS =
            Pattern.compile("(?<![\\w.~/-])(/sdcard|/data/local/tmp|/system/bin)(?![\\w.-])");
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String address, friendlyName, modelName, udn;
    private final File storage, tvDir, binDir;
    /** Manufacturer in the device description; set it to hide the Fire TV keywords from a scan. */
    public volatile String manufacturer = "Amazon";
    private final List<String> remote = Collections.synchronizedList(new ArrayList<String>());
    private final List<RSAPublicKey> keys = new CopyOnWriteArrayList<RSAPublicKey>();
    private final Set<Closeable> open = Collections.newSetFromMap(new ConcurrentHashMap<Closeable, Boolean>());
    private final Set<Process> procs = Collections.newSetFromMap(new ConcurrentHashMap<Process, Boolean>());
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running, stopped;

    public FireTv(String address, File storage, String friendlyName, String modelName, String udn) {
        this.address = address;
        this.storage = storage.getAbsoluteFile();
        this.friendlyName = friendlyName != null ? friendlyName : "Fire TV stand-in";
        this.modelName = modelName != null ? modelName : "AFTMM";
        this.udn = udn != null ? udn : "uuid:" + UUID.nameUUIDFromBytes(("firetv-" + address).getBytes(UTF_8));
        this.tvDir = new File(this.storage, ".tv");
        this.binDir = new File(tvDir, "bin");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: FireTv <address> <storage-folder> [friendlyName [modelName [udn]]]");
            System.exit(2);
        }
        FireTv tv = new FireTv(args[0], new File(args[1]), args.length > 2 ? args[2] : null,
                args.length > 3 ? args[3] : null, args.length > 4 ? args[4] : null);
        tv.start();
        System.out.println("FireTv stand-in on " + args[0] + ": adb tcp " + ADB_PORT + ", ssdp udp " + SSDP_PORT
                + ", description " + tv.descriptionUrl() + ", remote udp " + REMOTE_PORT + ", storage " + tv.storage());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- lifecycle and state

    /** Binds all ports and starts serving; throws IOException if a port or the storage folder fails. */
    public synchronized void start() throws IOException {
        if (running || stopped) throw new IllegalStateException("start() is allowed once");
        InetAddress ip = InetAddress.getByName(address);
        if (!ip.isLoopbackAddress()) throw new IOException("only loopback addresses are allowed: " + address);
        if (!storage.getPath().matches("[\\w./+,:@%=-]+"))
            throw new IOException("storage path must not hold spaces or shell characters: " + storage);
        for (String d : new String[]{"sdcard", "data/local/tmp", ".tv/bin", ".tv/settings"}) {
            File f = new File(storage, d);
            if (!f.isDirectory() && !f.mkdirs()) throw new IOException("cannot create " + f);
        }
        writeTools();
        running = true;
        try {
            final ServerSocket adb = serverSocket(ip, ADB_PORT), http = serverSocket(ip, HTTP_PORT);
            final DatagramSocket ssdp = udp(ip, SSDP_PORT), rc = udp(ip, REMOTE_PORT);
            daemon("adb", () -> {
                while (running) {
                    Socket s = track(adb.accept());
                    daemon("adb-conn", () -> new Conn(s).run());
                }
            });
            daemon("http", () -> {
                while (running) {
                    Socket s = track(http.accept());
                    daemon("http-req", () -> serveHttp(s));
                }
            });
            daemon("ssdp", () -> ssdpLoop(ssdp));
            daemon("remote", () -> {
                byte[] buf = new byte[8192];
                while (running) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    rc.receive(p);
                    remote.add(stripNuls(Arrays.copyOf(buf, p.getLength())));
                }
            });
        } catch (IOException e) { stop(); throw e; }
    }

    /** Closes every socket and ends every shell process; safe to call twice. */
    public synchronized void stop() {
        running = false;
        stopped = true;
        for (Closeable c : new ArrayList<Closeable>(open)) closeQuietly(c);
        open.clear();
        for (Process p : new ArrayList<Process>(procs)) p.destroy();
        procs.clear();
    }

    public List<String> remoteCommands() { synchronized (remote) { return new ArrayList<String>(remote); } }
    public List<String> launches() { return lines(new File(tvDir, "launches")); }
    public List<String> installedPackages() { return lines(new File(tvDir, "packages")); }
    public int knownKeyCount() { return keys.size(); }
    public File storage() { return storage; }
    public void setManufacturer(String m) { manufacturer = m; }
    public String descriptionUrl() { return "http://" + address + ":" + HTTP_PORT + "/dd.xml"; }

    /** The value `settings put <namespace> <key>` stored, or null. */
    public String setting(String namespace, String key) {
        File f = new File(new File(new File(tvDir, "settings"), namespace), key);
        try { return f.isFile() ? new String(Files.readAllBytes(f.toPath()), UTF_8) : null; } catch (IOException e) { return null; }
    }

    private static List<String> lines(File f) {
        List<String> out = new ArrayList<String>();
        try {
            if (f.isFile()) for (String l : Files.readAllLines(f.toPath(), UTF_8)) if (!l.isEmpty()) out.add(l);
        } catch (IOException ignored) { }
        return out;
    }

    interface Job { void run() throws Exception; }

    private static void daemon(String name, Job job) {
        Thread t = new Thread(() -> { try { job.run(); } catch (Exception ignored) { } }, "firetv-" + name);
        t.setDaemon(true);
        t.start();
    }

    private <T extends Closeable> T track(T c) {
        open.add(c);
        if (!running) closeQuietly(c);
        return c;
    }

    private static void closeQuietly(Closeable c) {
        try { if (c != null) c.close(); } catch (IOException ignored) { }
    }

    private ServerSocket serverSocket(InetAddress ip, int port) throws IOException {
        ServerSocket s = track(new ServerSocket());
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(ip, port), 50);
        return s;
    }

    private DatagramSocket udp(InetAddress ip, int port) throws IOException {
        DatagramSocket s = track(new DatagramSocket(null));
        s.bind(new InetSocketAddress(ip, port));
        return s;
    }

    // ---------------------------------------------------------------- the TV's tools

    private void writeTools() throws IOException {
        // pm install here reads the package name with the host's aapt, copies the APK under
        // .tv/apps and records the name, so nothing is really installed; only -r among the flags
        // has an effect, and list accepts only the packages type, printing just the recorded
        // names, unlike Android's pm.
        tool("pm", "S=\"$TV_STATE\"; touch \"$S/packages\"",
                "case \"$1\" in",
                "list)",
                "  if [ \"$2\" != packages ]; then echo \"Error: unknown list type '$2'\"; exit 1; fi",
                "  while IFS= read -r p; do [ -n \"$p\" ] && echo \"package:$p\"; done < \"$S/packages\"; exit 0 ;;",
                "install)",
                "  shift; r=0; apk=",
                "  for a in \"$@\"; do case \"$a\" in -r) r=1 ;; -*) ;; *) apk=\"$a\" ;; esac; done",
                "  name=$(aapt dump badging \"$apk\" 2>/dev/null | sed -n \"s/^package: name='\\([^']*\\)'.*/\\1/p\" | head -n 1)",
                "  if [ -z \"$apk\" ] || [ ! -f \"$apk\" ] || [ -z \"$name\" ]; then echo 'Failure [INSTALL_FAILED_INVALID_APK]'; exit 1; fi",
                "  if [ $r = 0 ] && grep -qxF \"$name\" \"$S/packages\"; then echo 'Failure [INSTALL_FAILED_ALREADY_EXISTS]'; exit 1; fi",
                "  mkdir -p \"$S/apps\" && cp \"$apk\" \"$S/apps/$name.apk\" || { echo 'Failure [INSTALL_FAILED_INVALID_APK]'; exit 1; }",
                "  grep -qxF \"$name\" \"$S/packages\" || echo \"$name\" >> \"$S/packages\"",
                "  echo Success ;;",
                "*) echo \"Error: unknown command '$1'\"; exit 1 ;;",
                "esac");
        // Any namespace is accepted and stored as a folder, whereas Android's settings command
        // only takes system, secure and global.
        tool("settings", "S=\"$TV_STATE/settings\"",
                "case \"$1\" in",
                "put) if [ $# -lt 4 ]; then echo 'usage: settings put NAMESPACE KEY VALUE'; exit 1; fi",
                "     mkdir -p \"$S/$2\" && printf '%s' \"$4\" > \"$S/$2/$3\" ;;",
                "get) if [ -f \"$S/$2/$3\" ]; then cat \"$S/$2/$3\"; echo; else echo null; fi ;;",
                "*) echo 'usage: settings get|put NAMESPACE KEY [VALUE]'; exit 1 ;;",
                "esac");
        // monkey only records the -p package in .tv/launches and always reports one injected
        // event; no event count or other option is honoured and nothing is started, unlike
        // Android's monkey.
        tool("monkey", "p=",
                "while [ $# -gt 0 ]; do case \"$1\" in -p) p=\"$2\"; shift ;; esac; [ $# -gt 0 ] && shift; done",
                "if [ -z \"$p\" ]; then echo '** No activities found to run, monkey aborted.'; exit 1; fi",
                "echo \"$p\" >> \"$TV_STATE/launches\"",
                "echo 'Events injected: 1'");
        // am and input exit 0 without doing anything, where on a device they start activities and
        // inject input events.
        tool("am", "exit 0");
        tool("input", "exit 0");
    }

    private void tool(String name, String... body) throws IOException {
        File f = new File(binDir, name);
        String text = "#!/bin/sh\n# " + name + " of the Fire TV stand-in\n" + String.join("\n", body) + "\n";
        Files.write(f.toPath(), text.getBytes(UTF_8));
        if (!f.setExecutable(true)) throw new IOException("cannot make " + f + " executable");
    }

    /** The stand-in's file for an absolute TV path, or null if it would leave the storage folder. */
    private File tvFile(String path) {
        try {
            Path root = storage.toPath().normalize(), p = root.resolve(path.replaceFirst("^/+", "")).normalize();
            return p.startsWith(root) ? p.toFile() : null;
        } catch (InvalidPathException e) { return null; }
    }

    /** Rewrites the TV's absolute paths in a shell command to the storage folder's paths. */
    String rewrite(String cmd) {
        Matcher m = TV_PATHS.matcher(cmd);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String to = m.group(1).equals("/system/bin") ? binDir.getPath() : storage.getPath() + m.group(1);
            m.appendReplacement(sb, Matcher.quoteReplacement(to));
        }
        return m.appendTail(sb).toString();
    }

    // ---------------------------------------------------------------- ADB

    static byte[] le(String id, int value) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(id.getBytes(ISO_8859_1)).putInt(value).array();
    }

    static int leInt(byte[] b, int off) { return ByteBuffer.wrap(b, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt(); }

    static String stripNuls(byte[] data) {
        int n = data.length;
        while (n > 0 && data[n - 1] == 0) n--;
        return new String(data, 0, n, UTF_8);
    }

    private byte[] newToken() {
        byte[] t = new byte[20];
        random.nextBytes(t);
        return t;
    }

    private boolean verifies(byte[] token, byte[] sig) {
        for (RSAPublicKey k : keys) {
            try {
                Signature s = Signature.getInstance("NONEwithRSA");
                s.initVerify(k);
                s.update(SHA1_PREFIX);
                s.update(token);
                if (s.verify(sig)) return true;
            } catch (GeneralSecurityException ignored) { }
        }
        return false;
    }

    /** Decodes ADB's public key format (base64 of the mincrypt struct, space, name, NUL); null if malformed. */
    static RSAPublicKey parseKey(byte[] payload) {
        try {
            String s = new String(payload, ISO_8859_1);
            int end = s.length();
            for (char c : new char[]{' ', '\0'}) if (s.indexOf(c) >= 0) end = Math.min(end, s.indexOf(c));
            byte[] raw = Base64.getDecoder().decode(s.substring(0, end).trim());
            if (raw.length != 4 + 4 + 256 + 256 + 4) return null;
            ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
            if (b.getInt() != 64) return null;
            long n0inv = b.getInt() & 0xffffffffL;
            BigInteger n = words(b), rr = words(b), r32 = BigInteger.ONE.shiftLeft(32);
            long e = b.getInt() & 0xffffffffL;
            if (n.bitLength() != 2048 || !n.testBit(0) || e < 3 || (e & 1) == 0) return null;
            if (r32.subtract(n.mod(r32).modInverse(r32)).longValue() != n0inv) return null;
            if (!rr.equals(BigInteger.ONE.shiftLeft(4096).mod(n))) return null;
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, BigInteger.valueOf(e)));
        } catch (Exception ex) { return null; }
    }

    private static BigInteger words(ByteBuffer b) {
        BigInteger v = BigInteger.ZERO;
        for (int i = 0; i < 64; i++) v = v.or(BigInteger.valueOf(b.getInt() & 0xffffffffL).shiftLeft(32 * i));
        return v;
    }

    private synchronized void addKey(RSAPublicKey k) {
        for (RSAPublicKey o : keys)
            if (o.getModulus().equals(k.getModulus()) && o.getPublicExponent().equals(k.getPublicExponent())) return;
        keys.add(k);
    }

    /** One ADB connection: handshake, then streams. */
    final class Conn {
        final Socket sock;
        final OutputStream out;
        final Map<Integer, Stream> streams = new ConcurrentHashMap<Integer, Stream>();
        byte[] token;
        boolean online;

        Conn(Socket s) throws IOException {
            sock = s;
            s.setTcpNoDelay(true);
            out = s.getOutputStream();
        }

        void send(int cmd, int a0, int a1, byte[] data) {
            int n = data == null ? 0 : data.length;
            ByteBuffer b = ByteBuffer.allocate(24 + n).order(ByteOrder.LITTLE_ENDIAN);
            long sum = 0;
            for (int i = 0; i < n; i++) sum += data[i] & 0xff;
            b.putInt(cmd).putInt(a0).putInt(a1).putInt(n).putInt((int) sum).putInt(~cmd);
            if (n > 0) b.put(data);
            synchronized (out) {
                try { out.write(b.array()); out.flush(); } catch (IOException e) { closeQuietly(sock); }
            }
        }

        void run() throws IOException {
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            byte[] h = new byte[24];
            try {
                while (running) {
                    in.readFully(h);
                    int cmd = leInt(h, 0), len = leInt(h, 12);
                    if (leInt(h, 20) != ~cmd || len < 0 || len > (1 << 20)) break;
                    byte[] data = new byte[len];
                    in.readFully(data);
                    handle(cmd, leInt(h, 4), leInt(h, 8), data);
                }
            } finally {
                for (Stream st : streams.values()) st.finish();
                closeQuietly(sock);
                open.remove(sock);
            }
        }

        private void handle(int cmd, int a0, int a1, byte[] data) {
            Stream st = streams.get(a1);
            if (cmd == CNXN) {
                for (Stream s : streams.values()) s.finish();
                online = false;
                token = newToken();
                send(AUTH, 1, 0, token);
            } else if (cmd == AUTH && token != null && !online) {
                // A public key sent with AUTH type 3 is accepted at once and remembered, whereas a
                // device's adbd asks the user to allow the key and may refuse it.
                RSAPublicKey key = a0 == 3 ? parseKey(data) : null;
                if (key != null) addKey(key);
                if (key != null || (a0 == 2 && verifies(token, data))) {
                    online = true;
                    String banner = "device::ro.product.name=" + modelName + ";ro.product.model=" + modelName
                            + ";ro.product.device=" + modelName + ";\0";
                    send(CNXN, 0x01000000, MAX_DATA, banner.getBytes(UTF_8));
                } else {
                    token = newToken();
                    send(AUTH, 1, 0, token);
                }
            } else if (cmd == OPEN && online) {
                openStream(a0, stripNuls(data));
            } else if (cmd == WRTE && st != null) {
                send(OKAY, st.id, st.peer, null);
                if (st.feed != null && data.length > 0) st.feed.put(data);
            } else if (cmd == OKAY && st != null) {
                if (st.window.availablePermits() < WINDOW) st.window.release();
            } else if (cmd == CLSE && st != null) {
                st.finish(); // quietly: the app echoes our CLSE, so no reply here
            }
        }

        private void openStream(int peer, String name) {
            // Only shell: and sync: are served; every other service name is refused with CLSE,
            // though a device's adbd provides more services.
            if (!name.startsWith("shell:") && !name.equals("sync:")) { send(CLSE, 0, peer, null); return; }
            Stream st = new Stream(this, peer);
            if (name.equals("sync:")) st.feed = new Feed();
            streams.put(st.id, st);
            send(OKAY, st.id, peer, null);
            if (st.feed != null) daemon("sync", () -> sync(st));
            else try { startShell(st, name.substring(6)); } catch (IOException e) { st.close(); }
        }
    }

    /** One ADB stream; id is the stand-in's local id, peer the app's. */
    final class Stream {
        final Conn conn;
        final int id, peer;
        final Semaphore window = new Semaphore(WINDOW);
        final AtomicBoolean done = new AtomicBoolean();
        volatile Feed feed;
        volatile Process proc;

        Stream(Conn conn, int peer) {
            this.conn = conn;
            this.peer = peer;
            int i;
            do { i = NEXT_ID.getAndIncrement(); } while (i == 0);
            this.id = i;
        }

        void write(byte[] d) {
            if (done.get()) return;
            try { window.tryAcquire(1, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            if (!done.get()) conn.send(WRTE, id, peer, d);
        }

        /** Ends the stream from the stand-in's side: CLSE to the app. */
        void close() { if (finish()) conn.send(CLSE, id, peer, null); }

        /** Ends the stream quietly; true the first time. */
        boolean finish() {
            if (!done.compareAndSet(false, true)) return false;
            conn.streams.remove(id);
            if (feed != null) feed.end();
            Process p = proc;
            if (p != null) { p.destroy(); procs.remove(p); }
            return true;
        }
    }

    /** The WRTE payloads of a sync stream as one byte stream; an empty array marks its end. */
    static final class Feed extends InputStream {
        private final LinkedBlockingQueue<byte[]> q = new LinkedBlockingQueue<byte[]>();
        private byte[] cur;
        private int pos;
        private boolean eof;

        void put(byte[] b) { q.add(b); }
        void end() { q.add(new byte[0]); }

        @Override public int read() throws IOException { byte[] b = new byte[1]; return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff; }

        @Override public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            while (!eof && (cur == null || pos >= cur.length)) {
                try { cur = q.take(); } catch (InterruptedException e) { throw new InterruptedIOException(); }
                pos = 0;
                eof = cur.length == 0;
            }
            if (eof) return -1;
            int n = Math.min(len, cur.length - pos);
            System.arraycopy(cur, pos, b, off, n);
            pos += n;
            return n;
        }
    }

    // ---------------------------------------------------------------- shell:

    private void startShell(Stream st, String command) throws IOException {
        // Stdin comes from /dev/null, so data the app writes to a shell stream is acknowledged
        // with OKAY but dropped, since such a stream has no feed; a device's shell passes it to
        // the command.
        ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", rewrite(command))
                .directory(storage).redirectErrorStream(true).redirectInput(new File("/dev/null"));
        Map<String, String> env = pb.environment();
        String path = env.get("PATH");
        env.put("PATH", binDir.getPath() + ":" + (path != null ? path : "/usr/local/bin:/usr/bin:/bin"));
        env.put("TV_STATE", tvDir.getPath());
        env.put("HOME", new File(storage, "sdcard").getPath());
        Process p = pb.start();
        procs.add(p);
        st.proc = p;
        if (st.done.get()) p.destroy();
        daemon("shell", () -> {
            try {
                InputStream in = p.getInputStream();
                byte[] buf = new byte[MAX_DATA / 2];
                for (int n; (n = in.read(buf)) > 0; ) {
                    // a device's shell: service runs under a pty, which turns each \n into \r\n
                    ByteArrayOutputStream o = new ByteArrayOutputStream(2 * n);
                    for (int i = 0; i < n; i++) {
                        if (buf[i] == '\n') o.write('\r');
                        o.write(buf[i]);
                    }
                    st.write(o.toByteArray());
                }
            } finally { procs.remove(p); st.close(); }
        });
    }

    // ---------------------------------------------------------------- sync:

    private void sync(Stream st) {
        DataInputStream in = new DataInputStream(st.feed);
        byte[] req = new byte[8];
        try {
            while (!st.done.get()) {
                in.readFully(req);
                String id = new String(req, 0, 4, ISO_8859_1);
                int len = leInt(req, 4);
                if (len < 0 || len > 1024) { fail(st, "path too long"); return; }
                byte[] p = new byte[len];
                in.readFully(p);
                String path = stripNuls(p); // adbd reads the path as a C string
                if (id.equals("LIST")) list(st, path);
                else if (id.equals("RECV")) { if (!sendFile(st, path)) return; }
                else if (id.equals("SEND")) { if (!receiveFile(st, in, path)) return; }
                else if (id.equals("QUIT")) { st.close(); return; }
                else { fail(st, String.format("unknown command %08x", leInt(req, 0))); return; }
            }
        } catch (EOFException e) {
            st.finish(); // the app closed the stream
        } catch (IOException e) {
            fail(st, String.valueOf(e.getMessage()));
        }
    }

    /** FAIL + length + message, then CLSE, as a device's sync service does. */
    private static void fail(Stream st, String msg) {
        byte[] m = msg.getBytes(UTF_8);
        st.write(ByteBuffer.allocate(8 + m.length).put(le("FAIL", m.length)).put(m).array());
        st.close();
    }

    private void list(Stream st, String path) {
        File dir = tvFile(path);
        List<byte[]> recs = new ArrayList<byte[]>();
        if (dir != null && dir.isDirectory()) {
            recs.add(dent(dir, "."));
            recs.add(dent(dir.equals(storage) ? dir : dir.getParentFile(), ".."));
            String[] names = dir.list();
            Arrays.sort(names = names != null ? names : new String[0]);
            for (String n : names) if (!(dir.equals(storage) && n.equals(".tv"))) recs.add(dent(new File(dir, n), n));
        }
        // Whole records per WRTE; the DONE record ends the last WRTE, after at least one DENT if any.
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        for (byte[] r : recs) {
            if (chunk.size() + r.length > MAX_DATA - 20) { st.write(chunk.toByteArray()); chunk.reset(); }
            chunk.write(r, 0, r.length);
        }
        chunk.write(le("DONE", 0), 0, 8);
        chunk.write(new byte[12], 0, 12);
        st.write(chunk.toByteArray());
    }

    /** DENT, mode, size, mtime, name length, name; attributes as Linux lstat gives them. */
    private static byte[] dent(File f, String name) {
        int mode, size, mtime;
        try {
            Map<String, Object> a = Files.readAttributes(f.toPath(), "unix:mode,size,lastModifiedTime", LinkOption.NOFOLLOW_LINKS);
            mode = (Integer) a.get("mode");
            size = (int) (long) (Long) a.get("size");
            mtime = (int) (((FileTime) a.get("lastModifiedTime")).toMillis() / 1000);
        } catch (Exception e) {
            mode = f.isDirectory() ? 040755 : 0100644;
            size = (int) f.length();
            mtime = (int) (f.lastModified() / 1000);
        }
        byte[] n = name.getBytes(UTF_8);
        return ByteBuffer.allocate(20 + n.length).order(ByteOrder.LITTLE_ENDIAN).put("DENT".getBytes(ISO_8859_1))
                .putInt(mode).putInt(size).putInt(mtime).putInt(n.length).put(n).array();
    }

    /** RECV: DATA chunks that fit one WRTE each, then DONE + 0. */
    private boolean sendFile(Stream st, String path) throws IOException {
        File f = tvFile(path);
        if (f == null || !f.isFile()) {
            fail(st, "open failed: " + (f != null && f.isDirectory() ? "Is a directory" : "No such file or directory"));
            return false;
        }
        try (InputStream is = new FileInputStream(f)) {
            byte[] buf = new byte[MAX_DATA - 8];
            for (int n; (n = is.read(buf)) > 0; )
                st.write(ByteBuffer.allocate(8 + n).put(le("DATA", n)).put(buf, 0, n).array());
        }
        st.write(le("DONE", 0));
        return true;
    }

    /** SEND "path,mode": DATA chunks then DONE + mtime; anything else fails and discards the file. */
    private boolean receiveFile(Stream st, DataInputStream in, String spec) throws IOException {
        int comma = spec.lastIndexOf(',');
        // The mode after the comma is discarded, so the file gets the host's default permissions,
        // whereas a device's sync service applies that mode.
        String path = comma < 0 ? spec : spec.substring(0, comma);
        File f = tvFile(path);
        File parent = f == null ? null : f.getParentFile();
        if (f == null || f.isDirectory() || parent == null || (!parent.isDirectory() && !parent.mkdirs())) {
            fail(st, "couldn't create file: " + path);
            return false;
        }
        OutputStream os;
        try { os = new BufferedOutputStream(new FileOutputStream(f)); } catch (IOException e) {
            fail(st, "couldn't create file: " + e.getMessage());
            return false;
        }
        boolean ok = false;
        try {
            byte[] h = new byte[8];
            while (true) {
                in.readFully(h);
                String id = new String(h, 0, 4, ISO_8859_1);
                int n = leInt(h, 4);
                if (id.equals("DATA") && n >= 0 && n <= 65536) {
                    byte[] d = new byte[n];
                    in.readFully(d);
                    os.write(d);
                } else if (id.equals("DONE")) {
                    os.close();
                    f.setLastModified((n & 0xffffffffL) * 1000);
                    ok = true;
                    st.write(le("OKAY", 0));
                    return true;
                } else {
                    closeQuietly(os);
                    f.delete(); // before FAIL goes out, so the app never sees a partial file
                    fail(st, String.format("invalid data message: expected DATA or DONE, got %08x", leInt(h, 0)));
                    return false;
                }
            }
        } finally {
            if (!ok) { closeQuietly(os); f.delete(); }
        }
    }

    // ---------------------------------------------------------------- SSDP/DIAL and HTTP

    private void ssdpLoop(DatagramSocket sock) throws IOException {
        byte[] buf = new byte[4096];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            sock.receive(p);
            String msg = new String(buf, 0, p.getLength(), ISO_8859_1);
            if (!p.getAddress().isLoopbackAddress() || !msg.startsWith("M-SEARCH")) continue;
            boolean wanted = false;
            for (String line : msg.split("\r?\n")) {
                int c = line.indexOf(':');
                if (c < 0 || !line.substring(0, c).trim().equalsIgnoreCase("ST")) continue;
                String st = line.substring(c + 1).trim();
                wanted |= st.equalsIgnoreCase(DIAL_ST) || st.equalsIgnoreCase("ssdp:all");
            }
            if (!wanted) continue;
            String usn = (udn.startsWith("uuid:") ? udn : "uuid:" + udn) + "::" + DIAL_ST;
            byte[] r = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + descriptionUrl()
                    + "\r\nSERVER: Linux/3.14 UPnP/1.0 FireTvStandIn/1.0\r\nST: " + DIAL_ST + "\r\nUSN: " + usn
                    + "\r\n\r\n").getBytes(ISO_8859_1);
            sock.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
        }
    }

    private static String xml(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The DIAL device description served at /dd.xml. */
    public String description() {
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n"
                + "<deviceType>urn:dial-multiscreen-org:device:dial:1</deviceType>\n"
                + "<friendlyName>" + xml(friendlyName) + "</friendlyName>\n"
                + "<manufacturer>" + xml(manufacturer) + "</manufacturer>\n"
                + "<modelName>" + xml(modelName) + "</modelName>\n"
                + "<UDN>" + xml(udn) + "</UDN>\n</device>\n</root>\n";
    }

    private void serveHttp(Socket s) throws IOException {
        try {
            s.setSoTimeout(5000);
            BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), ISO_8859_1));
            String line = r.readLine();
            if (line == null) return;
            String[] req = line.split(" ");
            for (String h = r.readLine(); h != null && !h.isEmpty(); h = r.readLine()) { /* headers: ignored */ }
            boolean head = req[0].equals("HEAD");
            // Only /dd.xml is served; the Application-URL it advertises leads to 404 here, where a
            // DIAL server answers application requests under that URL.
            boolean ok = (head || req[0].equals("GET")) && req.length > 1 && req[1].split("\\?")[0].equals("/dd.xml");
            byte[] body = (ok ? description() : "Not Found\n").getBytes(UTF_8);
            String hdr = (ok ? "HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nApplication-URL: http://"
                    + address + ":" + HTTP_PORT + "/apps/\r\n" : "HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\n")
                    + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            OutputStream o = s.getOutputStream();
            o.write(hdr.getBytes(ISO_8859_1));
            if (!head) o.write(body);
            o.flush();
        } finally { closeQuietly(s); open.remove(s); }
    }
}
