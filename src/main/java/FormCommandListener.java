import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The QQ number form's commands: 取消 goes back to the QQ score page; 确定 uploads the score by
 * the free result SMS, whose result comes back through GameCanvas.onPurchaseResult.
 */
final class FormCommandListener
  implements CommandListener
{
  /**
   * Set once here, before the form can fire any command; commandAction reads both.
   */
  private final QqInputForm form;
  private final MenuScreen owner;

  FormCommandListener(QqInputForm form, MenuScreen owner)
  {
    this.form = form;
    this.owner = owner;
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (command == QqInputForm.getCancelCommand(this.form))
    {
      this.owner.showPage(3);
    }
    else if (command == QqInputForm.getOkCommand(this.form))
    {
      String qq = QqInputForm.getQqInput(this.form).getString();
      // An empty number shows a warning over the form and returns before anything changes, so
      // pendingState and the session stay as they were.
      if (qq.length() == 0)
      {
        GameCanvas.display.setCurrent(new Alert("提示", "请输入您的QQ号", null, AlertType.WARNING), this.form);
        return;
      }
      // Both fields go in before computeSign, since the sign covers them; a score of 1230 is sent
      // as "1230".
      TheMidlet.session.setMode(qq);
      TheMidlet.session.setChannel(ShopController.score + "");
      TheMidlet.session.computeSign();
      // 401 marks a score upload: onPurchaseResult then adds no bonus and the result page reads
      // 上传.
      ShopController.pendingState = 401;
      GameCanvas.setState(302);
      GameCanvas.display.setCurrent(GameCanvas.instance);
      ShopController.worker.sendSms(false);
    }
  }
}
