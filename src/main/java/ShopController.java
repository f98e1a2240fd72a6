/*
 * Runs the in-game shop: it draws the item list and a scrolling hint line, routes soft-key and
 * arrow presses for the shop list, the prompt page and the result pages, and sends a billing text
 * message on a background thread. Its state lives in static fields shared with GameCanvas and
 * TextUtil, and screenState records which prompt is open so the soft keys know what to do next. A
 * confirm on the prompt page moves the canvas to state 302 and calls sendSms. The send thread
 * builds the message from TheMidlet.session and reports the outcome through
 * GameCanvas.onPurchaseResult.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ShopController
  implements Runnable
{
  /**
   * Each row holds a label, a status template that drawShop fills in, and the prompt text shown
   * when buying; row 0 is the revive counter with no prompt, and rows 1 to 3 map to purchased[0]
   * to purchased[2].
   */
  public static final String[][] shopItems = { { "复活次数", "%fuhuotimes%", "" }, { "学习飞行术", "%buy%", "可随时随地飞行,体验空中飞翔的自由与快乐.发送短信获得!需支付信息费2元,需发送1条短信,2元/条(不含通信费).\n#键飞行开关\n[成功购买后]\n[赠送大礼包]\n1.分数+8000\n2.金币+80\n3.复活次数+1\n" }, { "开启关卡", "%buy%", "后续8大关卡爽快畅玩,开启无限乐趣,发送短信获得!需支付信息费4元,需发送2条短信,2元/条(不含通信费)永久开启.\n还需发送|条\n是否发送?\n[成功购买后]\n[赠送大礼包]\n1.分数+10000\n2.金币+100\n3.能量槽+5(最大)\n4.解锁多人游戏\n" }, { "开启技能", "%buy%", "想体验极速冲击的快感吗,快购买终极技能喷气机吧,发送短信获得!需支付信息费2元,发送1条短信,2元/条(不含通信费).\n[成功购买后]\n[赠送大礼包]\n1.分数+8000\n2.金币+80\n3.紧急刹车技能\n4.穿墙技能\n5.横杆滑行技能\n" } };
  static boolean shopOpen = false;
  public static int itemCount = 0;
  public static int tickCount = 0;
  public static boolean useAltNumber = false;
  public static boolean sendEnabled = false;
  public static boolean buyAllowed = false;
  /**
   * Index into shopItems of the highlighted row, starting at row 0.
   */
  private static int selectedItem = 0;
  /**
   * Values 401 and 404 are checked before screenState on the result pages and are cleared to 0
   * once acted on.
   */
  public static int pendingState = 0;
  /**
   * Single shared instance, since the constructor is private; sendSms starts its thread on this
   * object.
   */
  public static ShopController worker = new ShopController();
  public static String message = null;
  public static boolean showing = false;
  private static int frameCount = 0;
  private static int scrollX = 0;
  private static int messageIndex = 0;
  /**
   * Which prompt is open: 1 to 3 for a shop row, 4 for a paid revive, 6 for a free revive and 7
   * for an already-bought notice; the key handler also tests 0, 5 and 8.
   */
  public static int screenState = 0;
  public static int reviveCount = 0;
  /**
   * One flag per buyable row 1 to 3 of shopItems.
   */
  public static boolean[] purchased = { false, false, false };
  public static boolean smsSent = false;
  public static boolean checked = false;
  public static int posX = 0;
  public static int posY = 0;
  public static int scale = 100;
  private boolean useBackup = false;
  public static boolean soundOn = false;
  public static boolean musicOn = false;
  public static boolean vibrate = true;
  public static boolean hasScore = false;
  public static int score = 0;
  /**
   * False while run is sending, so sendSms ignores calls until the current send finishes.
   */
  private boolean idle = true;
  /**
   * Hint lines chosen by startScroll's index; all five entries hold the same text.
   */
  private static String[] messages = { "按\"7\"键可进入商店购买物品哦;过关后可查看QQ游戏积分,并免费上传(不含通信费)最高积分! ", "按\"7\"键可进入商店购买物品哦;过关后可查看QQ游戏积分,并免费上传(不含通信费)最高积分! ", "按\"7\"键可进入商店购买物品哦;过关后可查看QQ游戏积分,并免费上传(不含通信费)最高积分! ", "按\"7\"键可进入商店购买物品哦;过关后可查看QQ游戏积分,并免费上传(不含通信费)最高积分! ", "按\"7\"键可进入商店购买物品哦;过关后可查看QQ游戏积分,并免费上传(不含通信费)最高积分! " };
  
  private ShopController() {}
  
  public static void setMessage(String text, int state)
  {
    message = text;
    screenState = state;
  }
  
  /**
   * Starts the hint at the right edge, x = 240, and shows it for up to 1000 frames.
   */
  public static void startScroll(int index)
  {
    showing = true;
    frameCount = 0;
    messageIndex = index;
    scrollX = 0;
  }
  
  public static void drawScroll(Graphics g)
  {
    // Each call is one frame that moves the text 2 pixels left, so after 1000 frames it has moved
    // 2000 pixels; then showing is cleared and both counters reset.
    if (frameCount < 1000)
    {
      frameCount += 1;
      // Red text is drawn first, then a white copy offset one pixel left and one down.
      g.setColor(16711680);
      g.drawString(messages[messageIndex], 240 - scrollX, 
        318, Graphics.BOTTOM | Graphics.LEFT);
      g.setColor(16777215);
      g.drawString(messages[messageIndex], 240 - scrollX - 
        1, 318 + 1, Graphics.BOTTOM | Graphics.LEFT);
      scrollX += 2;
    }
    else
    {
      showing = false;
      frameCount = 0;
      scrollX = 0;
    }
  }
  
  /**
   * Draws every row with its label at x 10 and its status right-aligned at x 230, one
   * TextUtil.lineHeight apart starting at y 30; the selected row is red.
   */
  public static void drawShop(Graphics g)
  {
    g.setColor(16777215);
    g.drawString("商店", 120, 2, Graphics.TOP | Graphics.HCENTER);
    for (int i = 0; i < shopItems.length; i++)
    {
      g.setColor(16777215);
      if (i == selectedItem) {
        g.setColor(16711680);
      }
      g.drawString(shopItems[i][0], 10, 30 + i * TextUtil.lineHeight, Graphics.TOP | Graphics.LEFT);
      String s = null;
      // Row 0 shows the revive count; every other row shows bought or not bought from purchased[i
      // - 1].
      if (i == 0) {
        s = TextUtil.replace(shopItems[i][1], 
          "%fuhuotimes%", reviveCount + "");
      } else if (purchased[(i - 1)]) {
        s = TextUtil.replace(shopItems[i][1], 
          "%buy%", "已购买");
      } else {
        s = TextUtil.replace(shopItems[i][1], 
          "%buy%", "未购买");
      }
      g.drawString(s, 230, 30 + i * TextUtil.lineHeight, Graphics.TOP | Graphics.RIGHT);
    }
    g.setColor(16777215);
    // Soft-key labels: confirm on the left and back on the right, matching -6 and -7 in
    // handleKeyEvent.
    g.drawString("确定", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
  }
  
  /**
   * State 200 is the shop list, 201 the prompt page, and 300 or 301 the result pages; any other
   * state returns false so another handler can take it.
   */
  public static boolean handleKeyEvent(int state, int keyCode)
  {
    if (state == 200)
    {
      // Up is key code -1 or '2' and down is -2 or '8'; left soft key is -6 and right
      // soft key is -7.
      if ((keyCode != -1) && (keyCode != Canvas.KEY_NUM2))
      {
        if ((keyCode == -2) || (keyCode == Canvas.KEY_NUM8))
        {
          // Down moves the highlight one row and stops at the last row.
          selectedItem += 1;
          if (selectedItem >= shopItems.length - 1) {
              selectedItem = shopItems.length - 1;
          }
        }
        else if (keyCode == -6)
        {
          // Row 0 cannot be bought, so confirm does nothing there; an already-bought row opens
          // notice 7 instead of its offer.
          if (selectedItem > 0)
          {
            message = "提示信息";
            if (purchased[(selectedItem - 1)]) {
              ShopController.showPrompt(7, 
                "此功能之前已购买过了,无法再购买.感谢您的支持!");
            } else {
                ShopController.showPrompt(selectedItem, 
                    shopItems[selectedItem][2]);
            }
          }
        }
        else if (keyCode == -7)
        {
          // The right soft key leaves the shop for canvas state 1.
          GameCanvas.setState(1);
        }
      }
      else
      {
          // Up moves one row toward the top and stops at row 0.
          selectedItem -= 1;
        if (selectedItem <= 0) {
            selectedItem = 0;
        }
      }
      
      return true;
    }
    if (state == 201)
    {
      // On the prompt page the right soft key backs out: prompt 0 goes to state 11, revive prompts
      // 4, 5 and 6 restart play after resetting the player and HUD, and shop prompts return to the
      // list.
      if (keyCode == -7)
      {
        if (screenState == 0)
        {
          GameCanvas.setState(11);
        }
        else if ((screenState == 4) || (screenState == 5) || (screenState == 6))
        {
          GameCanvas.resumed = true;
          GameCanvas.resetPlayer();
          GameCanvas.resetHud();
          GameCanvas.hudText = "";
          GameCanvas.state = 11;
          GameCanvas.currentMode = GameCanvas.gameMode;
          // Music restarts only in game mode 1 with both sound and music enabled.
          if ((GameCanvas.gameMode == 1) && (GameCanvas.soundEnabled) && (GameCanvas.musicEnabled)) {
            GameCanvas.playMusic(true);
          }
        }
        else
        {
          GameCanvas.setState(200);
        }
      }
      else if (keyCode == -6)
      {
        // Notice 7 only informs, so confirm does nothing; free revive 6 reports success without
        // sending; every other prompt moves to state 302 and sends using the getSmsNumber pair
        // (useBackup true).
        if (screenState != 7)
        {
          if (screenState == 6)
          {
            GameCanvas.onPurchaseResult(true, false);
          }
          else
          {
            GameCanvas.setState(302);
            worker.sendSms(true);
          }
        }
      }
      else if ((keyCode == -1) || (keyCode == Canvas.KEY_NUM2))
      {
        // Up and down scroll the wrapped prompt one line at a time, kept between 0 and the last
        // line index.
        if (TextUtil.lineOffset > 0) {
            TextUtil.lineOffset -= 1;
        }
      }
      else if (((keyCode == -2) || (keyCode == Canvas.KEY_NUM8)) && 
        (TextUtil.lineOffset < TextUtil.lines.size() - 1)) {
        TextUtil.lineOffset += 1;
      }
      return true;
    }
    if ((state == 300) || (state == 301))
    {
      // Result pages react only to the left soft key.
      if (keyCode == -6)
      {
        // 401 opens menu page 3; 404 and screenState 8 both reset and clear the level and go to
        // state 13, and 404 also empties the wrapped lines.
        if (pendingState == 401)
        {
          pendingState = 0;
          TheMidlet.menu.showPage(3);
        }
        else if (pendingState == 404)
        {
          pendingState = 0;
          GameCanvas.resetLevel();
          GameCanvas.clearLevelData();
          GameCanvas.setState(13);
           System.out.println("hud_mapPosition = "+GameCanvas.mapPosition);
          if (TextUtil.lines != null) {
              TextUtil.lines.removeAllElements();
          }
        }
        else if ((screenState == 4) || (screenState == 6))
        {
          // State 300 leaves to state 1; 301 offers a revive, paid when none remain and free
          // otherwise.
          if (state == 300)
          {
            GameCanvas.setState(1);
          }
          else
          {
            offerRevive();
          }
        }
        else if ((screenState == 1) || (screenState == 2) || (screenState == 3))
        {
          GameCanvas.setState(200);
        }
        else if (screenState == 5)
        {
          GameCanvas.setState(13);
        }
        else if (screenState == 8)
        {
          pendingState = 0;
          GameCanvas.resetLevel();
          GameCanvas.clearLevelData();
          GameCanvas.setState(13);
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Offers a revive where the runner fell: paid when none remain and free otherwise.
   */
  public static void offerRevive()
  {
    // With reviveCount 0 the paid prompt 4 is shown; with 2 left, the free prompt 6 shows "2" in
    // place of the placeholder.
    if (reviveCount <= 0)
    {
        setMessage("原地复活", 4);
      String prompt = "稍微疏忽竟然死了?您只需支付信息费2元,发送1条短信,2元/条(不含通信费),就能原地复活,继续您的冒险之路.接受复活吗?\n[成功购买后]\n[赠送大礼包]\n1.分数+15000\n2.金币+150\n3.复活次数+2\n";
        ShopController.showPrompt(4, prompt);
    }
    else
    {
      setMessage("原地复活", 6);
      String prompt = "从最近复活点复活,继续您的冒险之路.接受复活吗?\n剩余复活次数\n%smsfuhuotimes%";
      prompt = TextUtil.replace(prompt, "%smsfuhuotimes%", 
        reviveCount + "");
      ShopController.showPrompt(6, prompt);
    }
  }
  
  /**
   * Records the prompt kind for the key handler, wraps the text to 240 pixels with
   * TextUtil.wrapText, then switches the canvas to the prompt page, state 201.
   */
  public static void showPrompt(int state, String text)
  {
    screenState = state;
    TextUtil.wrapText(text, 
      TextUtil.font, 240, "\n");
    GameCanvas.setState(201);
  }
  
  /**
   * Ignored while a send is running; otherwise it stores which number pair run should use and
   * starts a thread on the shared worker.
   */
  public final void sendSms(boolean useBackup)
  {
    if (!this.idle) {
        return;
    }
    this.useBackup = useBackup;
    new Thread(worker).start();
  }
  
  public final void run()
  {
    boolean success = true;
    this.idle = false;
    MessageConnection connection = null;
    try
    {
      String num;
      String content;
      // True takes the number and text from getSmsNumber and getSmsContent; false takes them from
      // getResultNumber and getResultContent.
      if (this.useBackup)
      {
        num = TheMidlet.session.getSmsNumber();
        content = TheMidlet.session.getSmsContent();
      }
      else
      {
        num = TheMidlet.session.getResultNumber();
        content = TheMidlet.session.getResultContent();
      }
       System.out.println("content = "+content);
      String address = "sms://" + num;
      // Any exception while opening, building or sending marks the attempt as failed.
      connection = (MessageConnection)Connector.open(address);
      TextMessage textMessage = (TextMessage)connection
        .newMessage(MessageConnection.TEXT_MESSAGE);
      textMessage.setAddress(address);
      textMessage.setPayloadText(content);
      connection.send(textMessage);
      Thread.yield();
    }
    catch (Exception e) {
      success = false;
    }
    // A null connection means opening failed, which counts as failure; an error on close also
    // counts as failure, even after send returned.
    if (connection != null) {
      try
      {
        connection.close();
      }
      catch (Exception e)
      {
        success = false;
      }
    } else {
      success = false;
    }
    // The outcome is reported before idle is set back, so no new send can start until this
    // callback has returned.
    GameCanvas.onPurchaseResult(success, this.useBackup);
    Thread.yield();
    this.idle = true;
  }
}
