/*
 * Stand-in for the apps' image hosts (see StubServer): serves the images uploaded to the stand-in and plain
 * one-colour placeholder images for the seed data, at http://imgup.photo-app.example/img/NAME.
 */
package stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Uploads are kept in memory as up1.jpg, up2.png and so on. Seed URLs carry their colour and size
 * in the name, so seed-ff0000-2x3.png is drawn on request as a 2×3 red PNG.
 */
final class Images {
    static final String BASE = "http://imgup.photo-app.example/img/";
    private static final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private static final AtomicLong next = new AtomicLong(1);

    static final StubServer.Module MODULE = call -> {
        if (!call.path.startsWith("/img/")) return null;
        String name = call.path.substring(5);
        byte[] b = stored.get(name);
        if (b == null && name.matches("seed-[0-9a-f]{6}-\\d{1,4}x\\d{1,4}\\.png")) {
            String[] wh = name.substring(12, name.length() - 4).split("x");
            b = placeholder(Integer.parseInt(name.substring(5, 11), 16), Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        }
        if (b == null) return Reply.notFound();
        return Reply.bytes(name.endsWith(".png") ? "image/png" : "image/jpeg", b);
    };

    private Images() {
    }

    /** Keeps an uploaded image; returns its URL. */
    static String store(byte[] image) {
        boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        String name = "up" + next.getAndIncrement() + (png ? ".png" : ".jpg");
        stored.put(name, image);
        return BASE + name;
    }

    static String seed(int rgb, int w, int h) {
        return BASE + String.format("seed-%06x-%dx%d.png", rgb, w, h);
    }

    static byte[] placeholder(int rgb, int w, int h) throws java.io.IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
