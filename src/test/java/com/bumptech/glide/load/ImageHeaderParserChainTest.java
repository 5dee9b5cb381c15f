/*
 * Tests ImageHeaderParserChain, whose static methods ask a list of parsers in turn for an image's
 * type or orientation from a stream or a buffer. Each fake parser reads one byte and logs
 * name:byte in asked, so the log shows which parsers ran and from which position each one read.
 * The tests show that the chain stops at the first known answer and rewinds the input before each
 * parser, even after one threw. They also show that it asks no parser for null input and copes
 * with a stream that cannot mark.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserChainTest {
    private final ArrayPool pool = new LruArrayPool();
    /**
     * Log of every parser call, empty at the start of each test because JUnit makes a new instance
     * per test.
     */
    private final List<String> asked = new ArrayList<>();

    /** Reads the first byte, records it, answers its fixed result or throws when told to. */
    private ImageHeaderParser parser(String name, ImageType type, int orientation, boolean fails) {
        return new ImageHeaderParser() {
            // Logs before it decides to throw, so a failing parser still shows in asked.
            private Object answer(int first, Object result) throws IOException {
                asked.add(name + ":" + first);
                if (fails) throw new IOException(name);
                return result;
            }
            public ImageType getType(InputStream is) throws IOException { return (ImageType) answer(is.read(), type); }
            public ImageType getType(ByteBuffer b) throws IOException { return (ImageType) answer(b.get(), type); }
            public int getOrientation(InputStream is, ArrayPool p) throws IOException { return (Integer) answer(is.read(), orientation); }
            // No test asks the chain for orientation from a buffer, so reaching this fails the
            // test.
            public int getOrientation(ByteBuffer b, ArrayPool p) { throw new UnsupportedOperationException(); }
        };
    }

    /**
     * A new stream for each call, starting at 7, so an entry ending in :7 means that parser read
     * from the start.
     */
    private static InputStream bytes() {
        return new ByteArrayInputStream(new byte[] {7, 8, 9});
    }

    @Test
    public void firstParserThatKnowsTheImageWinsAndLaterOnesAreNotAsked() throws IOException {
        // UNKNOWN and -1 count as no answer from p1, and p3 would answer too but comes after p2.
        List<ImageHeaderParser> parsers = Arrays.asList(parser("p1", ImageType.UNKNOWN, -1, false),
                parser("p2", ImageType.PNG, 6, false), parser("p3", ImageType.JPEG, 3, false));
        assertEquals(6, ImageHeaderParserChain.getOrientation(pool, bytes(), parsers));
        assertEquals(ImageType.PNG, ImageHeaderParserChain.getType(pool, bytes(), parsers));
        assertEquals(ImageType.PNG, ImageHeaderParserChain.getType(parsers, ByteBuffer.wrap(new byte[] {7, 8})));
        // Two entries per call and none for p3: each call asked p1 then p2, both reading byte 7.
        assertEquals(Arrays.asList("p1:7", "p2:7", "p1:7", "p2:7", "p1:7", "p2:7"), asked);
    }

    @Test
    public void eachParserStartsAtTheFirstByteEvenAfterOneThatThrew() throws IOException {
        List<ImageHeaderParser> throwing = Arrays.asList(parser("bad", ImageType.PNG, 1, true));
        List<ImageHeaderParser> good = Arrays.asList(parser("good", ImageType.GIF, 8, false));
        // One stream and one buffer serve every call, so a byte left consumed would show in later
        // entries.
        InputStream is = bytes();
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {5, 6});
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) ImageHeaderParserChain.getOrientation(pool, is, throwing);
                else if (i == 1) ImageHeaderParserChain.getType(pool, is, throwing);
                else ImageHeaderParserChain.getType(throwing, buffer);
            } catch (IOException expected) {
            }
        }
        assertEquals(8, ImageHeaderParserChain.getOrientation(pool, is, good));
        assertEquals(ImageType.GIF, ImageHeaderParserChain.getType(pool, is, good));
        assertEquals(ImageType.GIF, ImageHeaderParserChain.getType(good, buffer));
        // Without a rewind after bad threw, the entries after the first would read 8, 9 and 6
        // instead of 7, 7 and 5.
        assertEquals(Arrays.asList("bad:7", "bad:7", "bad:5", "good:7", "good:7", "good:5"), asked);
    }

    @Test
    public void nullInputGivesUnknownAndNoParserIsAsked() throws IOException {
        List<ImageHeaderParser> parsers = Arrays.asList(parser("p", ImageType.PNG, 6, false));
        assertEquals(-1, ImageHeaderParserChain.getOrientation(pool, null, parsers));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserChain.getType(pool, null, parsers));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserChain.getType(parsers, null));
        // The only parser answers UNKNOWN and -1, so -1 comes back, and its read is the one entry
        // in asked since the three null calls above logged nothing.
        assertEquals(-1, ImageHeaderParserChain.getOrientation(pool, bytes(), Arrays.asList(parser("none", ImageType.UNKNOWN, -1, false))));
        assertEquals(1, asked.size());
    }

    @Test
    public void streamWithoutMarkSupportIsWrapped() throws IOException {
        InputStream noMark = new FilterInputStream(bytes()) {
            @Override public boolean markSupported() { return false; }
            @Override public synchronized void reset() throws IOException { throw new IOException("no mark"); }
        };
        List<ImageHeaderParser> parsers = Arrays.asList(parser("p1", ImageType.UNKNOWN, -1, false),
                parser("p2", ImageType.JPEG, 3, false));
        // Both parsers read 7 although this stream's reset throws, so the chain rewinds it without
        // calling that reset.
        assertEquals(3, ImageHeaderParserChain.getOrientation(pool, noMark, parsers));
        assertEquals(Arrays.asList("p1:7", "p2:7"), asked);
    }
}
