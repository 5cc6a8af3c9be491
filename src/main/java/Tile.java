/*
 * Models one cell-bound object on an isometric tile grid, whose behaviour is chosen by the integer
 * kind set at construction. Every method switches on that kind. initSprites loads and starts the
 * kind's animations, update advances them per frame and moves state along the target chain, paint
 * draws them, interact reacts to input, and releaseSprites frees them. All tiles share the static
 * game context, which must be assigned before any instance method runs. Kinds 2, 3, 8, 9 and 10
 * read target during initSprites, so target must be linked before it is called.
 */
import javax.microedition.lcdui.Graphics;

public class Tile
{
  /**
   * Shared by every tile for grid size, terrain lookup, camera origin, turn state and focus
   * handling.
   */
  static GameContext game;
  int        kind;
  int        group;
  byte       terrain;
  /**
   * Row-major grid index (col = cell % columns, row = cell / columns); update sets it to -1 once
   * an armed kind 1 tile finishes its animation.
   */
  int        cell;
  /**
   * Next tile in a chain; move tiles (kinds 2 and 3) walk along target.target as each hop
   * finishes.
   */
  Tile       target;
  boolean    occupied;
  private int        neighborCount;
  private Tile[]     neighbors;
  public boolean     selected;
  public int         rank;
  /**
   * Sequencing counter: a moving tile only starts a hop when its target's moveCount equals its
   * own.
   */
  public int         moveCount;
  public boolean linked;
  Sprite bodySprite;
  boolean   armed;
  int        index;
  boolean   triggered;
  Sprite     moveSprite;
  Sprite     effectSprite;
  boolean    started;
  boolean    arrived;
  boolean    flagged;
  boolean    interactive;
  int pixelX;
  int pixelY;
  /**
   * Static, so only the most recent kind 4 or 5 confirmation is kept across all tiles.
   */
  static Tile   pendingTarget;
  Sprite     pathSprite;
  Sprite[]   cornerSprites;
  Sprite     markerSprite;

  public Tile(int kind)
  {
    this.kind = kind;
    this.cornerSprites = new Sprite[4];
    for (int i = 0; i < this.cornerSprites.length; i++) {
      this.cornerSprites[i] = null;
    }

    this.rank = 0;
    this.moveCount = 0;
  }

  public void initSprites()
  {
    switch (this.kind)
    {
    case 9:
      // The one-shot animation is run forward by 1000 ms straight after play, before the tile is
      // first drawn.
      this.effectSprite = new Sprite(ResourceLoader.loadSprites(new int[] { 393618, 393617 }, true), true);
      this.effectSprite.play(0, 1, false);
      this.effectSprite.advance(1000);
      this.occupied = false;
      // Kind 9 inherits its rank from the target, while kind 10 below pushes its own rank and
      // group onto the target.
      this.rank = this.target.rank;
      break;
    case 8:
    case 10:
      this.effectSprite = new Sprite(ResourceLoader.loadSprites(new int[] { 393488, 393616 }, true), true);
      this.effectSprite.play(1, 1, false);
      this.effectSprite.advance(1000);
      if (this.kind == 10) {
        this.target.rank = this.rank;
        this.target.group = this.group;
      }
      break;
    case 6:
      for (int i = 0; i < this.cornerSprites.length; i++) {
        // Each group owns four consecutive codes, one per corner; e.g. group 2 reads
        // tileCodes[8..11]. Codes with no case leave that corner null, and later loops skip it.
        switch (game.tileCodes[(4 * this.group + i)])
        {
        case 25:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393492 }, true), true);
          break;
        case 26:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393493 }, true), true);
          break;
        case 27:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393498 }, true), true);
          break;
        case 28:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393494 }, true), true);
          break;
        case 29:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393496 }, true), true);
          break;
        case 30:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393495 }, true), true);
          break;
        case 31:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393499 }, true), true);
          break;
        case 32:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393497 }, true), true);
          break;
        case 37:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393489 }, true), true);
          break;
        case 38:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393490 }, true), true);
          break;
        case 39:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 393491 }, true), true);
          break;
        case 44:
          this.cornerSprites[i] = new Sprite(ResourceLoader.loadSprites(new int[] { 458850 }, true), true);
        }
      }
      for (int i = 0; i < this.cornerSprites.length; i++) {
        if (this.cornerSprites[i] != null) {
          this.cornerSprites[i].play(0, -1, true);
        }
      }
      break;
    case 1:
      this.bodySprite = new Sprite(ResourceLoader.loadSprites(new int[] { 393476, 393477 }, true), true);
      this.bodySprite.play(0, -1, true);
      break;
    case 2:
    case 3:
      this.started = false;
      int col = this.cell % game.columns;
      int row = this.cell / game.columns;
      int sprId = 393485;
      // Checks left/right first, then up/down, so a tile that ends both a horizontal and a
      // vertical run gets the horizontal end sprite. An end sprite is used only when the neighbour
      // beyond the run's end is not of kind 10; otherwise the default multi-frame sprite stays.
      if ((game.terrainAt(col - 1, row) != this.terrain) && (game.terrainAt(col + 1, row) == this.terrain)) {
        if (GameContext.kindOf(game.terrainAt(col - 1, row)) != 10) {
          sprId = 393481;
          this.linked = true;
        }
      } else if ((game.terrainAt(col + 1, row) != this.terrain) && (game.terrainAt(col - 1, row) == this.terrain)) {
        int k = GameContext.kindOf(game.terrainAt(col + 1, row));
        if (k != 10) {
          if (k == 0) {
            sprId = 393481;
          } else {
            sprId = 393482;
          }
          this.linked = true;
        }
      } else if ((game.terrainAt(col, row - 1) != this.terrain) && (game.terrainAt(col, row + 1) == this.terrain)) {
        if (GameContext.kindOf(game.terrainAt(col, row - 1)) != 10) {
          sprId = 393484;
          this.linked = true;
        }
        // A vertical run end flags the target even when the neighbour's kind is 10 and no end
        // sprite is chosen.
        this.target.flagged = true;
      } else if ((game.terrainAt(col, row + 1) != this.terrain) && (game.terrainAt(col, row - 1) == this.terrain)) {
        if (GameContext.kindOf(game.terrainAt(col, row + 1)) != 10) {
          sprId = 393483;
          this.linked = true;
        }
        this.target.flagged = true;
      }
      // Only the default sprite has several frames; update uses frameCount() > 1 to tell animated
      // movers from the single-frame end pieces.
      if (sprId == 393485) {
        if (this.kind == 3)
          this.moveSprite = new Sprite(ResourceLoader.loadSprites(new int[] { 393485, 393647, 393646 }, true), true);
        else {
          this.moveSprite = new Sprite(ResourceLoader.loadSprites(new int[] { 393485, 393615 }, true), true);
        }
      }
      else
      {
        this.moveSprite = new Sprite(ResourceLoader.loadSprites(new int[] { sprId }, true), true);
      }
      this.moveSprite.play(0, 0, false);
      // For kind 3, the flag is passed one more link down the chain.
      if ((this.kind == 3) && (this.target.flagged)) {
        this.target.target.flagged = this.target.flagged;
      }
      break;
    case 7:
      this.markerSprite = new Sprite(ResourceLoader.loadSprite(393608, true), true);
      if (this.markerSprite != null)
        this.markerSprite.play(0, -1, true);
      break;
    case 4:
      this.interactive = true;
      col = this.cell % game.columns;
      row = this.cell / game.columns;
      // Isometric projection: each column moves 29 px right and 10 px down, and each row 16 px
      // left and 16 px down. E.g. col 3, row 2 gives (87 - 32, 30 + 32) = (55, 62).
      this.pixelX = (col * 29 + row * -16);
      this.pixelY = (col * 10 + row * 16);
      this.pathSprite = new Sprite(ResourceLoader.loadSprites(new int[] { 393479, 393480 }, true), true);
      this.pathSprite.play(0, -1, true);
      break;
    case 5:
      this.interactive = false;
    }
  }

  public void releaseSprites()
  {
    switch (this.kind)
    {
    case 1:
      if (this.bodySprite != null) {
        this.bodySprite.release();
        this.bodySprite = null;
      }
      break;
    case 8:
    case 9:
    case 10:
      if (this.effectSprite != null) {
        this.effectSprite.release();
        this.effectSprite = null;
      }
      break;
    case 6:
      if (this.cornerSprites != null) {
        for (int i = 0; i < this.cornerSprites.length; i++) {
          if (this.cornerSprites[i] != null) {
            this.cornerSprites[i].release();
            this.cornerSprites[i] = null;
          }
        }
        // Dropping the array as well means a later initSprites leaves kind 6 with no array to
        // fill.
        this.cornerSprites = null;
      }
      break;
    case 4:
      if (this.pathSprite != null) {
        this.pathSprite.release();
        this.pathSprite = null;
      }
      break;
    case 7:
      if (this.markerSprite != null) {
        this.markerSprite.release();
        this.markerSprite = null;
      }
      break;
    case 2:
    case 3:
      if (this.moveSprite != null) {
        this.moveSprite.release();
        this.moveSprite = null;
      }
      break;
    }
  }

  public void update(int deltaMs)
  {
    switch (this.kind)
    {
    case 8:
    case 9:
    case 10:
      this.effectSprite.advance(deltaMs);
      break;
    case 6:
      for (int i = 0; i < this.cornerSprites.length; i++) {
        if (this.cornerSprites[i] != null)
          this.cornerSprites[i].advance(deltaMs);
      }
      break;
    case 1:
      this.bodySprite.advance(deltaMs);
      // Once the one-shot started by interact finishes, the tile counts as occupied and is no
      // longer drawn, and its cell is cleared to -1.
      if ((this.armed) && (this.bodySprite.isFinished())) {
        this.armed = false;
        this.occupied = true;
        this.cell = -1;
      }
      break;
    case 7:
      if (this.markerSprite != null)
        this.markerSprite.advance(deltaMs);
      break;
    case 2:
    case 3:
      boolean isMulti = this.moveSprite.frameCount() > 1;
      if (isMulti) {
        // A hop starts only once: the target is occupied, a turn is active and both counters
        // match. Animation 1 is used unless the target is kind 8 or 10.
        if ((!this.started) && (this.target.occupied) && (game.turnActive) && (this.target.moveCount == this.moveCount)) {
          this.started = true;
          if ((this.target.kind != 8) && (this.target.kind != 10))
          {
            this.moveSprite.play(1, 1, true);
          }
          else
          {
            this.moveSprite.play(0, 1, true);
          }
        }
      }
      else {
        // Single-frame end pieces never animate. Instead they bump matching counters on the target
        // and on its target, which lets waiting movers on those tiles start.
        if ((this.target.target != null) && (this.target.target.moveCount == this.moveCount)) {
          this.target.target.moveCount += 1;
        }
        if (this.target.moveCount == this.moveCount) {
          this.target.moveCount += 1;
        }

      }

      if ((this.target.occupied) && (this.started) && (game.turnActive)) {
        if (isMulti) {
          if (this.moveSprite.isFinished()) {
            if ((this.kind == 3) && (this.moveSprite.mode() == 0)) {
              this.moveSprite.play(2, -1, true);
              this.moveSprite.setCounter(this.target.moveCount);
            }
            // Rank sets after how many counted steps the hop marks arrival: rank 5 gives 3, rank 3
            // gives 1. Rank 2 would give 0, which is raised to 1.
            int threshold = this.target.rank - 2;
            if (threshold == 0) threshold = 1;
            // Moves on to the next link unless the chain ends or the next tile is kind 10.
            // Clearing started makes the start test above wait again for the new target's counter.
            if ((this.target.target != null) && (this.target.target.kind != 10)) {
              Tile old = this.target;
              this.target = this.target.target;
              this.started = false;
              if (this.moveCount == threshold) {
                old.arrived = true;
                // On reaching the threshold, the old target is marked arrived and the new one is
                // reset to unoccupied and not arrived, with its effect animation replayed.
                this.target.occupied = false;
                this.target.arrived = false;
                if (this.target.effectSprite != null)
                  this.target.effectSprite.play(1, 1, true);
              }
            }
            else {
              if (this.moveCount == threshold) this.target.arrived = true;
              this.started = false;
            }
          } else {
            int prevFrame = this.moveSprite.frame();
            this.moveSprite.advance(deltaMs);

            // Counts a step exactly once, when the animation crosses into frame 2 during this
            // advance.
            if ((prevFrame < 2) && (this.moveSprite.frame() == 2))
              this.target.moveCount += 1;
          }
        }
        else {
          if (this.target.target != null) {
            // Single-frame pieces jump straight along the chain whenever their target is occupied
            // during an active turn.
            this.target = this.target.target;
          }
        }

      }

      // While mode() reports 2, kind 3 gets an extra advance of half the frame time on top of any
      // advance above.
      if ((this.kind == 3) && (this.moveSprite.mode() == 2)) {
        this.moveSprite.advance(deltaMs / 2);
      }
      break;
    case 4:
      // Only the tile of the current group, and only in phase 3, eases toward the game's target
      // point, and the camera view then follows it.
      if ((game.phase == 3) && (game.currentGroup == this.group)) {
        this.pixelX += GameContext.ease(game.easeSpeed, 100, game.targetX - this.pixelX);
        this.pixelY += GameContext.ease(game.easeSpeed, 100, game.targetY - this.pixelY);

        game.viewX = this.pixelX;
        game.viewY = this.pixelY;
      }
      this.pathSprite.advance(deltaMs);
    }
  }

  public void paint(Graphics g)
  {
    int col = this.cell % game.columns;
    int row = this.cell / game.columns;
    // Same projection as in initSprites, shifted by the camera origin to get screen coordinates.
    int px = col * 29 - game.originX + row * -16;
    int py = col * 10 - game.originY + row * 16;

    switch (this.kind)
    {
    case 8:
    case 9:
    case 10:
      this.effectSprite.draw(g, px, py);
      break;
    case 6:
      for (int i = 0; i < this.cornerSprites.length; i++) {
        if (this.cornerSprites[i] != null)
          this.cornerSprites[i].draw(g, px, py);
      }
      break;
    case 1:
      if (!this.occupied)
        this.bodySprite.draw(g, px, py);
      break;
    case 2:
    case 3:
      this.moveSprite.draw(g, px, py);
      break;
    case 7:
      // The marker is hidden while the hero stands on the exit cell.
      if (((game.heroCol != game.exitCol) || (game.heroRow != game.exitRow)) && (this.markerSprite != null))
      {
        this.markerSprite.draw(g, px, py);
      }
      break;
    case 4:
      // Kind 4 draws at its own eased pixel position rather than at its cell, so it can be shown
      // between cells.
      this.pathSprite.draw(g, this.pixelX - game.originX, this.pixelY - game.originY);
    case 5:
    }
  }

  public byte interact(int state, boolean act)
  {
    switch (this.kind) {
    case 11:
    case 8:
    case 9:
    case 10:
      // Acts only on a confirming input and only while the tile is not yet occupied.
      if ((!act) || (this.occupied)) break;
      GameContext.inputLocked = false;
      this.moveCount = 0;
      if ((this.kind == 8) || (this.kind == 10)) {
        // Packs the zone into the upper bits and the cell into the low 16 bits, e.g. zone 2, cell
        // 37 gives 131109.
        game.linkTo(game.zoneIndex << 16 | this.cell);
        this.occupied = true;
      } else {
        game.stepTo(game.zoneIndex << 16 | this.cell);

        // Kinds 9 and 11 become occupied only if stepping left their target occupied; otherwise
        // input is locked again below.
        if (this.target.occupied) this.occupied = true;

      }

      if (this.occupied) {
        game.focusTile = this;
        game.focusPending = true;
        game.advanceRequested = true;
        if (this.effectSprite != null)
          this.effectSprite.play(0, 1, true);
      }
      else
      {
        GameContext.inputLocked = true;
      }
      break;
    case 1:
      if ((!act) || (this.triggered)) break;
      this.triggered = true;
      // Each kind 1 tile fires once, guarded by triggered. The move count shown is moveLimit -
      // movesLeft: with limit 5 and 4 left it is 1, shown as " 1"; two-digit counts are not
      // padded.
      game.movesLeft -= 1;

      if (GameContext.displayMode == 1) {
        int used = game.moveLimit - game.movesLeft;
        game.statusText = (used < 10 ? " " + used : "" + used);

        game.statusText = game.statusText + game.statusSuffix;
      }
      else {
        // Icon index is the number of moves used minus one, e.g. limit 5 and 4 left selects icon
        // 0.
        game.moveIcons[(game.moveLimit - game.movesLeft - 1)].play(1, 1, true);
      }

      this.armed = true;
      this.bodySprite.play(1, 1, true);
      // Records which cell was used in this tile's index slot before the turn is pushed.
      game.moveHistory[this.index] = this.cell;
      game.moveDirty = true;
      game.pushTurn(1);
      break;
    case 7:
      break;
    case 4:
    case 5:
      // Input is accepted only when state is 0 and the tile is interactive, and only while the
      // focused tile is not already selected.
      boolean found = (state == 0) && (this.interactive);
      Tile ready;
      if (found) {
        if ((game.focusTile != null) && (game.focusTile.selected))
          found = false;
        else if (act)
        {
          // A confirming press prefers a linked move tile on the path to the target. If one
          // exists, its target becomes the selected focus and the press is not treated as a direct
          // move.
          ready = findReadyNeighbor();
          if (ready != null) {
            found = false;
            game.focusPending = true;
            game.focusTile = ready.target;
            game.focusTile.selected = true;
          }
        }
      }
      if (found && act) {
        GameContext.inputLocked = false;
        pendingTarget = this.target;
        if (this.kind == 4) {
          game.recordMove(game.zoneIndex << 16 | this.cell);
        }
      }

      // Returns 3 for interactive tiles and 0 otherwise, whether or not anything was triggered.
      return (byte)(this.interactive ? 3 : 0);
    case 2:
    case 3:
      if ((act) && (this.kind == 3)) {
        if (this.linked) {
          // Linked kind 3 tiles fill firstLink first, and every later one overwrites secondLink.
          if (game.firstLink == null)
            game.firstLink = this;
          else {
            game.secondLink = this;
          }
        }
        game.lastMove = this;
      }
      game.stepDone = true;
      game.flaggedAhead = this.target.flagged;
      return getLinkState();
    case 6:
    }
    // Kinds 6, 7 and unknown kinds, plus the early breaks above, report the tile's terrain byte.
    return this.terrain;
  }

  public byte getLinkState()
  {
    if (this.kind == 2) {
      // Returns 3 when the target is occupied, but for a kind 9 target (or kind 11 for a kind 3
      // tile) it returns 3 when that target is not occupied; otherwise 0.
      return (byte)((((this.target.kind != 9) && (this.target.occupied)) || ((this.target.kind == 9) && (!this.target.occupied))) ? 3 : 0);
    }

    return (byte)((((this.target.kind != 11) && (this.target.occupied)) || ((this.target.kind == 11) && (!this.target.occupied))) ? 3 : 0);
  }

  public boolean isEffect()
  {
    // Kinds 8 to 11 inclusive.
    return (this.kind >= 8) && (this.kind <= 11);
  }

  public boolean isMoveKind() {
    return (this.kind == 2) || (this.kind == 3);
  }

  public boolean isLinkedMove() {
    return (isMoveKind()) && (getLinkState() == 3);
  }

  public Tile findReadyNeighbor()
  {
    int i = 0;
    // Linear scan for the first neighbour that is a move tile reporting link state 3. If
    // computeNeighbors has not run, neighborCount is 0, so null is returned without touching the
    // array.
    while ((i < this.neighborCount) && (!this.neighbors[i].isLinkedMove())) {
      i++;
    }
    if (i == this.neighborCount) return null;
    return this.neighbors[i];
  }

  // Steps from this tile towards its target in screen space and collects the move tiles crossed on the way.
  public void computeNeighbors()
  {
    int startCol = this.cell % game.columns;
    int startRow = this.cell / game.columns;

    int sx = startCol * 29 + startRow * -16;
    int sy = startCol * 10 + startRow * 16;

    int targetCol = this.target.cell % game.columns;
    int targetRow = this.target.cell / game.columns;

    int tx = targetCol * 29 + targetRow * -16;
    int ty = targetCol * 10 + targetRow * 16;

    this.neighborCount = 0;
    // Holds at most 10 tiles; the loop below stops once it is full, after 100 steps, or on
    // reaching the target cell.
    this.neighbors = new Tile[10];

    int prevCol = sx;
    int prevRow = sy;

    boolean done = false;
    int t = 0;

    while ((t < 100) && (!done) && (this.neighborCount < 10)) {
      sx += GameContext.ease(t, 100, tx - sx);
      sy += GameContext.ease(t, 100, ty - sy);

      // Inverts the projection: sy*29 - sx*10 = 624*row, e.g. col 3, row 2 gives 62*29 - 55*10 =
      // 1248 = 624*2. When start and target share a row or column, that value is reused, so
      // rounding cannot drift off the line.
      int curRow = startRow == targetRow ? startRow : (sy * 29 - sx * 10) / 624;

      int curCol = startCol == targetCol ? startCol : ((sx - curRow * -16) / 29);

      // A tile is recorded only when the walk enters a different cell, and only if that tile is of
      // kind 2 or 3.
      if ((prevCol != curCol) || (prevRow != curRow)) {
        Tile t2 = game.tileAt(curCol, curRow);
        if ((t2 != null) && (t2.isMoveKind())) {
          this.neighbors[this.neighborCount] = t2;
          this.neighborCount += 1;
        }
        prevCol = curCol;
        prevRow = curRow;
      }

      if ((curCol == targetCol) && (curRow == targetRow)) {
        done = true;
      }

      t++;
    }
  }
}
