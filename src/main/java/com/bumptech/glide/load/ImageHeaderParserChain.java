/*
 * Three static helpers query a list of header parsers for orientation or image type from a stream
 * or a ByteBuffer. Each returns unknown for null input or an empty list. Each restores the input's
 * position after every parser, so each parser reads from the same starting point.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

/**
 * Asks image header parsers in list order; the first that recognises the image answers. Glide's
 * own ImageHeaderParserUtils, which this package also holds, does the same with other signatures.
 */
public final class ImageHeaderParserChain
{
    public static int getOrientation(ArrayPool arrayPool, InputStream is, List<ImageHeaderParser> parsers) throws IOException {
        int orientation = ImageHeaderParser.UNKNOWN_ORIENTATION;
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        InputStream is2 = is;

        // Streams without mark support are wrapped in a buffered stream drawing its buffers from
        // arrayPool, so they can be reset between parsers.
        if (!is.markSupported()) {
            is2 = new RecyclableBufferedInputStream(is, arrayPool);
        }

        // reset only works while no more than 5242880 bytes have been read since this mark, which
        // bounds how far a parser can read.
        is2.mark(5242880);
        final int size = parsers.size();
        for (int i = 0; i < size; ++i) {
            int orientation2 = ImageHeaderParser.UNKNOWN_ORIENTATION;
            final ImageHeaderParser parser = parsers.get(i);
            try {
                orientation2 = parser.getOrientation(is2, arrayPool);
            } finally {
                // Reset runs in finally, so even when a parser throws, the stream is back at the
                // mark when the exception propagates.
                is2.reset();
            }
            // Later parsers are not asked once one returns a known orientation.
            if (orientation2 != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                orientation = orientation2;
                break;
            }
        }
        return orientation;
    }

    public static ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        for (int size = parsers.size(), i = 0; i < size; ++i) {
            final ImageHeaderParser parser = parsers.get(i);
            ImageType type;
            try {
                type = parser.getType(byteBuffer);
            } finally {
                // Rewinding after every parser, including on exception, gives the next parser the
                // buffer from its start.
                ByteBufferUtil.rewind(byteBuffer);
            }
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageType.UNKNOWN;
    }

    public static ImageType getType(ArrayPool arrayPool, InputStream is, List<ImageHeaderParser> parsers) throws IOException {
        if (is == null) {
            return ImageType.UNKNOWN;
        }
        InputStream is2 = is;
        if (!is.markSupported()) {
            is2 = new RecyclableBufferedInputStream(is, arrayPool);
        }
        is2.mark(5242880);
        for (int size = parsers.size(), i = 0; i < size; ++i) {
            final ImageHeaderParser parser = parsers.get(i);
            ImageType type;
            try {
                type = parser.getType(is2);
            } finally {
                is2.reset();
            }
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageType.UNKNOWN;
    }
}
