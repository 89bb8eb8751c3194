// Stand-in for the remote device at the far end of a P2P session (test side). It is the TCP server that the
// PPCS stand-in (com.p2p.pppp_api.PPCS_APIs) connects to on 127.0.0.1, speaking that stand-in's record format.
//
// Socket: client sends its DID + '\n', then both ways records [u8 channel][u32 big-endian length][data].
// Channel 2 (data items): after the app's start frame AF A5 04 00 01 03 06 01 FA A5 it pushes one frame
//   FA A5 | u16 LE length (2 + body) | u16 LE opcode 0x0302 | body | AF A5 per record, at once and then every
//   2 s, body {"data":{"<name>":[value],...},"ts":"yyyy-MM-dd'T'HH:mm:ss.SSS","error":[]} with all its values.
//   A written frame AF A5 | len | 02 03 | {"data":{"<name>":[value]},...} | FA A5 sets those values.
// Channel 4 (screen): after the app's first byte 0x01, an RFB 3.3 server (security None) with a 64x48
//   framebuffer named "dev": four solid quadrants (top-left red, top-right green, bottom-left blue,
//   bottom-right yellow). Each FramebufferUpdateRequest gets exactly one FramebufferUpdate: the whole frame
//   (Hextile) the first time, then the rect that changed since (Raw if <= 3333 px, else Hextile) or no rects.
//   A PointerEvent with button 1 down paints a white 6x6 square centred on the point. Pixels go B,G,R(,0).
package stubs.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.p2p.pppp_api.PPCS_APIs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceStandIn {
    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    public static final int SQUARE = 6;
    private static final String NAME = "dev";
    private static final int PUSH_INTERVAL_MS = 2000;
    private static final int OPCODE_DATA = 0x0302;

    /** Numbers written by the app keep their text (30 stays 30, not 30.0) when pushed back. */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
    private final Map<String, Object> values;
    /** The device screen, 0xRRGGBB per pixel, row-major. */
    private final int[] framebuffer = new int[WIDTH * HEIGHT];
    private final List<Connection> connections = new ArrayList<>();
    private ServerSocket server;

    /** @param initialValues the data items it reports, name -> value (number, boolean or string) */
    public DeviceStandIn(Map<String, Object> initialValues) {
        this.values = new LinkedHashMap<>(initialValues);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean right = x >= WIDTH / 2;
                boolean bottom = y >= HEIGHT / 2;
                framebuffer[y * WIDTH + x] = bottom ? (right ? 0xFFFF00 : 0x0000FF) : (right ? 0x00FF00 : 0xFF0000);
            }
        }
    }

    /** Listens on a free port of 127.0.0.1 and points the PPCS stand-in at it (System property). */
    public DeviceStandIn start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty(PPCS_APIs.DEVICE_PORT_PROPERTY, String.valueOf(server.getLocalPort()));
        daemon("device-accept", () -> {
            try {
                while (true) {
                    Connection c = new Connection(server.accept());
                    synchronized (connections) {
                        connections.add(c);
                    }
                    daemon("device-session", c::run);
                }
            } catch (IOException ignored) {
                // server closed by stop()
            }
        });
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes every open session from the device side (the app then sees the session closed by remote). */
    public void dropSession() {
        List<Connection> open;
        synchronized (connections) {
            open = new ArrayList<>(connections);
            connections.clear();
        }
        for (Connection c : open) {
            c.close();
        }
    }

    /** Drops all sessions, stops listening and clears the System property. */
    public void stop() {
        dropSession();
        try {
            server.close();
        } catch (IOException ignored) {
        }
        if (String.valueOf(server.getLocalPort()).equals(System.getProperty(PPCS_APIs.DEVICE_PORT_PROPERTY))) {
            System.clearProperty(PPCS_APIs.DEVICE_PORT_PROPERTY);
        }
    }

    /** Current value of a data item; one written by the app is a Number (as written), Boolean or String. */
    public synchronized Object getValue(String name) {
        return values.get(name);
    }

    /** Changes a data item on the device side; it goes out with the next push. */
    public synchronized void setValue(String name, Object value) {
        values.put(name, value);
    }

    private synchronized String dataBody() {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            List<Object> one = new ArrayList<>();
            one.add(e.getValue());
            data.add(e.getKey(), gson.toJsonTree(one));
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.addProperty("ts", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date()));
        body.add("error", new JsonArray());
        return body.toString();
    }

    private synchronized void applyWrite(String json) {
        JsonObject data = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            values.put(e.getKey(), gson.fromJson(e.getValue().getAsJsonArray().get(0), Object.class));
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** One P2P session: demuxes the app's records, runs the channel-2 pusher and the channel-4 RFB server. */
    private class Connection {
        final Socket socket;
        final DataOutputStream out;
        final ChannelStream vncIn = new ChannelStream();
        final ByteArrayOutputStream ch2Buffer = new ByteArrayOutputStream();
        volatile boolean open = true;
        boolean pushing;
        /** What this session's client was last sent; null before the first update. */
        int[] sent;
        int bytesPerPixel = 4;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true);
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void run() {
            daemon("device-rfb", this::serveRfb);
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (in.readUnsignedByte() != '\n') {
                    // DID line
                }
                while (true) {
                    int ch = in.readUnsignedByte();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (ch == 2) {
                        onChannel2(data);
                    } else if (ch == 4) {
                        vncIn.add(data);
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            synchronized (connections) {
                connections.remove(this);
            }
            open = false;
            vncIn.end();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void send(int ch, byte[] data) throws IOException {
            synchronized (out) {
                out.writeByte(ch);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        }

        // ---- channel 2: data items

        void onChannel2(byte[] data) {
            ch2Buffer.write(data, 0, data.length);
            byte[] b = ch2Buffer.toByteArray();
            int pos = 0;
            while (true) {
                int start = pos;
                while (start + 1 < b.length && !((b[start] & 0xFF) == 0xAF && (b[start + 1] & 0xFF) == 0xA5)) {
                    start++;
                }
                if (start + 6 > b.length) {
                    pos = Math.min(start, b.length);
                    break;
                }
                int len = (b[start + 2] & 0xFF) | (b[start + 3] & 0xFF) << 8;
                if (start + len + 6 > b.length) {
                    pos = start;
                    break;
                }
                int cmd = (b[start + 4] & 0xFF) | (b[start + 5] & 0xFF) << 8;
                byte[] body = new byte[len - 2];
                System.arraycopy(b, start + 6, body, 0, body.length);
                onFrame(cmd, body);
                pos = start + len + 6;
            }
            ch2Buffer.reset();
            ch2Buffer.write(b, pos, b.length - pos);
        }

        void onFrame(int cmd, byte[] body) {
            if (cmd == 0x0301 && body.length == 2 && body[0] == 6 && body[1] == 1) {
                startPushing();
            } else if (cmd == 0x0302) {
                applyWrite(new String(body, StandardCharsets.UTF_8));
            }
        }

        synchronized void startPushing() {
            if (pushing) {
                return;
            }
            pushing = true;
            daemon("device-push", () -> {
                try {
                    while (open) {
                        send(2, dataFrame(dataBody()));
                        Thread.sleep(PUSH_INTERVAL_MS);
                    }
                } catch (IOException | InterruptedException e) {
                    close();
                }
            });
        }

        byte[] dataFrame(String json) {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            int len = 2 + body.length;
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0xFA);
            f.write(0xA5);
            f.write(len & 0xFF);
            f.write(len >> 8 & 0xFF);
            f.write(OPCODE_DATA & 0xFF);
            f.write(OPCODE_DATA >> 8 & 0xFF);
            f.write(body, 0, body.length);
            f.write(0xAF);
            f.write(0xA5);
            return f.toByteArray();
        }

        // ---- channel 4: RFB 3.3 server

        void serveRfb() {
            try {
                DataInputStream in = new DataInputStream(vncIn);
                in.readUnsignedByte(); // the app's 0x01 before RFB starts
                send(4, "RFB 003.003\n".getBytes(StandardCharsets.US_ASCII));
                in.readFully(new byte[12]); // client version
                send(4, new byte[]{0, 0, 0, 1}); // security type None
                in.readUnsignedByte(); // ClientInit
                send(4, serverInit());
                while (true) {
                    int type = in.readUnsignedByte();
                    if (type == 0) { // SetPixelFormat
                        byte[] m = new byte[19];
                        in.readFully(m);
                        bytesPerPixel = (m[3] & 0xFF) / 8;
                    } else if (type == 2) { // SetEncodings
                        in.readUnsignedByte();
                        in.readFully(new byte[4 * in.readUnsignedShort()]);
                    } else if (type == 3) { // FramebufferUpdateRequest
                        in.readFully(new byte[9]);
                        send(4, framebufferUpdate());
                    } else if (type == 5) { // PointerEvent
                        int mask = in.readUnsignedByte();
                        int x = in.readUnsignedShort();
                        int y = in.readUnsignedShort();
                        if ((mask & 1) != 0) {
                            paintSquare(x, y);
                        }
                    } else {
                        throw new IOException("unexpected RFB client message " + type);
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        byte[] serverInit() {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            try {
                d.writeShort(WIDTH);
                d.writeShort(HEIGHT);
                // PIXEL_FORMAT: 32 bpp, depth 24, little endian, true colour, max 255, shifts R16 G8 B0
                d.write(new byte[]{32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
                byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
                d.writeInt(name.length);
                d.write(name);
            } catch (IOException ignored) {
                // not thrown by a byte array
            }
            return b.toByteArray();
        }

        /** One FramebufferUpdate: all of it first, then the bounding rect of what changed since, or none. */
        byte[] framebufferUpdate() throws IOException {
            int[] now;
            synchronized (framebuffer) {
                now = framebuffer.clone();
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte(0);
            d.writeByte(0);
            if (sent == null) {
                d.writeShort(1);
                writeHextile(d, now, 0, 0, WIDTH, HEIGHT);
            } else {
                int x0 = WIDTH, y0 = HEIGHT, x1 = -1, y1 = -1;
                for (int y = 0; y < HEIGHT; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        if (now[y * WIDTH + x] != sent[y * WIDTH + x]) {
                            x0 = Math.min(x0, x);
                            y0 = Math.min(y0, y);
                            x1 = Math.max(x1, x);
                            y1 = Math.max(y1, y);
                        }
                    }
                }
                if (x1 < 0) {
                    d.writeShort(0);
                } else {
                    int w = x1 - x0 + 1;
                    int h = y1 - y0 + 1;
                    d.writeShort(1);
                    if (w * h <= 3333) {
                        writeRaw(d, now, x0, y0, w, h);
                    } else {
                        writeHextile(d, now, x0, y0, w, h);
                    }
                }
            }
            sent = now;
            return b.toByteArray();
        }

        void writeRaw(DataOutputStream d, int[] fb, int x, int y, int w, int h) throws IOException {
            writeRectHeader(d, x, y, w, h, 0);
            for (int j = y; j < y + h; j++) {
                for (int i = x; i < x + w; i++) {
                    writePixel(d, fb[j * WIDTH + i]);
                }
            }
        }

        /** Hextile: a one-colour tile is sent as background only, any other tile raw. */
        void writeHextile(DataOutputStream d, int[] fb, int x, int y, int w, int h) throws IOException {
            writeRectHeader(d, x, y, w, h, 5);
            for (int ty = y; ty < y + h; ty += 16) {
                for (int tx = x; tx < x + w; tx += 16) {
                    int tw = Math.min(16, x + w - tx);
                    int th = Math.min(16, y + h - ty);
                    int first = fb[ty * WIDTH + tx];
                    boolean solid = true;
                    for (int j = ty; j < ty + th && solid; j++) {
                        for (int i = tx; i < tx + tw; i++) {
                            if (fb[j * WIDTH + i] != first) {
                                solid = false;
                                break;
                            }
                        }
                    }
                    if (solid) {
                        d.writeByte(2); // BackgroundSpecified
                        writePixel(d, first);
                    } else {
                        d.writeByte(1); // Raw
                        for (int j = ty; j < ty + th; j++) {
                            for (int i = tx; i < tx + tw; i++) {
                                writePixel(d, fb[j * WIDTH + i]);
                            }
                        }
                    }
                }
            }
        }

        void writeRectHeader(DataOutputStream d, int x, int y, int w, int h, int encoding) throws IOException {
            d.writeShort(x);
            d.writeShort(y);
            d.writeShort(w);
            d.writeShort(h);
            d.writeInt(encoding);
        }

        /** Little-endian pixel with R at shift 16, G at 8, B at 0: bytes B, G, R, then zero padding. */
        void writePixel(DataOutputStream d, int rgb) throws IOException {
            d.writeByte(rgb & 0xFF);
            d.writeByte(rgb >> 8 & 0xFF);
            d.writeByte(rgb >> 16 & 0xFF);
            for (int i = 3; i < bytesPerPixel; i++) {
                d.writeByte(0);
            }
        }
    }

    private void paintSquare(int cx, int cy) {
        synchronized (framebuffer) {
            for (int y = cy - SQUARE / 2; y < cy - SQUARE / 2 + SQUARE; y++) {
                for (int x = cx - SQUARE / 2; x < cx - SQUARE / 2 + SQUARE; x++) {
                    if (x >= 0 && y >= 0 && x < WIDTH && y < HEIGHT) {
                        framebuffer[y * WIDTH + x] = 0xFFFFFF;
                    }
                }
            }
        }
    }

    /** Byte stream of one channel: filled by the session reader, read by the RFB server; ends on close. */
    private static class ChannelStream extends InputStream {
        private final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
        private int offset;
        private boolean ended;

        synchronized void add(byte[] data) {
            chunks.addLast(data);
            notifyAll();
        }

        synchronized void end() {
            ended = true;
            notifyAll();
        }

        @Override
        public synchronized int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            while (chunks.isEmpty()) {
                if (ended) {
                    return -1;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new EOFException("interrupted");
                }
            }
            byte[] chunk = chunks.peekFirst();
            int n = Math.min(len, chunk.length - offset);
            System.arraycopy(chunk, offset, b, off, n);
            offset += n;
            if (offset == chunk.length) {
                chunks.pollFirst();
                offset = 0;
            }
            return n;
        }
    }
}
