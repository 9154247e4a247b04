/*
 * Serves HTTP/1.1 on the loopback address only: the constructor binds the socket and starts an
 * accept loop on a cached pool of daemon threads, and each connection is then read one request at
 * a time (head, an optional 100 Continue, then a body by Content-Length or by chunks), passed to
 * the Handler, and answered with the Reply body as JSON with a Content-Length, while close() shuts
 * the listener and every connection still tracked in open.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP/1.1 server on a loopback ServerSocket (keep-alive, Content-Length or chunked
 * bodies, Expect: 100-continue). Used instead of com.sun.net.httpserver because that one reads a
 * request target such as "//employeeGetTime" as a host name and answers 404 before any handler.
 */
final class Http {
    private static final int IDLE_MS = 120_000;

    interface Handler {
        BackendServer.Reply handle(Request request);
    }

    static final class Request {
        String method, path, query;
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
        InetAddress remote;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    private final ServerSocket socket;
    private final Handler handler;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());

    Http(int port, Handler handler) throws IOException {
        this.handler = handler;
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool.execute(this::acceptLoop);
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
            synchronized (open) {
                for (Socket s : open) s.close();
            }
        } catch (IOException e) {
            System.out.println("[http] close: " + e);
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!socket.isClosed()) System.out.println("[http] accept: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try (Socket conn = s) {
            conn.setSoTimeout(IDLE_MS);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            OutputStream out = conn.getOutputStream();
            boolean keepAlive = true;
            while (keepAlive) {
                Request req = readHead(in, conn.getInetAddress());
                if (req == null) return;
                if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                req.body = readBody(in, req);
                // Only an explicit "Connection: close" ends the loop, so an HTTP/1.0 request that
                // does not ask for keep-alive still has its connection kept open, unlike the
                // HTTP/1.0 default of closing after one response.
                keepAlive = !"close".equalsIgnoreCase(req.header("Connection"));
                BackendServer.Reply reply = handler.handle(req);
                byte[] body = BackendServer.GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
                String head = "HTTP/1.1 " + reply.code + " " + reason(reply.code) + "\r\n"
                        + "Content-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                        + "\r\nConnection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            }
        } catch (SocketException e) {
            // the client or stop() closed the connection
        } catch (IOException e) {
            System.out.println("[http] " + e);
        } finally {
            open.remove(s);
        }
    }

    private static Request readHead(InputStream in, InetAddress remote) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) throw new IOException("bad request line: " + line);
        Request req = new Request();
        req.method = parts[0];
        req.remote = remote;
        String target = parts[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = target.indexOf('?');
        req.path = q < 0 ? target : target.substring(0, q);
        req.query = q < 0 ? null : target.substring(q + 1);
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        return req;
    }

    private static byte[] readBody(InputStream in, Request req) throws IOException {
        if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = chunkSize(in); size > 0; size = chunkSize(in)) {
                body.write(readExactly(in, size));
                readLine(in);
            }
            for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
                // trailers are ignored
            }
            return body.toByteArray();
        }
        String length = req.header("Content-Length");
        return readExactly(in, length == null ? 0 : Integer.parseInt(length.trim()));
    }

    private static int chunkSize(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) throw new IOException("truncated chunked body");
        return Integer.parseInt(line.split(";")[0].trim(), 16);
    }

    private static byte[] readExactly(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) throw new IOException("truncated body");
        return b;
    }

    /** A line without its CR LF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * Only these five codes get their standard reason phrase; any other code, such as 201 or 409,
     * goes out with "Internal Server Error", although the status number itself is still sent
     * unchanged.
     */
    private static String reason(int code) {
        switch (code) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            default:
                return "Internal Server Error";
        }
    }
}
