import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's canvas: it draws each state's screen and hands keys to ShopController and the menu.
 * The level itself (art, obstacles, flight, skills) is not in these sources: the run here is a
 * plain stand-in, in which each frame in play moves the runner on and scores, and every FALL_STEPS
 * steps the runner falls.
 */
public final class GameCanvas extends Canvas implements Runnable
{
  public static GameCanvas instance;
  public static Display display;
  /** 13 menu, 11 playing, 1 paused run, 200 shop, 201 prompt, 302 sending, 300 success, 301 failure. */
  public static int state = 13;
  /**
   * Set by startGame; the next frame in play clears it and calls startScroll(0) once.
   */
  public static boolean resumed = false;
  public static String hudText = "";
  public static int currentMode = 0;
  public static int gameMode = 0;
  public static boolean soundEnabled = true;
  public static boolean musicEnabled = true;
  public static int mapPosition = 0;
  static final int FALL_STEPS = 300;
  /** What a bought prompt promises, by screenState: score and revives (the free revive spends one). */
  private static final int[] BONUS_SCORE = { 0, 8000, 10000, 8000, 15000, 0, 0 };
  /**
   * Indexed like BONUS_SCORE but checked only against that array's length, so both arrays must
   * keep the same length.
   */
  private static final int[] BONUS_REVIVES = { 0, 1, 0, 0, 2, 0, -1 };
  private static Player music;
  final TheMidlet midlet;
  private Thread frames;

  public GameCanvas(TheMidlet midlet, Display display)
  {
    this.midlet = midlet;
    GameCanvas.display = display;
    setFullScreenMode(true);
  }

  public void start()
  {
    display.setCurrent(this);
    // Only one frame thread runs; calling start while one runs just shows the canvas again.
    if (frames == null)
    {
      frames = new Thread(this);
      frames.start();
    }
  }

  public void pause()
  {
    // Clearing frames ends run's loop after its current sleep; a later start makes a new thread,
    // and the old one exits because it no longer matches.
    frames = null;
    playMusic(false);
  }

  public void run()
  {
    while (frames == Thread.currentThread())
    {
      if (state == 11)
      {
        if (resumed)
        {
          resumed = false;
          ShopController.startScroll(0);
        }
        // Each 50 ms frame adds 1 to the distance and 10 to the score, so the runner falls at 300,
        // 600 and so on, every 15 seconds.
        mapPosition += 1;
        ShopController.score += 10;
        if (mapPosition % FALL_STEPS == 0) {
          ShopController.offerRevive();
        }
      }
      repaint();
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {}
    }
  }

  public static void setState(int newState)
  {
    state = newState;
  }

  protected void paint(Graphics g)
  {
    // Fixed positions assume a 240 by 320 screen: 120 is the centre, and 238 and 318 are the right
    // and bottom edges.
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setFont(TextUtil.font);
    g.setColor(16777215);
    if (state == 13) {
      TheMidlet.menu.paint(g);
    } else if (state == 200) {
      ShopController.drawShop(g);
    } else if (state == 201)
    {
      g.drawString(ShopController.message, 120, 2, Graphics.TOP | Graphics.HCENTER);
      int y = 30;
      // Lines are drawn from lineOffset while each one ends above y 300, clear of the soft key
      // labels.
      for (int i = TextUtil.lineOffset; (i < TextUtil.lines.size()) && (y + TextUtil.lineHeight < 300); i++)
      {
        g.drawString((String)TextUtil.lines.elementAt(i), 0, y, Graphics.TOP | Graphics.LEFT);
        y += TextUtil.lineHeight;
      }
      g.drawString("确定", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }
    else if (state == 302) {
      g.drawString("正在发送...", 120, 150, Graphics.TOP | Graphics.HCENTER);
    } else if ((state == 300) || (state == 301))
    {
      // A score upload (pendingState 401) reads as an upload; anything else reads as a purchase.
      String what = ShopController.pendingState == 401 ? "上传" : "购买";
      g.drawString(what + (state == 300 ? "成功" : "失败"), 120, 130, Graphics.TOP | Graphics.HCENTER);
      g.drawString("按左软键继续", 120, 160, Graphics.TOP | Graphics.HCENTER);
      g.drawString("确定", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
    }
    else
    {
      g.drawString(hudText, 2, 2, Graphics.TOP | Graphics.LEFT);
      g.drawString("距离 " + mapPosition + "  分数 " + ShopController.score, 2, 2 + TextUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
      g.drawString("复活次数 " + ShopController.reviveCount, 2, 2 + 2 * TextUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
      if (state == 1) {
        g.drawString("暂停, 按任意键继续", 120, 150, Graphics.TOP | Graphics.HCENTER);
      } else if (ShopController.showing) {
        ShopController.drawScroll(g);
      }
      g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  protected void keyPressed(int keyCode)
  {
    // ShopController sees every key first; a key it takes never reaches the menu or the run.
    if (ShopController.handleKeyEvent(state, keyCode)) {
      return;
    }
    if (state == 13) {
      TheMidlet.menu.keyPressed(keyCode);
    } else if (state == 1) {
      setState(11);
    } else if ((state == 11) && (keyCode == KEY_NUM7)) {
      setState(200);
    } else if ((state == 11) && (keyCode == -7)) {
      TheMidlet.menu.showPage(0);
    }
  }

  /** The runner back at the level's start. */
  public static void resetPlayer()
  {
    mapPosition = 0;
  }

  /** The HUD's counts from zero. */
  public static void resetHud()
  {
    ShopController.score = 0;
  }

  /** No level running, scrolled back to its start. */
  public static void resetLevel()
  {
    currentMode = 0;
    mapPosition = 0;
  }

  /** The level's notices and tip banner cleared. */
  public static void clearLevelData()
  {
    hudText = "";
    ShopController.showing = false;
  }

  public static void playMusic(boolean on)
  {
    try
    {
      if (music == null)
      {
        // The player is made once and loops without end; any failure, such as a missing
        // /music.mid, is swallowed and the game stays silent.
        music = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/music.mid"), "audio/midi");
        music.setLoopCount(-1);
      }
      if (on) {
        music.start();
      } else {
        music.stop();
      }
    }
    catch (Exception e) {}
  }

  /**
   * Called after each send and for the free revive: on success marks a bought item and gives what
   * its prompt promised, then the success page; on failure the failure page.
   */
  public static void onPurchaseResult(boolean ok, boolean purchase)
  {
    int bought = ShopController.screenState;
    // Score uploads give nothing, and a screenState past the tables is ignored.
    if (ok && (ShopController.pendingState != 401) && (bought < BONUS_SCORE.length))
    {
      // Only screenStates 1 to 3 are shop items: 3 marks purchased[2] and adds 8000.
      if ((bought >= 1) && (bought <= 3)) {
        ShopController.purchased[(bought - 1)] = true;
      }
      ShopController.score += BONUS_SCORE[bought];
      // For the free revive (6) this subtracts one, so 1 revive becomes 0.
      ShopController.reviveCount += BONUS_REVIVES[bought];
    }
    // The result page follows whether or not a bonus was given.
    setState(ok ? 300 : 301);
  }
}
