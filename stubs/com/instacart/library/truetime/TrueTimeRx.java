/* Stand-in for TrueTime (com.instacart.library.truetime): one SNTP query over UDP (short timeout) as an RxJava 3
   Single; a reply is stored through TrueTime's cache, a failure reaches the subscriber's error callback. The
   public time server the app names can't be reached from here: the setting truetime.server (a system property,
   this machine by default) says where the query goes. */
package com.instacart.library.truetime;

import android.content.Context;
import android.os.SystemClock;

import io.reactivex.rxjava3.core.Single;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * Only one query is made, with no retries. The library sends several requests to each resolved
 * server address and keeps the median result, so here a single lost or slow reply already ends in
 * an error.
 */
public class TrueTimeRx extends TrueTime {
    private static final TrueTimeRx INSTANCE = new TrueTimeRx();
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int TIMEOUT_MS = 3000;
    /** Seconds from 1900-01-01 (NTP epoch) to 1970-01-01. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    public static TrueTimeRx build() {
        return INSTANCE;
    }

    @Override
    public TrueTimeRx withSharedPreferencesCache(Context context) {
        super.withSharedPreferencesCache(context);
        return this;
    }

    public Single<Date> initializeRx(String ntpHost) {
        return Single.fromCallable(() -> requestTime(ntpHost));
    }

    private static Date requestTime(String host) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            // The host argument is never resolved here and only appears in the error message. The
            // library sends its queries to the host it is given.
            InetAddress address = InetAddress.getByName(System.getProperty("truetime.server", "127.0.0.1"));
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // LI 0, version 3, mode 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            long transmitTime = readTimestamp(buffer, 40);
            if ((mode != 4 && mode != 5) || stratum == 0 || stratum > 15 || transmitTime == 0) {
                throw new IOException("Invalid SNTP reply from " + host);
            }
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            long sntpTime = responseTime + clockOffset;
            saveSync(sntpTime, responseTime, responseTicks);
            return new Date(sntpTime);
        }
    }

    private static long read32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
    }

    private static void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            buffer[offset + 4 + i] = (byte) (fraction & 0xff);
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
