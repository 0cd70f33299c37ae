/*
 * STAND-IN: part of the backend replacement in stubs/server (see StubServer). Media made in code
 * for the writing guide's audio and video assets and for the media player: a WAV sine tone and an
 * MP4 of still colour frames (H.264 with raw I_PCM macroblocks, so no encoder is needed). Also the
 * root page "/" that the media player's network check (mii IRequests) asks for.
 */
package com.melvivik.writer.stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.melvivik.writer.stub.server.StubServer.error;

final class Media {

    private Media() {
    }

    static void register(StubServer server) {
        server.route("GET", "/", r -> StubServer.text(200, "Writer backend stand-in: " + Sources.base(r)));
        // /media/tone-<hertz>-<seconds>.wav and /media/frames-<rrggbb>-<seconds>.mp4, e.g. for the media player's tests
        server.route("GET", "/media/tone-(\\d{2,4})-(\\d{1,2})\\.wav", r -> audio(Integer.parseInt(r.group(1)), Integer.parseInt(r.group(2))));
        server.route("GET", "/media/frames-([0-9a-fA-F]{6})-(\\d{1,2})\\.mp4",
                r -> video(Integer.parseInt(r.group(1), 16), Integer.parseInt(r.group(2))));
    }

    static StubServer.Response audio(int hertz, int seconds) {
        if (hertz < 20 || seconds < 1) return error(400, "No such tone.");
        return new StubServer.Response(200, "audio/wav", wav(hertz, seconds));
    }

    static StubServer.Response video(int rgb, int seconds) {
        if (seconds < 1) return error(400, "No such clip.");
        return new StubServer.Response(200, "video/mp4", mp4(rgb, seconds));
    }

    /** A 8 kHz, 16-bit mono PCM WAV file of a sine tone. */
    static byte[] wav(int hertz, int seconds) {
        int rate = 8000, samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / rate)));
        return b.array();
    }

    // ---- MP4: one 32x32 H.264 IDR frame per second, every macroblock I_PCM ----

    private static final int SIZE = 32;

    /** Bits of an H.264 RBSP, with Exp-Golomb codes. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int current, count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        Bits align() {
            while (count != 0) u(1, 0);
            return this;
        }

        /** rbsp_trailing_bits, then the NAL unit with its header byte and emulation prevention. */
        byte[] nal(int header) {
            u(1, 1).align();
            byte[] rbsp = out.toByteArray();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte value : rbsp) {
                if (zeros >= 2 && (value & 0xff) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(value);
                zeros = value == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    private static byte[] sps() {
        return new Bits().u(8, 66).u(8, 0xC0).u(8, 30).ue(0) // baseline, constrained, level 3.0, sps 0
                .ue(0).ue(2).ue(1).u(1, 0) // log2_max_frame_num 4, poc type 2, one ref frame, no gaps
                .ue(SIZE / 16 - 1).ue(SIZE / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0) // size, frames only, 8x8 inference, no crop, no vui
                .nal(0x67);
    }

    private static byte[] pps() {
        return new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0) // CAVLC, one slice group, no weighting
                .ue(0).ue(0).ue(0).u(1, 1).u(1, 0).u(1, 0) // qp 26, deblocking control present
                .nal(0x68);
    }

    /** An IDR slice of the whole picture in one colour (BT.601 limited range). */
    private static byte[] idr(int number, int rgb) {
        int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
        int y = clamp(16 + (66 * r + 129 * g + 25 * b) / 256), cb = clamp(128 + (-38 * r - 74 * g + 112 * b) / 256),
                cr = clamp(128 + (112 * r - 94 * g - 18 * b) / 256);
        Bits bits = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(number % 2) // first mb, I slice, pps 0, frame_num, idr_pic_id
                .u(1, 0).u(1, 0).ue(0).ue(1); // ref pic marking, slice_qp_delta 0 (se 0 = ue 0), no deblocking
        for (int mb = 0; mb < (SIZE / 16) * (SIZE / 16); mb++) {
            bits.ue(25).align(); // I_PCM
            for (int i = 0; i < 256; i++) bits.u(8, y);
            for (int i = 0; i < 64; i++) bits.u(8, cb);
            for (int i = 0; i < 64; i++) bits.u(8, cr);
        }
        return bits.nal(0x65);
    }

    private static int clamp(int value) {
        return Math.max(16, Math.min(235, value));
    }

    static byte[] mp4(int rgb, int seconds) {
        byte[] sps = sps(), pps = pps();
        List<byte[]> samples = new ArrayList<>();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < seconds; i++) {
            byte[] frame = idr(i, rgb);
            byte[] sample = ByteBuffer.allocate(4 + frame.length).putInt(frame.length).put(frame).array();
            samples.add(sample);
            data.writeBytes(sample);
        }
        byte[] ftyp = box("ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), ints(512), "isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII)));
        byte[] moov = moov(sps, pps, samples, seconds, 0);
        moov = moov(sps, pps, samples, seconds, ftyp.length + moov.length + 8);
        return concat(ftyp, moov, box("mdat", data.toByteArray()));
    }

    private static byte[] moov(byte[] sps, byte[] pps, List<byte[]> samples, int seconds, int dataOffset) {
        int ms = seconds * 1000;
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = full("mvhd", 0, 0, concat(ints(0, 0, 1000, ms, 0x10000), shorts(0x100, 0), ints(0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2)));
        byte[] tkhd = full("tkhd", 0, 3, concat(ints(0, 0, 1, 0, ms, 0, 0), shorts(0, 0, 0, 0), matrix, ints(SIZE << 16, SIZE << 16)));
        byte[] mdhd = full("mdhd", 0, 0, concat(ints(0, 0, 1000, ms), shorts(0x55C4, 0)));
        byte[] hdlr = full("hdlr", 0, 0, concat(ints(0), "vide".getBytes(StandardCharsets.US_ASCII), ints(0, 0, 0),
                "VideoHandler\0".getBytes(StandardCharsets.US_ASCII)));
        byte[] avcC = box("avcC", concat(new byte[]{1, sps[1], sps[2], sps[3], (byte) 0xFF, (byte) 0xE1}, shorts(sps.length), sps,
                new byte[]{1}, shorts(pps.length), pps));
        byte[] avc1 = box("avc1", concat(new byte[6], shorts(1, 0, 0), ints(0, 0, 0), shorts(SIZE, SIZE), ints(0x480000, 0x480000, 0),
                shorts(1), new byte[32], shorts(0x18, 0xFFFF), avcC));
        int[] sizes = new int[samples.size() + 2]; // sample_size 0 (sizes vary), sample_count, each size
        sizes[1] = samples.size();
        for (int i = 0; i < samples.size(); i++) sizes[i + 2] = samples.get(i).length;
        byte[] stbl = box("stbl", concat(full("stsd", 0, 0, concat(ints(1), avc1)),
                full("stts", 0, 0, ints(1, samples.size(), 1000)),
                full("stsc", 0, 0, ints(1, 1, samples.size(), 1)),
                full("stsz", 0, 0, ints(sizes)),
                full("stco", 0, 0, ints(1, dataOffset))));
        byte[] dinf = box("dinf", full("dref", 0, 0, concat(ints(1), full("url ", 0, 1, new byte[0]))));
        byte[] minf = box("minf", concat(full("vmhd", 0, 1, shorts(0, 0, 0, 0)), dinf, stbl));
        return box("moov", concat(mvhd, box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr, minf))))));
    }

    private static byte[] box(String type, byte[] content) {
        return ByteBuffer.allocate(8 + content.length).putInt(8 + content.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(content).array();
    }

    private static byte[] full(String type, int version, int flags, byte[] content) {
        return box(type, concat(ints(version << 24 | flags), content));
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2);
        for (int v : values) b.putShort((short) v);
        return b.array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }
}
