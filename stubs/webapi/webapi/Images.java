/*
 * Part of the web API replacement (stubs/webapi): draws the sample pictures the server hands out
 * (camera snapshots for visit plans, events and random inspection, account heads, heat maps) with
 * java.awt and javax.imageio, so no image files are committed. Same name, same picture.
 */
package webapi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Random;

import javax.imageio.ImageIO;

final class Images {
    private static final int W = 320, H = 180;

    private Images() {
    }

    /** A camera's view at a time: wall and floor in the camera's colours, shelves, visitors, a clock bar. */
    static byte[] snapshot(int cameraId, LocalDateTime t) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img);
        Color wall = Color.getHSBColor((cameraId * 0.137f) % 1f, 0.25f, 0.9f);
        g.setColor(wall);
        g.fillRect(0, 0, W, H);
        g.setColor(wall.darker());
        g.fillRect(0, 120, W, H - 120);
        Random scene = new Random(cameraId * 1000003L);
        for (int i = 0; i < 3; i++) {
            int x = 10 + i * 105 + scene.nextInt(20), y = 30 + scene.nextInt(30);
            g.setColor(new Color(120, 90, 60));
            g.fillRect(x, y, 80, 90);
            for (int j = 0; j < 6; j++) {
                g.setColor(Color.getHSBColor(scene.nextFloat(), 0.7f, 0.9f));
                g.fillRect(x + 5 + (j % 3) * 25, y + 8 + (j / 3) * 40, 20, 30);
            }
        }
        int hour = t.getHour();
        Random people = new Random(cameraId * 31L + t.toLocalDate().toEpochDay() * 1440 + hour * 60 + t.getMinute());
        int n = hour < 8 || hour >= 23 ? 0 : people.nextInt(5);
        for (int i = 0; i < n; i++) {
            int x = 20 + people.nextInt(W - 40), y = 95 + people.nextInt(40);
            g.setColor(Color.getHSBColor(people.nextFloat(), 0.6f, 0.6f));
            g.fillRoundRect(x - 9, y, 18, 38, 8, 8);
            g.setColor(new Color(240, 200, 170));
            g.fillOval(x - 7, y - 15, 14, 14);
        }
        if (hour < 7 || hour >= 22) {
            g.setColor(new Color(0, 0, 30, 150));
            g.fillRect(0, 0, W, H);
        }
        g.setColor(Color.BLACK);
        g.fillRect(0, H - 8, W, 8);
        g.setColor(Color.GREEN);
        g.fillRect(0, H - 6, (hour * 60 + t.getMinute()) * W / 1440, 4);
        g.dispose();
        return encode(img, "jpg");
    }

    /** An account's default head: a silhouette on a colour of its own. */
    static byte[] head(int accountId) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = start(img);
        g.setColor(Color.getHSBColor((accountId * 0.29f) % 1f, 0.5f, 0.8f));
        g.fillOval(0, 0, 96, 96);
        g.setColor(new Color(255, 255, 255, 220));
        g.fillOval(30, 16, 36, 36);
        g.fillOval(16, 58, 64, 56);
        g.dispose();
        return encode(img, "png");
    }

    /** A heat map of a camera: warm blobs over a blue ground. */
    static byte[] heat(long nid, int cid) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img);
        g.setColor(new Color(20, 40, 160));
        g.fillRect(0, 0, W, H);
        Random r = new Random(nid * 131 + cid);
        for (int i = 0; i < 6; i++) {
            int x = r.nextInt(W), y = r.nextInt(H), rad = 20 + r.nextInt(40);
            for (int k = 0; k < 4; k++) {
                g.setColor(new Color[]{Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED}[k]);
                int d = rad * (4 - k) / 2;
                g.fillOval(x - d / 2, y - d / 2, d, d);
            }
        }
        g.dispose();
        return encode(img, "png");
    }

    private static Graphics2D start(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
