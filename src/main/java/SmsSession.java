/*
 * Loads six shared images once, then at construction builds the number and text of two billing
 * messages from application properties and values returned by BillingInfo. The first pair is
 * filled only when getOrderInfo returns non-null. The second pair is filled only by computeSign,
 * which needs getResultInfo to be non-null and a non-empty digest from SignRequester. The getters
 * pass these strings to ShopController.run, and either number stays null if its source is missing.
 */
import javax.microedition.lcdui.Image;

import pay.sms.sdk.BillingInfo;

public final class SmsSession
{
  /**
   * Shared across instances; each slot is loaded only while still null, and a failed load leaves
   * that slot null without stopping the others.
   */
  public static Image[] images = new Image[6];
  /**
   * Only row 0 is read, supplying the two fields near the end of the first message.
   */
  private String[][] smsTable = {
      { "03", "01" }, { "01", "02" }, { "10", "03" }, { "02", "04" },
      { "01", "02" } };
  private int index = 0;
  private String cpId;
  private String gameId;
  private BillingInfo helper;
  private String[] codes;
  private String imei;
  private String imsi;
  private String subId;
  private String channel;
  private String[] results;
  /**
   * Starts as "0" and is then replaced in the constructor by the value from getFuhuoCount.
   */
  private String fuhuoCount = "0";
  private String mode = "0";
  private String smsNumber;
  private String smsContent;
  private String resultNumber;
  private String resultContent;
  private String channelCode = "0";
  private String sign;
  
  public SmsSession(TheMidlet midlet, int type) {
    try {
      if (images[0] == null) {
        images[0] = Image.createImage("/xyb.png");
      }
    } catch (Exception e) {
    }
    try {
      if (images[1] == null) {
        images[1] = Image.createImage("/fh.png");
      }
    } catch (Exception e) {
    }
    try {
      if (images[2] == null) {
        images[2] = Image.createImage("/dl.png");
      }
    } catch (Exception e) {
    }
    try {
      if (images[3] == null) {
        images[3] = Image.createImage("/fhyx.png");
      }
    } catch (Exception e) {
    }
    try {
      if (images[4] == null) {
        images[4] = Image.createImage("/mfsc.png");
      }
    } catch (Exception e) {
    }
    try {
      if (images[5] == null) {
        images[5] = Image.createImage("/qx.png");
      }
    } catch (Exception e) {
    }
    this.cpId = midlet.getAppProperty("cpid");
    this.gameId = midlet.getAppProperty("gameid");
    this.helper = new BillingInfo(midlet);
    this.codes = BillingInfo.getOrderInfo(2);
    this.imei = BillingInfo.getImei();
    this.imsi = BillingInfo.getImsi();
    this.subId = BillingInfo.getSubId();
    this.channel = BillingInfo.getChannel();
    this.results = BillingInfo.getResultInfo();
    this.fuhuoCount = BillingInfo.getFuhuoCount();
    if (this.codes != null) {
      this.smsNumber = this.codes[1];
      // Fields are joined with single spaces in a fixed order: order code, cpid, gameid, a fixed
      // token, the four BillingInfo values, the count, then the two table fields.
      this.smsContent = (this.codes[0] + " " + this.cpId + " " + this.gameId + " Z600 " + this.imei + " " + 
        this.imsi + " " + this.subId + " " + this.channel + " " + this.fuhuoCount + " " + this.smsTable[0][0] + 
        " " + this.smsTable[0][1] + " Z600");
      System.out.println("smsNum = "+this.smsNumber);
      System.out.println("smsContent = "+this.smsContent);
    }
    computeSign();
  }
  
  /**
   * Does nothing without result info; values passed to setMode and setChannel change the message
   * only when computeSign runs again, and the constructor runs it once with both still "0".
   */
  public final void computeSign() {
    if (this.results == null) {
      return;
    }
    String payload = this.cpId + " " + this.gameId + " " + this.mode + " " + this.channelCode;
    String digest = new SignRequester().request(payload);
    if (digest != null && digest.length() > 0) {
      // the sign is made of the first two and the last two characters of the digest
      this.sign = (digest.substring(0, 2) + digest
        .substring(digest.length() - 2));
      // For a digest "abcdef" the sign is "abef", and the text becomes the result code, the
      // payload, then "abef#Z600".
      this.resultNumber = this.results[1];
      this.resultContent = (this.results[0] + " " + payload + " " + this.sign + "#Z600");
    }
    
  }
  
  public final String getSmsNumber() {
    return this.smsNumber;
  }
  
  public final String getSmsContent() {
    return this.smsContent;
  }
  
  public final String getResultNumber() {
    return this.resultNumber;
  }
  
  public final String getResultContent() {
    return this.resultContent;
  }
  
  public final void setMode(String value) {
    this.mode = value;
  }
  
  public final void setChannel(String value) {
    this.channelCode = value;
  }
}
