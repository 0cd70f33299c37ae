// Stand-in for Play services vision's com.google.android.gms.vision.Frame, which is not served
// here: one camera image (NV21 or other planar YUV data, luminance first) with its size and the
// rotation that makes it upright.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {

    /** Size and rotation of a frame. */
    public static class Metadata {
        private int width;
        private int height;
        private int rotation;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** Quarter turns clockwise (0 to 3) that make the image upright. */
        public int getRotation() {
            return rotation;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /** The image format (android.graphics.ImageFormat) must keep the luminance plane first. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.data = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.metadata.rotation = rotation;
            return this;
        }

        public Frame build() {
            if (frame.data == null) {
                throw new IllegalStateException("Missing image data.");
            }
            return frame;
        }
    }

    private final Metadata metadata = new Metadata();
    private ByteBuffer data;

    private Frame() {
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** The luminance plane: width x height bytes, row by row. */
    public ByteBuffer getGrayscaleImageData() {
        return data;
    }
}
