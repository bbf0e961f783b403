/*
 * Stand-in for the venue's network receipt/kitchen printer, used by the start command and the
 * tests; not a real printer. A raw TCP listener: every connection that sends bytes is one job.
 */
package stub.orderserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class PrinterStub {
    static final Charset CP852 = Charset.forName("IBM852");

    private final String name;
    private final ServerSocket server;
    private final List<byte[]> jobs = new ArrayList<>();

    PrinterStub(String name, String host, int port) throws IOException {
        this.name = name;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        daemon(this::acceptLoop, "printer-" + name).start();
    }

    /** One byte[] per connection received, in order (a copy). */
    public List<byte[]> jobs() {
        synchronized (jobs) {
            List<byte[]> copy = new ArrayList<>();
            for (byte[] job : jobs) copy.add(job.clone());
            return copy;
        }
    }

    /** The last job decoded as CP852, "" if none. */
    public String lastJobText() {
        synchronized (jobs) {
            return jobs.isEmpty() ? "" : new String(jobs.get(jobs.size() - 1), CP852);
        }
    }

    public void clear() {
        synchronized (jobs) {
            jobs.clear();
        }
    }

    String name() {
        return name;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                daemon(() -> receive(s), "printer-job").start();
            } catch (IOException e) {
                return;   // closed by stop()
            }
        }
    }

    /** Reads until the sender closes (or 10 s of silence), stores the job, then closes, which tells the sender it is stored. */
    private void receive(Socket s) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            s.setSoTimeout(10_000);
            InputStream in = s.getInputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        } catch (IOException e) {
            // timeout or broken connection: keep what arrived
        }
        if (buf.size() > 0) {
            synchronized (jobs) {
                jobs.add(buf.toByteArray());
            }
        }
        try {
            s.close();
        } catch (IOException ignored) {
            // nothing left to do
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
