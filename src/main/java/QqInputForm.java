/*
 * Builds a form with one decimal-only number field and cancel and confirm commands, then hands
 * command handling to a FormCommandListener that receives both the form and its owning MenuScreen.
 * The static accessors let that listener reach the form's private field, commands and owner, since
 * none of them is otherwise exposed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class QqInputForm
  extends Form
{
  private TextField qqInput;
  private Command cancelCommand;
  private Command okCommand;
  private final MenuScreen owner;
  
  public QqInputForm(MenuScreen owner)
  {
    super("输入QQ号页面");
    this.owner = owner;
    this.cancelCommand = new Command("取消", Command.BACK, 1);
    this.okCommand = new Command("确定", Command.OK, 1);
    // Holds at most 20 characters.
    this.qqInput = new TextField("请输入您的QQ号参与QQ游戏积分榜排名", null, 20, TextField.DECIMAL);
    append(this.qqInput);
    addCommand(this.cancelCommand);
    addCommand(this.okCommand);
    setCommandListener(new FormCommandListener(this, owner));
  }

  static Command getCancelCommand(QqInputForm form)
  {
    return form.cancelCommand;
  }

  static Command getOkCommand(QqInputForm form)
  {
    return form.okCommand;
  }

  static TextField getQqInput(QqInputForm form)
  {
    return form.qqInput;
  }

  static MenuScreen getOwner(QqInputForm form)
  {
    return form.owner;
  }
}
