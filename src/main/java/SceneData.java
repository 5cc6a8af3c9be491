/*
 * Parses a byte-encoded scene into identified rectangles and a list of draw commands, then replays
 * those commands at an offset. read takes either a compact encoding with one-byte values or a full
 * one with 16-bit big-endian values, and returns the offset just past the scene so several scenes
 * can be read back to back from one buffer. Tag 1 commands draw an image resolved through
 * ResourceLoader; other tags carry a colour and four numbers and draw a line, filled rectangle or
 * box. A Panel is created on first request and released on demand.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneData {
    private int width;
    private int height;
    private Bounds[] regions;
    private int[][] commands;
    private Panel panel;

    /**
     * Without initEmpty both arrays stay null until read runs, so draw and findRegion need read
     * first.
     */
    public SceneData(boolean initEmpty) {
        if (initEmpty) {
            this.regions = new Bounds[0];
            this.commands = new int[0][];
        }
    }

    public int read(byte[] data, int offset, boolean isOverview, boolean isCompact) {
        if (isOverview) {
            // Compact sizes are one unsigned byte, 0 to 255; full sizes are unsigned 16-bit, so
            // bytes 0x01 0x40 give 320.
            this.width = data[offset++] & 255;
            this.height = data[offset++] & 255;
        } else {
            this.width = (data[offset++] & 255) << 8 | data[offset++] & 255;
            this.height = (data[offset++] & 255) << 8 | data[offset++] & 255;
        }
        // Region and command counts are single unsigned bytes, so at most 255 of each.
        int regionCount = data[offset++] & 255;
        this.regions = new Bounds[regionCount];
        for (int i = 0; i < regionCount; i++) {
            int id = data[offset++] & 255;
            short x;
            short y;
            int w;
            int h;
            if (isOverview) {
                // Compact positions are signed bytes, -128 to 127, while sizes are unsigned; in
                // the full form all four are signed 16-bit, so 0xFF 0xF6 gives -10 and sizes above
                // 32767 turn negative.
                x = data[offset++];
                y = data[offset++];
                w = data[offset++] & 255;
                h = data[offset++] & 255;
            } else {
                x = (short) (data[offset++] << 8 | data[offset++] & 255);
                y = (short) (data[offset++] << 8 | data[offset++] & 255);
                w = (short) (data[offset++] << 8 | data[offset++] & 255);
                h = (short) (data[offset++] << 8 | data[offset++] & 255);
            }
            this.regions[i] = new Bounds(x, y, w, h, id);
        }
        int cmdCount = data[offset++] & 255;
        this.commands = new int[cmdCount][];
        // Reused for every image command; resolveImage fills it and both values are copied out
        // before the next command.
        int[] anim = new int[2];
        for (int index = 0; index < cmdCount; index++) {
            byte tag = data[offset++];
            int[] cmd;
            // Image commands are stored as tag, x, y, image index and transform flags.
            if (tag == 1) {
                // image command: position, then image reference resolved by the loader
                cmd = new int[5];
                if (isOverview) {
                    cmd[1] = data[offset++];
                    cmd[2] = data[offset++];
                } else {
                    cmd[1] = (short) (data[offset++] << 8 | data[offset++] & 255);
                    cmd[2] = (short) (data[offset++] << 8 | data[offset++] & 255);
                }
                int packed = data[offset++] & 255;
                // High nibble plus one is n and the low nibble is frame: packed 0x23 gives n 3 and
                // frame 3.
                int n = (packed >> 4) + 1;
                int frame = packed & 15;
                // Four bytes form a signed big-endian 32-bit reference; the byte after them is
                // passed to resolveImage as well.
                int animRef1 = data[offset++] << 24 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset++] & 255;
                ResourceLoader.resolveImage(animRef1, data[offset++] & 255, frame, n, isCompact, anim);
                cmd[3] = anim[0];
                cmd[4] = anim[1];
            } else {
                // coloured primitive: opaque RGB colour followed by four coordinates
                int col = 0xff000000 | (data[offset++] & 255) << 16 | (data[offset++] & 255) << 8 | data[offset++] & 255;
                // Primitives are stored as tag, colour, then four numbers; colour bytes 0x12 0x34
                // 0x56 become 0xFF123456, with alpha forced opaque.
                cmd = new int[6];
                if (isOverview) {
                    cmd[2] = data[offset++];
                    cmd[3] = data[offset++];
                    // Tag 4 keeps both end points as signed bytes; other tags read the last two as
                    // unsigned sizes.
                    if (tag == 4) {
                        cmd[4] = data[offset++];
                        cmd[5] = data[offset++];
                    } else {
                        cmd[4] = data[offset++] & 255;
                        cmd[5] = data[offset++] & 255;
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        cmd[2 + i] = (short) (data[offset++] << 8 | data[offset++] & 255);
                    }
                }
                cmd[1] = col;
            }
            // The tag goes in slot 0 for both layouts, and draw switches on it.
            cmd[0] = tag;
            this.commands[index] = cmd;
        }
        return offset;
    }

    public void draw(Graphics graphics, int offX, int offY, int clip) {
        int[][] cmds = this.commands;
        int count = cmds.length;
        for (int n = 0; n < count; n++) {
            int[] c = cmds[n];
            if (c[0] == 1) {
                int x = c[1] + offX;
                int y = c[2] + offY;
                Image img = ResourceLoader.getImage(c[3]);
                // Bit 0 selects transform 2 (mirror) and bit 1 adds transform 1. Both bits
                // together give 3, a 180-degree rotation.
                if (c[4] != 0) {
                    int tr = 0;
                    if ((c[4] & 1) != 0) {
                        tr = 2;
                    }
                    if ((c[4] & 2) != 0) {
                        tr |= 1;
                    }
                    graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), tr, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // The colour is set before every primitive and stays on the Graphics afterwards;
                // tags other than 2, 4 and 5 only set it.
                graphics.setColor(c[1]);
                if (c[0] == 4) {
                    // Sprite.useSmoothLines chooses ResourceLoader's line drawing, which also
                    // takes the colour, over the plain Graphics line.
                    if (!Sprite.useSmoothLines()) {
                        graphics.drawLine(c[2] + offX, c[3] + offY, c[4] + offX, c[5] + offY);
                    } else {
                        ResourceLoader.drawLine(graphics, c[2] + offX, c[3] + offY, c[4] + offX, c[5] + offY, c[1]);
                    }
                } else if (c[0] == 2) {
                    // Only the position is offset; c[4] and c[5] are width and height.
                    graphics.fillRect(c[2] + offX, c[3] + offY, c[4], c[5]);
                } else if (c[0] == 5) {
                    ResourceLoader.drawBox(graphics, c[2] + offX, c[3] + offY, c[4], c[5]);
                }
            }
        }
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this scene.
     */
    public Bounds[] getRegions() {
        return this.regions;
    }

    /**
     * Searches from the last region back, so with duplicate ids the last one read wins; returns
     * null when none matches.
     */
    public Bounds findRegion(int id) {
        int i = this.regions.length;
        while (--i >= 0) {
            if (this.regions[i].getId() == id) {
                return this.regions[i];
            }
        }
        return null;
    }

    public int[][] getCommands() {
        return this.commands;
    }

    public Panel getPanel() {
        if (this.panel == null) {
            this.panel = createPanel();
        }
        return this.panel;
    }

    /**
     * False until getPanel has made a panel, and while that panel has no content.
     */
    public boolean hasPanelContent() {
        return this.panel != null && this.panel.getContent() != null;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * After release the next getPanel builds a new Panel.
     */
    public void releasePanel() {
        if (this.panel != null) {
            release(this.panel);
            this.panel = null;
        }
    }

    private static Panel createPanel() {
        return new Panel();
    }

    private static void release(Panel panel) {
        panel.release();
    }
}
