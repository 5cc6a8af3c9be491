/*
 * Limits a trial run by launch count and play time, using application properties 10 to 12 for the
 * link, the time limit in seconds and the launch limit. The constructor bumps a one-byte launch
 * count kept in record "pc" and picks the starting state. processInput builds three message panels
 * on first use, shows the one for the current state and acts on its result, opening the link or
 * closing the application. tick counts time only after a panel result has started counting, and
 * handleKey lets the host switch state. With property 10 absent, key, input, paint and title calls
 * return early.
 */
import javax.microedition.lcdui.Graphics;

public class TrialManager
implements Runnable,
DialogView {
    private static final String RECORD_COUNT = "pc";
    /**
     * A link equal to this keeps the trial active but leaves out the link option.
     */
    private static final String NO_URL_MARKER = "nolink";
    private boolean enabled;
    private boolean canLink;
    private int timeLimit;
    private int timeElapsed;
    private boolean counting;
    private int launchCount;
    private int maxLaunches;
    private MenuPanel[] forms;
    private MenuPanel activeForm;
    private String link;
    /**
     * Index into forms: 1 is chosen when the launch or time limit is passed, 2 when handleKey gets
     * key 4, and 0 otherwise.
     */
    private int state = 0;
    private boolean finished;

    public TrialManager() {
        this.link = Platform.getAppProperty(10);
        this.enabled = this.link != null;
        this.canLink = !NO_URL_MARKER.equals(this.link);
        String v = Platform.getAppProperty(11);
        if (v != null) {
            // Seconds become milliseconds: "300" gives 300000.
            this.timeLimit = Integer.parseInt(v) * 1000;
        }
        v = Platform.getAppProperty(12);
        if (v != null) {
            this.maxLaunches = Integer.parseInt(v);
            // A limit of 0 skips counting. The count is increased and saved before comparing, so
            // with a limit of 3 the fourth launch reaches 4 and starts in state 1.
            if (this.maxLaunches != 0) {
                byte[] data = Platform.loadRecord(RECORD_COUNT);
                if (data != null) {
                    this.launchCount = data[0];
                } else {
                    data = new byte[1];
                }
                ++this.launchCount;
                data[0] = (byte) this.launchCount;
                Platform.saveRecord(RECORD_COUNT, data, 1);
                if (this.launchCount > this.maxLaunches) {
                    this.state = 1;
                }
            }
        }
    }

    public boolean handleKey(int key) {
        if (!this.enabled) {
            return false;
        }
        // Key 2 unpauses and goes back to state 1 or 0 by the launch limit; key 4 stops the timer
        // and selects state 2. Both are consumed; other keys return false.
        if (key == 2) {
            Platform.setPaused(false);
            if (this.launchCount > this.maxLaunches) {
                this.state = 1;
            } else {
                this.state = 0;
            }
            return true;
        }
        if (key == 4) {
            this.counting = false;
            this.state = 2;
            return true;
        }
        return false;
    }

    public int processInput(int key) {
        if (!this.enabled) {
            return 2;
        }
        // After a finish every call returns 0.
        if (this.finished) {
            return 0;
        }
        int action = 0;
        if (this.forms == null) {
            this.buildForms();
        }
        // A form is shown on the call after state selects it: the first call only switches to it
        // and calls onShow, and later calls pass keys to update.
        if (this.activeForm != null && this.activeForm == this.forms[this.state]) {
            int[] rv = this.activeForm.update(key);
            if (rv != null) {
                // The result codes match the key codes buildForms gives the panels: 1 and 5 resume
                // the timer, 24 opens the link, 6 ends the application.
                if (rv[1] == 1) {
                    this.counting = true;
                    action = 4;
                } else if (rv[1] == 24) {
                    AppHost.openUrl(this.link);
                    this.finished = true;
                } else if (rv[1] == 5) {
                    this.counting = true;
                    action = 4;
                } else if (rv[1] == 6) {
                    this.finished = true;
                }
            }
        } else {
            this.activeForm = this.forms[this.state];
            this.activeForm.onShow();
        }
        // Forms are dropped so the next call rebuilds them with current text, and state returns to
        // 0.
        if (action != 0) {
            this.state = 0;
            Platform.resetInput();
            this.activeForm = null;
            this.forms = null;
        }
        if (this.finished) {
            // Any exception from destroyApp is ignored.
            try {
                AppHost.getInstance().destroyApp(false);
            } catch (Exception ex) {
            }
        }
        return action;
    }

    public void paint(Graphics g) {
        if (!this.enabled) {
            return;
        }
        if (this.activeForm != null) {
            this.activeForm.paintAll(g);
        }
    }

    public void pointerPressed(int x, int y) {
        if (!this.enabled || this.finished) {
            return;
        }
        if (this.activeForm != null) {
            this.activeForm.handleKey(x, y);
        }
    }

    public void run() {
    }

    public void buildForms() {
        String msg = Platform.getText(261);
        String status;
        if (this.maxLaunches > 0) {
            // Remaining launches include the current one: limit 5 and count 3 show 3. Parts are
            // joined with the two-character sequence backslash-n.
            msg = msg + "\\n" + Platform.format(Platform.getText(262), new String[]{"" + (this.maxLaunches - this.launchCount + 1)});
            status = this.launchCount > this.maxLaunches ? Platform.getText(263) : Platform.getText(264);
        } else {
            status = Platform.getText(264);
        }
        String linkMsg;
        String str;
        if (this.canLink) {
            // Entry 24 is registered only when a link can be offered, matching the key 24 added to
            // panels 1 and 2.
            Platform.registerEntry(24, 265, null, 0);
            linkMsg = status + "\\n" + Platform.getText(266);
            str = Platform.getText(267);
        } else {
            str = Platform.getText(268);
            linkMsg = status + "\\n" + str;
        }
        this.forms = new MenuPanel[3];
        int titleStyle = 0;
        String title = Platform.getText(269);
        this.forms[0] = DCChest.instance.createPanel();
        this.forms[0].init(1, 2, titleStyle);
        this.forms[0].setTitle(title, null, 1);
        this.forms[0].setItem(1, 1, msg, null, 0);
        this.forms[0].setKeyCode(1, 0);
        this.forms[0].setAnchor(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
        this.forms[1] = DCChest.instance.createPanel();
        this.forms[1].init(1, 2, titleStyle);
        this.forms[1].setTitle(title, null, 1);
        this.forms[1].setItem(1, 1, linkMsg, null, 0);
        if (this.canLink) {
            this.forms[1].setKeyCode(24, 0);
        }
        this.forms[1].setKeyCode(6, 1);
        this.forms[1].setAnchor(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
        this.forms[2] = DCChest.instance.createPanel();
        this.forms[2].init(1, 2, titleStyle);
        this.forms[2].setTitle(title, null, 1);
        this.forms[2].setItem(1, 1, str, null, 0);
        if (this.canLink) {
            this.forms[2].setKeyCode(24, 0);
        }
        // Past the launch limit panel 2 offers 6, which ends the application; otherwise it offers
        // 5, which resumes play.
        if (this.launchCount > this.maxLaunches) {
            this.forms[2].setKeyCode(6, 1);
        } else {
            this.forms[2].setKeyCode(5, 1);
        }
        this.forms[2].setAnchor(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
    }

    public void tick(int delta) {
        // Time adds up only while counting and with a non-zero limit; passing the limit selects
        // state 1 and asks the host for state 5.
        if (this.counting && this.timeLimit != 0) {
            this.timeElapsed += delta;
            if (this.timeElapsed > this.timeLimit) {
                this.state = 1;
                this.counting = false;
                AppHost.getInstance().setState(5);
            }
        }
    }

    public String getTitle() {
        if (!this.enabled) {
            return null;
        }
        return Platform.getText(41);
    }

    /**
     * 4 when the trial is active, 2 otherwise.
     */
    public int getKind() {
        return this.enabled ? 4 : 2;
    }
}
