/*
 * Draws and drives the menu on the shared canvas. showPage picks a page, puts the canvas in state
 * 13 and makes it current, and from then on GameCanvas forwards paint and keyPressed here. Page 3
 * shows the current score, with soft keys that open the QQ form or go back. Any other page lists
 * three items chosen with up and down and taken with the left soft key or fire. The first item
 * resets the level and switches the canvas to play.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game's menu, drawn on the canvas in state 13: page 0 is the first screen and page 3 the QQ
 * score page.
 */
public final class MenuScreen
{
  private static final String[] items = { "开始游戏", "QQ积分榜", "退出" };
  private final GameCanvas canvas;
  private final Display display;
  /**
   * Only 3 is handled apart; any other value draws the item list.
   */
  private int page = 0;
  private int selectedItem = 0;

  public MenuScreen(GameCanvas canvas, Display display)
  {
    this.canvas = canvas;
    this.display = display;
  }

  public void showPage(int page)
  {
    this.page = page;
    GameCanvas.setState(13);
    // Needed because this is also reached from the QQ form, which would otherwise stay on screen.
    display.setCurrent(canvas);
  }

  void paint(Graphics g)
  {
    if (page == 3)
    {
      g.drawString("QQ游戏积分榜", 120, 2, Graphics.TOP | Graphics.HCENTER);
      g.drawString("本次积分: " + ShopController.score, 120, 130, Graphics.TOP | Graphics.HCENTER);
      g.drawString("免费上传", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
      return;
    }
    for (int i = 0; i < items.length; i++)
    {
      g.setColor(i == selectedItem ? 16711680 : 16777215);
      // Items sit two line heights apart from y 100: with a line height of 20 they land at 100,
      // 140 and 180.
      g.drawString(items[i], 120, 100 + i * 2 * TextUtil.lineHeight, Graphics.TOP | Graphics.HCENTER);
    }
    g.setColor(16777215);
    g.drawString("确定", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
  }

  void keyPressed(int keyCode)
  {
    if (page == 3)
    {
      if (keyCode == -6) {
        display.setCurrent(new QqInputForm(this));
      } else if (keyCode == -7) {
        showPage(0);
      }
    }
    else if ((keyCode == -1) || (keyCode == Canvas.KEY_NUM2))
    {
      // Clamped, with no wrap-around: two UP presses reach item 0 from any of the three items.
      selectedItem = Math.max(selectedItem - 1, 0);
    }
    else if ((keyCode == -2) || (keyCode == Canvas.KEY_NUM8))
    {
      selectedItem = Math.min(selectedItem + 1, items.length - 1);
    }
    else if ((keyCode == -6) || (canvas.getGameAction(keyCode) == Canvas.FIRE))
    {
      if (selectedItem == 0) {
        startGame();
      } else if (selectedItem == 1) {
        showPage(3);
      } else {
        canvas.midlet.exitGame();
      }
    }
  }

  /** A new run from the level's start, played in game mode 1. */
  private static void startGame()
  {
    // The resets run before state 11 is set, so the frame thread never advances a run that still
    // holds the old position or score. resumed makes its next frame call startScroll(0) once.
    GameCanvas.resetLevel();
    GameCanvas.clearLevelData();
    GameCanvas.resetPlayer();
    GameCanvas.resetHud();
    GameCanvas.gameMode = 1;
    GameCanvas.currentMode = GameCanvas.gameMode;
    GameCanvas.resumed = true;
    GameCanvas.setState(11);
    if (GameCanvas.soundEnabled && GameCanvas.musicEnabled) {
      GameCanvas.playMusic(true);
    }
  }
}
