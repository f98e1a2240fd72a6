/*
 * Starts the MIDlet once in the headless emulator and drives it by calling the canvas's keyPressed
 * directly. Form commands go through the emulator's display access. Since frames and SMS sends run
 * on other threads, the helpers poll the static GameCanvas.state with bounded sleeps. All tests
 * share that static state, so some of them put flags or the state back before they end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet started in MicroEmulator's Headless host with the JAD, played through its keys. */
public class TheMidletTest
{
  /**
   * The key codes that GameCanvas, MenuScreen and ShopController compare against.
   */
  static final int UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  static GameCanvas canvas;
  static int firstState;
  static Displayable firstScreen;

  @BeforeClass
  public static void start() throws Exception
  {
    Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "TheMidlet.jad", "TheMidlet" });
    canvas = TheMidlet.canvas;
    // Waits up to 100 × 50 ms for the canvas to become current. The first state and screen are
    // saved before any test can change them.
    for (int i = 0; (i < 100) && (GameCanvas.display.getCurrent() != canvas); i++) {
      Thread.sleep(50);
    }
    firstState = GameCanvas.state;
    firstScreen = GameCanvas.display.getCurrent();
  }

  /** Presses the keys on the canvas, then waits while an SMS is being sent. */
  static void press(int... keys) throws InterruptedException
  {
    for (int key : keys) {
      canvas.keyPressed(key);
    }
    // With no keys given, this only waits out state 302, so callers see the 300 or 301 result and
    // not the sending page.
    for (int i = 0; (i < 100) && (GameCanvas.state == 302); i++) {
      Thread.sleep(50);
    }
  }

  /** What the display shows once its queued changes are done. */
  static Displayable shown() throws InterruptedException
  {
    // setCurrent may take effect later, so a fixed pause comes before reading the display.
    Thread.sleep(300);
    return GameCanvas.display.getCurrent();
  }

  /** Chooses the command on the form as the host's soft key does, through the form's own listener. */
  static void choose(Command command, Displayable form) throws InterruptedException
  {
    MIDletBridge.getMIDletAccess(canvas.midlet).getDisplayAccess().commandAction(command, form);
    press();
  }

  static void waitForState(int state) throws InterruptedException
  {
    for (int i = 0; (i < 100) && (GameCanvas.state != state); i++) {
      Thread.sleep(50);
    }
    // Fails with the last state seen once the 5 s wait runs out.
    assertEquals(state, GameCanvas.state);
  }

  @Test
  public void startsOnTheMenuWithThePurchaseTextFromTheJad()
  {
    assertEquals(13, firstState);
    assertSame(canvas, firstScreen);
    assertEquals("10660001", TheMidlet.session.getSmsNumber());
    assertEquals("DG2 700123 4501 Z600 350000000000001 460000000000001 01 8800 0 03 01 Z600",
        TheMidlet.session.getSmsContent());
  }

  @Test
  public void scoreSignIsMadeOfTheMd5OfThePayload() throws Exception
  {
    TheMidlet.session.setMode("100138");
    TheMidlet.session.setChannel("4200");
    TheMidlet.session.computeSign();
    String payload = "700123 4501 100138 4200";
    // Builds the expected MD5 with no help from the app. %032x keeps leading zeros, and the
    // content expected holds only the first two and last two hex digits.
    String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(payload.getBytes())));
    assertEquals("10660002", TheMidlet.session.getResultNumber());
    assertEquals("JF " + payload + " " + md5.substring(0, 2) + md5.substring(30) + "#Z600",
        TheMidlet.session.getResultContent());
  }

  @Test
  public void promptFitsItsLinesToTheScreenAndScrolls() throws Exception
  {
    GameCanvas.setState(200);
    // From the shop, these keys land on item 1. Its prompt lines must rebuild shopItems[1][2] once
    // its newlines are dropped, so wrapping may lose no characters.
    press(UP, UP, UP, DOWN, LEFT_SOFT);
    assertEquals(201, GameCanvas.state);
    StringBuffer shown = new StringBuffer();
    for (int i = 0; i < TextUtil.lines.size(); i++)
    {
      String line = (String)TextUtil.lines.elementAt(i);
      // 240 is the width that paint lays the page out in.
      assertTrue(line, TextUtil.font.stringWidth(line) <= 240);
      shown.append(line);
    }
    assertEquals(TextUtil.replace(ShopController.shopItems[1][2], "\n", ""), shown.toString());
    int last = TextUtil.lines.size() - 1;
    // Three presses past the last line prove that lineOffset stops at the last line, and UP then
    // steps it back by one.
    for (int i = 0; i <= last + 2; i++) {
      press(DOWN);
    }
    assertEquals(last, TextUtil.lineOffset);
    press(UP);
    assertEquals(last - 1, TextUtil.lineOffset);
    press(RIGHT_SOFT);
    assertEquals(200, GameCanvas.state);
  }

  @Test
  public void failedPurchaseLeavesTheItemUnboughtAndGoesBackToTheShop() throws Exception
  {
    GameCanvas.mapPosition = 1;
    GameCanvas.setState(11);
    // KEY_NUM7 opens the shop, and the keys then pick item 2, whose send fails here. Item 2 maps
    // to purchased[1], which must stay false.
    press(Canvas.KEY_NUM7, UP, UP, UP, DOWN, DOWN, LEFT_SOFT);
    assertEquals(2, ShopController.screenState);
    press(LEFT_SOFT);
    assertEquals(301, GameCanvas.state);
    press(LEFT_SOFT);
    assertEquals(200, GameCanvas.state);
    assertFalse(ShopController.purchased[1]);
    press(RIGHT_SOFT);
    // Leaving the shop pauses the run (state 1), and any key resumes it.
    assertEquals(1, GameCanvas.state);
    press(Canvas.KEY_NUM2);
    assertEquals(11, GameCanvas.state);
  }

  @Test
  public void fallOffersAFreeReviveThenAPaidOneAndDecliningRestartsTheRun() throws Exception
  {
    ShopController.reviveCount = 1;
    // One step short of FALL_STEPS, so the next frame makes mapPosition a multiple of 300 and the
    // fall is offered. With one revive held, the free prompt (screenState 6) comes up, and its
    // last line shows the count. BONUS_REVIVES[6] is -1, so success leaves 0.
    GameCanvas.mapPosition = GameCanvas.FALL_STEPS - 1;
    GameCanvas.setState(11);
    waitForState(201);
    assertEquals(6, ShopController.screenState);
    assertEquals("1", TextUtil.lines.lastElement());
    press(LEFT_SOFT);
    assertEquals(300, GameCanvas.state);
    assertEquals(0, ShopController.reviveCount);
    press(LEFT_SOFT);
    assertEquals(1, GameCanvas.state);
    assertEquals(GameCanvas.FALL_STEPS, GameCanvas.mapPosition);

    // With no revives left, the paid prompt (4) comes up. Its failure returns to the same prompt,
    // and declining restarts the run near its start.
    ShopController.offerRevive();
    assertEquals(4, ShopController.screenState);
    press(LEFT_SOFT);
    assertEquals(301, GameCanvas.state);
    press(LEFT_SOFT);
    assertEquals(201, GameCanvas.state);
    assertEquals(4, ShopController.screenState);
    press(RIGHT_SOFT);
    assertEquals(11, GameCanvas.state);
    assertTrue(GameCanvas.mapPosition < GameCanvas.FALL_STEPS / 2);
    GameCanvas.setState(13);
  }

  @Test
  public void boughtItemIsMarkedAndGivesItsScore()
  {
    // pendingState 0 keeps this from counting as an upload (401). screenState 3 marks purchased[2]
    // and adds BONUS_SCORE[3], which is 8000.
    ShopController.pendingState = 0;
    ShopController.showPrompt(3, ShopController.shopItems[3][2]);
    int score = ShopController.score;
    GameCanvas.onPurchaseResult(true, true);
    assertTrue(ShopController.purchased[2]);
    assertEquals(score + 8000, ShopController.score);
    assertEquals(300, GameCanvas.state);
    ShopController.purchased[2] = false;
  }

  @Test
  public void menuStartsARunFromTheLevelsStart() throws Exception
  {
    TheMidlet.menu.showPage(0);
    GameCanvas.mapPosition = 50;
    // The frame thread may have moved a few steps already, so the check is below 50 and not 0.
    press(UP, UP, LEFT_SOFT);
    assertEquals(11, GameCanvas.state);
    assertTrue(GameCanvas.mapPosition < 50);
    press(RIGHT_SOFT);
    assertEquals(13, GameCanvas.state);
  }

  @Test
  public void qqPageOpensTheFormWhichUploadsTheScoreOnlyWithANumber() throws Exception
  {
    TheMidlet.menu.showPage(3);
    press(LEFT_SOFT);
    QqInputForm form = (QqInputForm)shown();
    // An empty QQ number only shows an Alert and sends nothing.
    ShopController.score = 1230;
    choose(QqInputForm.getOkCommand(form), form);
    assertEquals(0, ShopController.pendingState);
    assertTrue(shown() instanceof Alert);

    QqInputForm.getQqInput(form).setString("10001");
    choose(QqInputForm.getOkCommand(form), form);
    // The send fails here, but the content still shows the typed number and the score 1230.
    assertEquals(301, GameCanvas.state);
    assertTrue(TheMidlet.session.getResultContent().startsWith("JF 700123 4501 10001 1230 "));
    press(LEFT_SOFT);
    assertEquals(13, GameCanvas.state);
    assertEquals(0, ShopController.pendingState);
    // The left soft key on page 3 opens a new form, and Cancel returns to the canvas.
    press(LEFT_SOFT);
    form = (QqInputForm)shown();
    choose(QqInputForm.getCancelCommand(form), form);
    assertSame(canvas, shown());
  }
}
