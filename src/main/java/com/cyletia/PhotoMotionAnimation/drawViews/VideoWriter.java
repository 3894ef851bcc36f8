package com.cyletia.PhotoMotionAnimation.drawViews;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Writes the frames it is given into an H.264 MP4 file at a fixed frame rate (jcodec does the
 * encoding). Frames are scaled to the video's size when they differ.
 */
public class VideoWriter {
    private final File file;
    private final int width;
    private final int height;
    private final SequenceEncoder encoder;
    private final Picture picture;
    private final int[] pixels;

    public VideoWriter(File file, int width, int height, float fps, int durationMs) throws IOException {
        this.file = file;
        this.width = width;
        this.height = height;
        this.encoder = SequenceEncoder.createSequenceEncoder(file, Math.round(fps));
        this.picture = Picture.create(width, height, ColorSpace.RGB);
        this.pixels = new int[width * height];
    }

    public void saveAsVideo(Bitmap frame) throws IOException {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // jcodec keeps each channel as a signed byte: value - 128
            rgb[j++] = (byte) (((c >> 16) & 0xFF) - 128);
            rgb[j++] = (byte) (((c >> 8) & 0xFF) - 128);
            rgb[j++] = (byte) ((c & 0xFF) - 128);
        }
        encoder.encodeNativeFrame(picture);
    }

    /**
     * Finishes the file; true when it was written.
     */
    public boolean finish() throws IOException {
        encoder.finish();
        return file.length() > 0;
    }
}
